/*
 * Caches the child views of one inflated list row so that a RecyclerView adapter can fill and wire
 * them without repeated lookups. Every field is resolved once, in the constructor, by findViewById
 * on the row view passed in. The row layout given to this holder must therefore contain every
 * referenced id. The fields and ids match ViewHolderMatches one for one.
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

class ViewHolderConnect(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * The non-null assertion throws NullPointerException during construction if the row has no
     * imageViewPremium. The field is typed as the imported android.widget.TextView, not the app's
     * own TextView class used by the fields below.
     */
    val imageViewPremium: TextView = view.findViewById<TextView>(R.id.imageViewPremium)!!
    val imageViewProfileIcon: ImageView = view.findViewById(R.id.imageViewProfileIcon)
    val imageViewMobileVerified: ImageView = view.findViewById(R.id.imageViewMobileVerified)
    val imageViewVerified: ImageView = view.findViewById(R.id.imageViewVerified)
    /**
     * The name is fully qualified because the plain TextView name in this file already means
     * android.widget.TextView.
     */
    val textViewName: com.fenlelia.view.TextView = view.findViewById(R.id.textViewName)
    val textViewAge: com.fenlelia.view.TextView = view.findViewById(R.id.textViewAge)
    val textViewWeight: com.fenlelia.view.TextView = view.findViewById(R.id.textViewWeight)
    val textViewHeight: com.fenlelia.view.TextView = view.findViewById(R.id.textViewHeight)
    val textViewMaritalStatus: com.fenlelia.view.TextView = view.findViewById(R.id.textViewMaritalStatus)
    val textViewCastEducationCity: com.fenlelia.view.TextView = view.findViewById(R.id.textViewCastEducationCity)
    /**
     * This field is looked up by the rlImageView id, not by an id that matches its name.
     */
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
