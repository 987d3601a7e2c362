/*
 * Lists MatchProfile entries in row_partner_match rows, each showing its displayLabel, its
 * displayMessage and a check icon. The list is fixed at construction, since the adapter has no
 * update methods. itemList is nullable, but getItemCount and onBindViewHolder force it with !!, so
 * a null list throws as soon as RecyclerView asks for the count.
 */
package com.fenlelia.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.fenlelia.R
import com.fenlelia.model.MatchProfile

class UserMatchAdapter(
    private var mActivity: Context,
    private var itemList: ArrayList<MatchProfile>?
) : RecyclerView.Adapter<ViewHolderUserMatch>() {
    override fun getItemCount(): Int {
        return itemList!!.size
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolderUserMatch {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.row_partner_match, parent, false)
        return ViewHolderUserMatch(view)
    }

    override fun onBindViewHolder(holder: ViewHolderUserMatch, position: Int) {
        val model = itemList!![position]
        holder.textViewProperty.text = model.displayLabel

        val matchValue = model.displayMessage
        holder.textViewMatchValue.text = matchValue

        // match is forced with !!, so null throws. True picks the primary-coloured check and false
        // the hint-coloured one, both loaded through mActivity rather than the parent's context.
        if (model.match!!) {
            holder.imageViewMatchStatus.setImageDrawable(
                ContextCompat.getDrawable(
                    mActivity,
                    R.drawable.ic_check_circle_primary_24dp
                )
            )
        } else {
            holder.imageViewMatchStatus.setImageDrawable(
                ContextCompat.getDrawable(
                    mActivity,
                    R.drawable.ic_check_circle_hint_24dp
                )
            )
        }
    }
}
