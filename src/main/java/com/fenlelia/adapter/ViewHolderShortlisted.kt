/*
 * Holds the child views of one shortlisted-profile row in a RecyclerView list, looking each up by
 * id once when the holder is built so binding code can reuse the references without searching the
 * view tree again. Every property is read-only and fixed at construction, so the layout passed in
 * must contain all of these ids.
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

class ViewHolderShortlisted(view:View):RecyclerView.ViewHolder(view){
    /**
     * Typed as android.widget.TextView despite its name. The explicit !! makes a missing id throw
     * a NullPointerException here, at construction, rather than later when the row is bound.
     */
    val imageViewPremium: TextView =view.findViewById<TextView>(R.id.imageViewPremium)!!
    val imageViewProfileIcon : ImageView = view.findViewById(R.id.imageViewProfileIcon)
    val imageViewMobileVerified : ImageView = view.findViewById(R.id.imageViewMobileVerified)
    val imageViewVerified : ImageView = view.findViewById(R.id.imageViewVerified)
    /**
     * Fully qualified as com.fenlelia.view.TextView to avoid a clash with the imported
     * android.widget.TextView used for imageViewPremium.
     */
    val textViewName: com.fenlelia.view.TextView = view.findViewById(R.id.textViewName)
    val textViewAge: com.fenlelia.view.TextView = view.findViewById(R.id.textViewAge)
    val textViewWeight: com.fenlelia.view.TextView = view.findViewById(R.id.textViewWeight)
    val textViewHeight: com.fenlelia.view.TextView = view.findViewById(R.id.textViewHeight)
    val textViewMaritalStatus: com.fenlelia.view.TextView = view.findViewById(R.id.textViewMaritalStatus)
    val textViewCastEducationCity: com.fenlelia.view.TextView = view.findViewById(R.id.textViewCastEducationCity)
    val relativeLayoutTop :RelativeLayout= view.findViewById(R.id.rlImageView)

    /**
     * These are the action rows for connect, request, shortlist and chat operations. The holder
     * only exposes them and sets no visibility or listeners itself.
     */
    val linearLayoutConnect :LinearLayout = view.findViewById(R.id.linearLayoutConnect)
    val linearLayoutDeleteRequest :LinearLayout = view.findViewById(R.id.linearLayoutDeleteRequest)
    val linearLayoutRemoveConnection :LinearLayout = view.findViewById(R.id.linearLayoutRemoveConnection)
    val linearLayoutAcceptRequest :LinearLayout = view.findViewById(R.id.linearLayoutAcceptRequest)
    val linearLayoutDeclineRequest :LinearLayout = view.findViewById(R.id.linearLayoutDeclineRequest)
    val linearLayoutRemoveShortList :LinearLayout = view.findViewById(R.id.linearLayoutRemoveShortList)
    val linearLayoutShortList :LinearLayout = view.findViewById(R.id.linearLayoutShortList)
    val linearLayoutChat :LinearLayout = view.findViewById(R.id.linearLayoutChat)
    val progressBar :ProgressBar = view.findViewById(R.id.progressBar)
    /**
     * These are plain View references, kept apart from the action layouts above and looked up as
     * View, so no narrower cast can fail.
     */
    val viewConnect: View = view.findViewById<View>(R.id.viewConnect)
    val viewDeleteRequest: View = view.findViewById<View>(R.id.viewDeleteRequest)
    val viewRemoveConnection: View = view.findViewById<View>(R.id.viewRemoveConnection)
    val viewAcceptRequest: View = view.findViewById<View>(R.id.viewAcceptRequest)
    val viewDeclineRequest: View = view.findViewById<View>(R.id.viewDeclineRequest)
    val llUploadPhoto: LinearLayout = view.findViewById(R.id.llUploadPhoto)
}
