/*
 * Caches four views of a row for a RecyclerView adapter. Each lookup carries a non-null assertion,
 * so a row layout missing any of these ids throws while the holder is being created.
 */
package com.fenlelia.adapter

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenlelia.R
import com.fenlelia.util.RoundedImageView

class ViewHolderHomeConnect(view: View) : RecyclerView.ViewHolder(view) {
    val imageViewPremium: TextView = view.findViewById<TextView>(R.id.imageViewPremium)!!
    val textViewName: com.fenlelia.view.TextView = view.findViewById<com.fenlelia.view.TextView>(R.id.textViewName)!!
    val imageViewProfileIcon: RoundedImageView = view.findViewById<RoundedImageView>(R.id.imageViewProfileIcon)!!
    val progressBar: ProgressBar = view.findViewById<ProgressBar>(R.id.progressBar)!!
}
