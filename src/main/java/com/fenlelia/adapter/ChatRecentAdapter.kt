/*
 * Shows recent chats in a RecyclerView using the row_chat_list layout. Each row has the name, the
 * last message, an online or offline dot and a circular profile picture. The adapter shares the
 * caller's ArrayList and edits it in place. Row clicks go to ChatRecentListenerEvent as "chat",
 * with the model and its position at bind time.
 */
package com.fenlelia.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.fenlelia.R
import com.fenlelia.activity.MainActivity
import com.fenlelia.model.ChatProfileDTO
import com.fenlelia.util.ImageUtils

class ChatRecentAdapter(
    private val mActivity: MainActivity,
    private val itemList: ArrayList<ChatProfileDTO>,
    private val mListener: ChatRecentListenerEvent
) : RecyclerView.Adapter<ViewHolderChatRecent>() {

    /**
     * Appends without notifying, so the rows refresh only on a later notify call.
     */
    fun addResults(result: ArrayList<ChatProfileDTO>) {
        itemList.addAll(result)
    }

    /**
     * An equal model already in the list overwrites the slot at the given position. A new model is
     * put first at index 0, and then the whole list redraws.
     */
    fun addResults(model: ChatProfileDTO, position: Int) {
        if (itemList.contains(model)) {
            itemList[position] = model
        } else {
            itemList.add(0, model)
        }
        notifyDataSetChanged()
    }

    fun clearItems() {
        itemList.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderChatRecent {
        val view =
            LayoutInflater.from(mActivity).inflate(R.layout.row_chat_list, parent, false)
        return ViewHolderChatRecent(view)
    }

    override fun onBindViewHolder(holder: ViewHolderChatRecent, position: Int) {
        val model = itemList[position]

        holder.textViewName.text = model.displayName

        // A null or empty message hides the line. Both branches set visibility because a recycled
        // row may still be GONE or VISIBLE from its last bind.
        if (!model.message.isNullOrEmpty()) {
            holder.textViewLastMessage.text = model.message
            holder.textViewLastMessage.visibility = View.VISIBLE
        } else {
            holder.textViewLastMessage.visibility = View.GONE
        }

        // online must be non-null here, since `!!` throws on null; true picks the online dot and
        // false the offline one.
        if (model.online!!) {
            holder.imageViewOnline.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.bg_online_circle))
        } else {
            holder.imageViewOnline.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.bg_offline_circle))
        }

        if (!model.photo.isNullOrEmpty()) {
            ImageUtils.setUrlToAppCircleImageView(mActivity, model.photo, holder.imageViewProfileIcon, holder.progressBar)

        } else {
            // Clears the picture so a recycled row does not show the previous profile's photo.
            holder.imageViewProfileIcon.setImageDrawable(null)
        }
        holder.itemView.setOnClickListener {
            mListener.onclickListener("chat", model, position)
        }

    }
}
