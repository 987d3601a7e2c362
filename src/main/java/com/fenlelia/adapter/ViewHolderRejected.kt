/*
 * Caches the child views of one list row so that it can be re-bound without searching the view
 * tree again. Every reference is looked up once, in the init block, when RecyclerView creates the
 * holder, and the holder is then reused for other positions. All fields are read-only and
 * non-null, so the layout passed in must contain every id listed below. A missing id makes the
 * constructor throw rather than leave a null field.
 */
package com.fenlelia.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenlelia.R

/**
 * The view argument is the inflated row root. It is handed to the RecyclerView.ViewHolder
 * constructor, which keeps it as itemView, and it is the only tree searched in init.
 */
class ViewHolderRejected(view: View) : RecyclerView.ViewHolder(view) {
    val imageViewPremium: TextView
    val imageViewProfileIcon: ImageView
    val imageViewMobileVerified: ImageView
    val imageViewVerified: ImageView
    val textViewName: com.fenlelia.view.TextView
    val textViewAge: com.fenlelia.view.TextView
    val textViewWeight: com.fenlelia.view.TextView
    val textViewHeight: com.fenlelia.view.TextView
    val textViewMaritalStatus: com.fenlelia.view.TextView
    val textViewCastEducationCity: com.fenlelia.view.TextView
    val relativeLayoutTop: RelativeLayout
    val linearLayoutConnect: LinearLayout
    val linearLayoutDeleteRequest: LinearLayout
    val linearLayoutRemoveConnection: LinearLayout
    val linearLayoutAcceptRequest: LinearLayout
    val linearLayoutDeclineRequest: LinearLayout
    val linearLayoutRemoveShortList: LinearLayout
    val linearLayoutShortList: LinearLayout
    val linearLayoutChat: LinearLayout
    val progressBar: ProgressBar
    /**
     * These five fields are typed as plain View, so the layout may use any widget class for those
     * ids.
     */
    val viewConnect: View
    val viewDeleteRequest: View
    val viewRemoveConnection: View
    val viewAcceptRequest: View
    val viewDeclineRequest: View
    val llBottom: View
    val llUploadPhoto: LinearLayout



    /**
     * Each val above must be assigned exactly once here before the constructor finishes, so adding
     * a field means adding its lookup in this block.
     */
    init {
        imageViewPremium = view.findViewById(R.id.imageViewPremium)
        imageViewProfileIcon = view.findViewById(R.id.imageViewProfileIcon)
        imageViewMobileVerified = view.findViewById(R.id.imageViewMobileVerified)
        imageViewVerified = view.findViewById(R.id.imageViewVerified)

        textViewName = view.findViewById(R.id.textViewName)
        textViewAge = view.findViewById(R.id.textViewAge)
        textViewWeight = view.findViewById(R.id.textViewWeight)
        textViewHeight = view.findViewById(R.id.textViewHeight)
        textViewMaritalStatus = view.findViewById(R.id.textViewMaritalStatus)
        textViewCastEducationCity = view.findViewById(R.id.textViewCastEducationCity)

        // The property name and the id differ: this field is bound to R.id.rlImageView.
        relativeLayoutTop = view.findViewById(R.id.rlImageView)
        linearLayoutConnect = view.findViewById(R.id.linearLayoutConnect)
        linearLayoutDeleteRequest = view.findViewById(R.id.linearLayoutDeleteRequest)
        linearLayoutRemoveConnection = view.findViewById(R.id.linearLayoutRemoveConnection)
        linearLayoutAcceptRequest = view.findViewById(R.id.linearLayoutAcceptRequest)
        linearLayoutDeclineRequest = view.findViewById(R.id.linearLayoutDeclineRequest)
        linearLayoutRemoveShortList = view.findViewById(R.id.linearLayoutRemoveShortList)
        linearLayoutShortList = view.findViewById(R.id.linearLayoutShortList)
        linearLayoutChat = view.findViewById(R.id.linearLayoutChat)
        progressBar = view.findViewById(R.id.progressBar)

        viewConnect = view.findViewById(R.id.viewConnect)
        viewDeleteRequest = view.findViewById(R.id.viewDeleteRequest)
        viewRemoveConnection = view.findViewById(R.id.viewRemoveConnection)
        viewAcceptRequest = view.findViewById(R.id.viewAcceptRequest)
        viewDeclineRequest = view.findViewById(R.id.viewDeclineRequest)
        // The explicit type argument is LinearLayout, but the field is declared as View, so
        // callers can only use it as a View.
        llBottom = view.findViewById<LinearLayout>(R.id.llBottom)
        llUploadPhoto = view.findViewById(R.id.llUploadPhoto)
    }
}
