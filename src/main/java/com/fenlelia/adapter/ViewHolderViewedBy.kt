/*
 * Holds direct references to every child view of one "viewed by" list row, looked up once when the
 * holder is built so that rebinding a recycled row does no further view searches. The holder sets
 * no data, listeners or visibility itself; whatever binds it must fill the text and image views
 * and show or hide the action rows.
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
 * The passed view must already be inflated from a layout containing every id below, because each
 * lookup runs in this constructor.
 */
class ViewHolderViewedBy(view: View) : RecyclerView.ViewHolder(view) {

    val imageViewPremium: TextView = view.findViewById(R.id.imageViewPremium)
    val imageViewProfileIcon: ImageView = view.findViewById(R.id.imageViewProfileIcon)
    val imageViewMobileVerified: ImageView = view.findViewById(R.id.imageViewMobileVerified)
    val imageViewVerified: ImageView = view.findViewById(R.id.imageViewVerified)
    val textViewName: TextView = view.findViewById(R.id.textViewName)
    val textViewAge: TextView = view.findViewById(R.id.textViewAge)
    val textViewWeight: TextView = view.findViewById(R.id.textViewWeight)
    val textViewHeight: TextView = view.findViewById(R.id.textViewHeight)
    val textViewMaritalStatus: TextView = view.findViewById(R.id.textViewMaritalStatus)
    val textViewCastEducationCity: TextView = view.findViewById(R.id.textViewCastEducationCity);
    /**
     * The property name differs from its layout id, rlImageView, so search by that id when editing
     * the layout.
     */
    val relativeLayoutTop: RelativeLayout = view.findViewById(R.id.rlImageView)
    /**
     * Each action is its own LinearLayout reference, so a single action can be shown, hidden or
     * given a click listener without touching the others.
     */
    val linearLayoutConnect: LinearLayout = view.findViewById(R.id.linearLayoutConnect)
    val linearLayoutDeleteRequest: LinearLayout = view.findViewById(R.id.linearLayoutDeleteRequest)
    val linearLayoutRemoveConnection: LinearLayout = view.findViewById(R.id.linearLayoutRemoveConnection)
    val linearLayoutAcceptRequest: LinearLayout = view.findViewById(R.id.linearLayoutAcceptRequest)
    val linearLayoutDeclineRequest: LinearLayout = view.findViewById(R.id.linearLayoutDeclineRequest)
    val linearLayoutRemoveShortList: LinearLayout = view.findViewById(R.id.linearLayoutRemoveShortList)
    val linearLayoutShortList: LinearLayout = view.findViewById(R.id.linearLayoutShortList)
    val linearLayoutChat: LinearLayout = view.findViewById(R.id.linearLayoutChat)

    val progressBar: ProgressBar = view.findViewById(R.id.progressBar)

    /**
     * Only the connect, delete request, remove connection, accept and decline rows have a matching
     * plain View here; the shortlist and chat rows do not.
     */
    val viewConnect: View = view.findViewById(R.id.viewConnect)
    val viewDeleteRequest: View = view.findViewById(R.id.viewDeleteRequest)
    val viewRemoveConnection: View = view.findViewById(R.id.viewRemoveConnection)
    val viewAcceptRequest: View = view.findViewById(R.id.viewAcceptRequest)
    val viewDeclineRequest: View = view.findViewById(R.id.viewDeclineRequest)

    val llUploadPhoto: LinearLayout = view.findViewById(R.id.llUploadPhoto)
}
