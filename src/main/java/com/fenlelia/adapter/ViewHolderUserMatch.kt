/*
 * Caches one match-comparison row's property label, match value, status image and bottom view,
 * each found by id once. Each !! throws immediately if the layout lacks that id.
 */
package com.fenlelia.adapter

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.fenlelia.R
import com.fenlelia.view.TextView

class ViewHolderUserMatch(view:View):RecyclerView.ViewHolder(view) {
    val textViewProperty: TextView =view.findViewById<TextView>(R.id.textViewProperty)!!
    val textViewMatchValue : TextView =view.findViewById<TextView>(R.id.textViewMatchValue)!!
    val imageViewMatchStatus : ImageView =view.findViewById<ImageView>(R.id.imageViewMatchStatus)!!
    val viewBottom: View =view.findViewById<View>(R.id.viewBottom)!!
}
