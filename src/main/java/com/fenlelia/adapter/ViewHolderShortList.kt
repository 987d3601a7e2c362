/*
 * Keeps four views of a shortlist row, each asserted non-null at construction, so a row missing
 * any of these ids makes the holder's constructor throw.
 */
package com.fenlelia.adapter

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenlelia.R
import com.fenlelia.util.RoundedImageView

class ViewHolderShortList(view: View) : RecyclerView.ViewHolder(view) {
    val imageViewPremium: TextView = view.findViewById<TextView>(R.id.imageViewPremium)!!
    val textViewName: com.fenlelia.view.TextView = view.findViewById<com.fenlelia.view.TextView>(R.id.textViewName)!!
    /**
     * The view under this id must be the app's rounded image class.
     */
    val imageViewProfileIcon: RoundedImageView = view.findViewById<RoundedImageView>(R.id.imageViewProfileIcon)!!
    val progressBar: ProgressBar = view.findViewById<ProgressBar>(R.id.progressBar)!!
}
