/*
 * Caches the premium label, name, rounded profile image and progress bar of one recently joined
 * row. Each is resolved once at construction, and a missing id throws there because every field is
 * non-null.
 */
package com.fenlelia.adapter

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenlelia.R
import com.fenlelia.util.RoundedImageView

class ViewHolderRecentJoined(view: View) : RecyclerView.ViewHolder(view){
    val imageViewPremium: TextView = view.findViewById(R.id.imageViewPremium)
    val textViewName: com.fenlelia.view.TextView = view.findViewById(R.id.textViewName)
    val imageViewProfileIcon: RoundedImageView = view.findViewById(R.id.imageViewProfileIcon)
    val progressBar: ProgressBar = view.findViewById(R.id.progressBar)

}
