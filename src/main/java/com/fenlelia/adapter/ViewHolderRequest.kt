/*
 * Holds the child views of one request row, found once in the init block when RecyclerView creates
 * the holder and reused whenever the row is bound to another item. Most fields are non-null and
 * throw at construction if the layout lacks their id. The two city-state text views are the only
 * nullable ones.
 */
package com.fenlelia.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenlelia.R
import com.fenlelia.util.AppCircleImageView

class ViewHolderRequest(view: View) : RecyclerView.ViewHolder(view) {
    val imageViewPremium: TextView
    val imageViewProfileIcon: AppCircleImageView
    val textViewName: com.fenlelia.view.TextView
    val textViewAge: com.fenlelia.view.TextView
    val textViewWeight: com.fenlelia.view.TextView
    val textViewHeight: com.fenlelia.view.TextView
    val textViewMaritalStatus: com.fenlelia.view.TextView
    val textViewEducation: com.fenlelia.view.TextView
    /**
     * These two are declared nullable, so a layout without these ids yields null here rather than
     * an exception. Any use of them needs a null check.
     */
    val textViewCurrentCityState: com.fenlelia.view.TextView?
    val textViewBelongsCityState: com.fenlelia.view.TextView?
    val relativeLayoutTop: RelativeLayout
    val linearLayoutAccept: LinearLayout
    val linearLayoutDecline: LinearLayout
    val progressBar: ProgressBar

    /**
     * Lookups run only against the row root passed to the constructor, so ids that exist elsewhere
     * on the screen are not found.
     */
    init {
        imageViewPremium = view.findViewById(R.id.imageViewPremium)
        imageViewProfileIcon = view.findViewById(R.id.imageViewProfileIcon)
        textViewName = view.findViewById(R.id.textViewName)
        textViewAge = view.findViewById(R.id.textViewAge)
        textViewWeight = view.findViewById(R.id.textViewWeight)
        textViewHeight = view.findViewById(R.id.textViewHeight)
        textViewMaritalStatus = view.findViewById(R.id.textViewMaritalStatus)
        textViewEducation = view.findViewById(R.id.textViewEducation)
        textViewCurrentCityState = view.findViewById(R.id.textViewCurrentCityState)
        textViewBelongsCityState = view.findViewById(R.id.textViewBelongsCityState)

        relativeLayoutTop = view.findViewById(R.id.relativeLayoutTop)
        linearLayoutAccept = view.findViewById(R.id.linearLayoutAccept)
        linearLayoutDecline = view.findViewById(R.id.linearLayoutDecline)
        progressBar = view.findViewById(R.id.progressBar)
    }
}
