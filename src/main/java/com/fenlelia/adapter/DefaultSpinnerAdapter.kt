package com.fenlelia.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.fenlelia.R

import java.util.ArrayList
import java.util.Locale

/**
 * Searchable pick list. Rows show the entries of itemList that contain the last filter text
 * (ignoring case); a tap reports the entry with isType to mListener.
 */
class DefaultSpinnerAdapter(
    private val itemList: ArrayList<String>,
    private val mListener: DefaultSpinnerListener,
    private val isType: String
) : RecyclerView.Adapter<ViewHolderDefault>() {

    // Starts as the caller's list itself, so entries added to it before the first filter show.
    private var filteredList: List<String> = itemList

    override fun getItemCount(): Int {
        return filteredList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderDefault {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_default_spinner, parent, false)
        return ViewHolderDefault(view)
    }

    override fun onBindViewHolder(holder: ViewHolderDefault, position: Int) {
        val item = filteredList[position]
        holder.textViewName.text = item
        holder.itemView.setOnClickListener {
            mListener.onItemSelectedListener(item, it, isType)
        }
    }

    /**
     * Filters again from the whole list each time, so deleting characters widens the result.
     */
    fun filterItemList(query: String) {
        val text = query.trim().lowercase(Locale.getDefault())
        filteredList = if (text.isEmpty()) {
            itemList
        } else {
            itemList.filter { it.lowercase(Locale.getDefault()).contains(text) }
        }
        notifyDataSetChanged()
    }
}
