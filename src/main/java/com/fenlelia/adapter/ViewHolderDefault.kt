/*
 * Holds the single name view of a row; the non-null assertion makes a missing textViewName fail at
 * construction.
 */
package com.fenlelia.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.fenlelia.R
import com.fenlelia.view.TextView

class ViewHolderDefault(view: View) : RecyclerView.ViewHolder(view) {
    val textViewName: TextView = view.findViewById<TextView>(R.id.textViewName)!!
}
