/*
 * Keeps the premium label, name, rounded profile image and progress bar of one row, found once per
 * holder.
 */
package com.fenlelia.adapter

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenlelia.R
import com.fenlelia.util.RoundedImageView

class ViewHolderViewedYourProfile(view: View) : RecyclerView.ViewHolder(view) {

    val imageViewPremium: TextView = view.findViewById(R.id.imageViewPremium)
    /**
     * This is fully qualified because the name TextView is already imported from android.widget.
     */
    val textViewName: com.fenlelia.view.TextView = view.findViewById(R.id.textViewName)
    val imageViewProfileIcon: RoundedImageView = view.findViewById(R.id.imageViewProfileIcon)
    val progressBar: ProgressBar = view.findViewById(R.id.progressBar)
}
