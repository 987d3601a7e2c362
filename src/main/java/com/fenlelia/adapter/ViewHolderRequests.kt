/*
 * Caches the child views of one list row so an adapter can bind data to them without repeated
 * lookups. Every field is resolved once, in declaration order, when the holder is built from an
 * inflated row view. The row layout must therefore contain each id with a compatible view class.
 * The fields are read-only references; which ones are shown, hidden or given click handlers is
 * left to the code that binds the holder.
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

class ViewHolderRequests(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * The non-null assertion makes construction throw a NullPointerException if the row lacks this
     * id. The lookup is typed as TextView, so the view under this id must be a TextView.
     */
    val imageViewPremium: TextView = view.findViewById<TextView>(R.id.imageViewPremium)!!
    val imageViewProfileIcon: ImageView = view.findViewById(R.id.imageViewProfileIcon)
    val imageViewMobileVerified: ImageView = view.findViewById(R.id.imageViewMobileVerified)
    val imageViewVerified: ImageView = view.findViewById(R.id.imageViewVerified)
    /**
     * The generic type is inferred from the declared property type, so the view under this id is
     * cast to the app's own TextView class, and a view of another class fails at construction.
     */
    val textViewName: com.fenlelia.view.TextView = view.findViewById(R.id.textViewName)
    val textViewAge: com.fenlelia.view.TextView = view.findViewById(R.id.textViewAge)
    val textViewWeight: com.fenlelia.view.TextView = view.findViewById(R.id.textViewWeight)
    val textViewHeight: com.fenlelia.view.TextView = view.findViewById(R.id.textViewHeight)
    val textViewMaritalStatus: com.fenlelia.view.TextView = view.findViewById(R.id.textViewMaritalStatus)
    val textViewCastEducationCity: com.fenlelia.view.TextView = view.findViewById(R.id.textViewCastEducationCity)
    val relativeLayoutTop: RelativeLayout = view.findViewById(R.id.rlImageView)
    val linearLayoutConnect: LinearLayout = view.findViewById(R.id.linearLayoutConnect)
    val linearLayoutDeleteRequest: LinearLayout = view.findViewById(R.id.linearLayoutDeleteRequest)
    val linearLayoutRemoveConnection: LinearLayout = view.findViewById(R.id.linearLayoutRemoveConnection)
    val linearLayoutAcceptRequest: LinearLayout = view.findViewById(R.id.linearLayoutAcceptRequest)
    val linearLayoutDeclineRequest: LinearLayout = view.findViewById(R.id.linearLayoutDeclineRequest)
    val linearLayoutRemoveShortList: LinearLayout = view.findViewById(R.id.linearLayoutRemoveShortList)
    val linearLayoutShortList: LinearLayout = view.findViewById(R.id.linearLayoutShortList)
    val linearLayoutChat: LinearLayout = view.findViewById(R.id.linearLayoutChat)
    val progressBar: ProgressBar = view.findViewById(R.id.progressBar)
    val viewConnect: View = view.findViewById(R.id.viewConnect)
    val viewDeleteRequest: View = view.findViewById(R.id.viewDeleteRequest)
    val viewRemoveConnection: View = view.findViewById(R.id.viewRemoveConnection)
    val viewAcceptRequest: View = view.findViewById(R.id.viewAcceptRequest)
    val viewDeclineRequest: View = view.findViewById(R.id.viewDeclineRequest)
    val llUploadPhoto: LinearLayout = view.findViewById(R.id.llUploadPhoto)
}
