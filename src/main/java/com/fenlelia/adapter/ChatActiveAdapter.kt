/*
 * Shows chat profiles in a RecyclerView, with one row_chat_list row per profile holding the name,
 * age and marital status, and a circular picture. The adapter keeps the caller's ArrayList and
 * changes it in place, so both share the same data. Row clicks go to ChatActiveListenerEvent with
 * the type "chat", the model and the position at bind time.
 */
package com.fenlelia.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.fenlelia.R
import com.fenlelia.activity.MainActivity
import com.fenlelia.model.ChatProfileDTO
import com.fenlelia.util.ImageUtils

class ChatActiveAdapter(
    private val mActivity: MainActivity,
    private val itemList: ArrayList<ChatProfileDTO>,
    private val mListener: ChatActiveListenerEvent
) : RecyclerView.Adapter<ViewHolderChatActive>() {

    /**
     * Appends without notifying, so the rows only redraw after a later notify, such as the one in
     * the single-model overload.
     */
    fun addResults(result: ArrayList<ChatProfileDTO>) {
        itemList.addAll(result)
    }

    /**
     * Matching uses the DTO's equality. If an equal model is already listed, the slot at the given
     * position is overwritten; otherwise the model is put first at index 0, and the whole list
     * redraws.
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

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderChatActive {
        val view =
            LayoutInflater.from(mActivity).inflate(R.layout.row_chat_list, parent, false)
        return ViewHolderChatActive(view)
    }

    override fun onBindViewHolder(holder: ViewHolderChatActive, position: Int) {
        val model = itemList[position]
        holder.textViewName.text = model.displayName
        // Age and marital status fill the last-message line; for example, age 29 and "Single" give
        // "29, Single".
        holder.textViewLastMessage.text = model.age.toString() + ", " + model.maritalStatus
        // Every row in this adapter gets the online dot, whatever the model holds.
        holder.imageViewOnline.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.bg_online_circle))
        if (!model.photo.isNullOrEmpty()) {
            ImageUtils.setUrlToAppCircleImageView(mActivity, model.photo, holder.imageViewProfileIcon, holder.progressBar)

        } else {
            // Clearing the drawable stops a recycled row from keeping the previous profile's
            // picture.
            holder.imageViewProfileIcon.setImageDrawable(null)
        }
        // The lambda captures the position at bind time, not the row's current position.
        holder.itemView.setOnClickListener {
            mListener.onclickListener("chat", model, position)
        }

    }
}
