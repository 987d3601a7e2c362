package com.fenlelia.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.fenlelia.R
import com.fenlelia.model.ChatHistory
import com.fenlelia.model.User
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.AppConstants
import com.fenlelia.util.AppPreferenceStorage
import com.fenlelia.view.TextView

/**
 * Chat bubbles over the caller's list, which the caller keeps newest-first. A message whose
 * fromProfileId is the stored user's profileId is drawn on the right, any other on the left.
 */
class MessagesAdapter(private val itemList: ArrayList<ChatHistory>) :
    RecyclerView.Adapter<MessagesAdapter.ViewHolderMessage>() {

    // Read once: the signed-in user does not change while a chat screen is open.
    private val myProfileId: String? = AppPreferenceStorage.getUserModel()
        ?.takeIf { it.isNotEmpty() }
        ?.let { User().stringToJson(it).profileId }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun getItemViewType(position: Int): Int {
        val fromProfileId = itemList[position].fromProfileId
        return if (fromProfileId != null && fromProfileId == myProfileId) AppConstants.TYPE_RIGHT else AppConstants.TYPE_LEFT
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderMessage {
        val layout = if (viewType == AppConstants.TYPE_RIGHT) R.layout.row_message_sent else R.layout.row_message_received
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        return ViewHolderMessage(view)
    }

    override fun onBindViewHolder(holder: ViewHolderMessage, position: Int) {
        val model = itemList[position]
        holder.textViewMessage.text = model.message
        val timeSent = model.timeSent
        if (timeSent.isNullOrEmpty()) {
            holder.textViewTime.visibility = View.GONE
        } else {
            holder.textViewTime.visibility = View.VISIBLE
            holder.textViewTime.text = AppAndroidUtils.convertDOBInToDDMMMYYYYHHMM(timeSent)
        }
    }

    class ViewHolderMessage(view: View) : RecyclerView.ViewHolder(view) {
        val textViewMessage: TextView = view.findViewById(R.id.textViewMessage)
        val textViewTime: TextView = view.findViewById(R.id.textViewTime)
    }
}
