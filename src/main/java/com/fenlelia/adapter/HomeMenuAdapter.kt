/*
 * Lists home menu entries by name. On a tap it hides the keyboard, reports the entry's name to the
 * supplied HomeMenuListenerEvent and stores the entry's id as the user's match filter.
 */
package com.fenlelia.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.fenlelia.R
import com.fenlelia.activity.MainActivity
import com.fenlelia.model.HomeMenu
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.AppPreferenceStorage

import java.util.ArrayList

class HomeMenuAdapter(
    private val mActivity: MainActivity,
    private val itemList: ArrayList<HomeMenu>,
    private val mListener: HomeMenuListenerEvent,
) :
    RecyclerView.Adapter<ViewHolderMenu>() {

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderMenu {
        val view = LayoutInflater.from(mActivity)
            .inflate(R.layout.row_home_menu, parent, false)
        return ViewHolderMenu(view)
    }

    override fun onBindViewHolder(holder: ViewHolderMenu, position: Int) {
        val model = itemList[position]
        holder.textViewName.text = model.name
        // The id is saved only after the listener returns. A null name or a null id throws when
        // the row is tapped.
        holder.itemView.setOnClickListener {
            AppAndroidUtils.hideKeyboard(mActivity)
            mListener.onclickListener(model.name!!)
            AppPreferenceStorage.saveUserFilterByForMatches(model.id!!)
        }
    }
}
