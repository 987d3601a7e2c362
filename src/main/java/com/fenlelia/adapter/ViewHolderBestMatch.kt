/*
 * Holds the views of a best-match row: name, rounded profile image, progress bar and premium
 * label. Each is looked up by id once, in the constructor, so binding code can reuse them without
 * searching again.
 */
package com.fenlelia.adapter

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenlelia.R
import com.fenlelia.util.RoundedImageView

class ViewHolderBestMatch : RecyclerView.ViewHolder {
    val textViewName: com.fenlelia.view.TextView
    val imageViewProfileIcon: RoundedImageView
    val progressBar: ProgressBar
    val imageViewPremium: TextView

    constructor(view: View) : super(view) {
        imageViewPremium = view.findViewById(R.id.imageViewPremium)
        textViewName = view.findViewById(R.id.textViewName)
        imageViewProfileIcon = view.findViewById(R.id.imageViewProfileIcon)
        progressBar = view.findViewById(R.id.progressBar)
    }
}
