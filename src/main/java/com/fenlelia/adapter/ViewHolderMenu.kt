/*
 * Keeps the name label of one menu row, found once when the holder is constructed.
 */
package com.fenlelia.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.fenlelia.R
import com.fenlelia.view.TextView

class ViewHolderMenu(view: View) : RecyclerView.ViewHolder(view){
    val textViewName: TextView
    init {
        textViewName = view.findViewById(R.id.textViewName)
    }
}
