/*
 * Holds the views of an active-chat row: circular profile image, online indicator, name, last
 * message and progress bar. The constructor looks each one up by id once, so the adapter can bind
 * rows without further findViewById calls.
 */
package com.fenlelia.adapter

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

import com.fenlelia.R
import com.fenlelia.util.AppCircleImageView
import com.fenlelia.view.TextView

class ViewHolderChatActive : RecyclerView.ViewHolder {
    val imageViewProfileIcon: AppCircleImageView
    val imageViewOnline: ImageView
    val textViewName: TextView
    val textViewLastMessage: TextView
    val progressBar: ProgressBar

    constructor(view: View) : super(view) {
        imageViewProfileIcon = view.findViewById(R.id.imageViewProfileIcon)
        imageViewOnline = view.findViewById(R.id.imageViewOnline)
        textViewName = view.findViewById(R.id.textViewName)
        textViewLastMessage = view.findViewById(R.id.textViewLastMessage)
        progressBar = view.findViewById(R.id.progressBar)
    }
}
