package com.fenlelia.adapter

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.fenlelia.R
import com.fenlelia.activity.MainActivity
import com.fenlelia.api.AppCommonAPI
import com.fenlelia.interfaces.UpdateProfilesFragment
import com.fenlelia.model.ProfileConnections
import com.fenlelia.model.ProfileDTO
import com.fenlelia.model.ProfileShortlist
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.ImageUtils
import com.fenlelia.view.TextView

/**
 * Binds profile rows to the list passed in. Edits made here change that same list object, and the
 * caller sees them.
 */
class SentAdapter(private val mActivity: MainActivity, private val itemList: ArrayList<ProfileDTO>,
        private val mListener : SentListenerEvent,
                  private val updateProfilesFragment: UpdateProfilesFragment):  RecyclerView.Adapter<ViewHolderSent>() {

    override fun getItemCount(): Int {
        return itemList.size
    }

    fun getItemSize(): Int {
        return itemList.size
    }

    /**
     * Does not notify the adapter, so the caller must refresh. An out-of-range position throws.
     */
    fun removeItem(position: Int) {
        itemList.removeAt(position)
    }

    /**
     * Appends with no duplicate check and no notify, so the caller must refresh.
     */
    fun addResults(result: ArrayList<ProfileDTO>) {
        itemList.addAll(result)
    }

    /**
     * Uses ProfileDTO equality to find an existing entry and replace it in place. A model not yet
     * in the list is added at the top only for type "ACCEPTED". Otherwise it is dropped, but the
     * list still refreshes.
     */
    fun addResults(model: ProfileDTO, type: String) {
        if(itemList.contains(model)) {
            itemList[itemList.indexOf(model)] = model
        } else { // add to top
            if("ACCEPTED" == type) {
                itemList.add(0, model)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * If the model is already in the list, it overwrites the slot at the given position, not the
     * slot found by equals. The caller must pass the model's current index. A model not in the
     * list always goes to the top, whatever position says.
     */
    fun addResults(model: ProfileDTO, position: Int) {
        if(itemList.contains(model)) {
            itemList[position] = model
        } else { // add to top
            itemList.add(0, model)
        }
        notifyDataSetChanged()
    }

    fun clearItems() {
        itemList.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderSent {
        val mView = LayoutInflater.from(mActivity).inflate(R.layout.row_user_profile, parent, false)
        return ViewHolderSent(mView)
    }

    /**
     * Click lambdas capture this bind's model and position, so they match the list only as of this
     * bind.
     */
    override fun onBindViewHolder(holder: ViewHolderSent, @SuppressLint("RecyclerView") position: Int) {
        val model = itemList[position]

        holder.textViewName.text = model.displayName
        holder.textViewMaritalStatus.text = model.maritalStatus + ", "
        // For example, an age of 28 shows as "28 Yrs".
        holder.textViewAge.text = model.age.toString() + " Yrs"
        if(AppAndroidUtils.getUserWeight(model.weight).isNotEmpty()) {
            holder.textViewWeight.text = AppAndroidUtils.getUserWeight(model.weight)
        } else {
            holder.textViewWeight.text = ""
        }
        if(AppAndroidUtils.getUserHeight(model.height).isNotEmpty()) {
            holder.textViewHeight.text = AppAndroidUtils.getUserHeight(model.height)
        } else {
            holder.textViewHeight.text = ""
        }
        if (model.occupation?.isNotEmpty() == true) {
            holder.textViewCastEducationCity.text = model.occupation + ", " + model.currentCity + ", " + model.currentState
        } else {
            holder.textViewCastEducationCity.text = model.currentCity + ", " + model.currentState
        }
        var imagePath: String? = null

        // check show upload photo feature or not
        if (model.photos?.large?.isNotEmpty() == true) {
            // Throws if the viewer's pic flag is null. A viewer with pic true sees the clear
            // photo. Otherwise the photo is blurred and the upload prompt is shown. Index 0 is
            // safe because large was checked non-empty above.
            if (mActivity.user.pic!!) { // show uploaded photo
                holder.llUploadPhoto.visibility = View.GONE
                val files = model.photos?.large
                imagePath = files!![0].path

                ImageUtils.setUrlToNormalImageView(mActivity, imagePath, holder.imageViewProfileIcon, holder.progressBar)
            } else { // show blur profile photo
                holder.llUploadPhoto.visibility = View.VISIBLE
                val files = model.photos?.large
                imagePath = files!![0].path

                ImageUtils.setUrlToWithBlurNormalImageView(mActivity, imagePath, holder.imageViewProfileIcon, holder.progressBar)
            }
            // This listener is only attached when the profile has photos.
            holder.llUploadPhoto.setOnClickListener { mListener.onclickListener("upload_photo", model, position) }
        } else {
            holder.llUploadPhoto.visibility = View.GONE
            holder.llUploadPhoto.setOnClickListener(null)
            holder.imageViewProfileIcon.setImageDrawable(null)
        }

        // set premium user
        if (model.paid!!) {
            holder.imageViewPremium.visibility = View.VISIBLE
        } else {
            holder.imageViewPremium.visibility = View.GONE
        }

        // A null verified flag is treated the same as false.
        if (model.verified != null) {
            if (model.verified == true) {
                holder.imageViewVerified.visibility = View.VISIBLE
            } else {
                holder.imageViewVerified.visibility = View.GONE
            }
        } else {
            holder.imageViewVerified.visibility = View.GONE
        }

        if (model.mobileVerified != null) {
            if (model.mobileVerified == true) {
                holder.imageViewMobileVerified.visibility = View.VISIBLE
            } else {
                holder.imageViewMobileVerified.visibility = View.GONE
            }
        } else {
            holder.imageViewMobileVerified.visibility = View.GONE
        }

        // click on document verified
        holder.imageViewVerified.setOnClickListener { v: View? ->
            val contextThemeWrapper: Context = ContextThemeWrapper(mActivity, R.style.PopupMenuOverlapAnchor)
            val popupMenu = PopupMenu(contextThemeWrapper, holder.imageViewVerified)
            popupMenu.inflate(R.menu.menu_document_verified)
            popupMenu.show()
        }

        // click on mobile verified
        holder.imageViewMobileVerified.setOnClickListener { v: View? ->
            val contextThemeWrapper: Context = ContextThemeWrapper(mActivity, R.style.PopupMenuOverlapAnchor)
            val popupMenu = PopupMenu(contextThemeWrapper, holder.imageViewMobileVerified)
            popupMenu.inflate(R.menu.menu_mobile_verified)
            popupMenu.show()
        }

        // show hide button
        holder.linearLayoutConnect.visibility = View.GONE
        // This baseline resets every button row and its divider. If connections is null, or no
        // status matches, all of them stay hidden.
        holder.linearLayoutDeleteRequest.visibility = View.GONE
        holder.linearLayoutRemoveConnection.visibility = View.GONE
        holder.linearLayoutAcceptRequest.visibility = View.GONE
        holder.linearLayoutDeclineRequest.visibility = View.GONE
        holder.viewConnect.visibility = View.GONE
        holder.viewDeleteRequest.visibility = View.GONE
        holder.viewRemoveConnection.visibility = View.GONE
        holder.viewAcceptRequest.visibility = View.GONE
        holder.viewDeclineRequest.visibility = View.GONE
        // The status blocks never overlap. SENT+INCOMING shows accept/decline. ACCEPTED shows
        // remove. SENT+OUTGOING shows delete request. A null status or REMOVED shows connect.
        if (model.connections != null) {
            if (model.connections?.status == "SENT" && model.connections?.type == "INCOMING") {
                // show received request
                holder.linearLayoutConnect.visibility = View.GONE
                holder.linearLayoutDeleteRequest.visibility = View.GONE
                holder.linearLayoutRemoveConnection.visibility = View.GONE
                holder.linearLayoutAcceptRequest.visibility = View.VISIBLE
                holder.linearLayoutDeclineRequest.visibility = View.VISIBLE

                holder.viewConnect.visibility = View.GONE
                holder.viewDeleteRequest.visibility = View.GONE
                holder.viewRemoveConnection.visibility = View.GONE
                holder.viewAcceptRequest.visibility = View.VISIBLE
                holder.viewDeclineRequest.visibility = View.VISIBLE
            }
        }

        if (model.connections != null) {
            if (model.connections?.status == "ACCEPTED") {
                holder.linearLayoutConnect.visibility = View.GONE
                holder.linearLayoutDeleteRequest.visibility = View.GONE
                holder.linearLayoutRemoveConnection.visibility = View.VISIBLE
                holder.linearLayoutAcceptRequest.visibility = View.GONE
                holder.linearLayoutDeclineRequest.visibility = View.GONE

                holder.viewConnect.visibility = View.GONE
                holder.viewDeleteRequest.visibility = View.GONE
                holder.viewRemoveConnection.visibility = View.VISIBLE
                holder.viewAcceptRequest.visibility = View.GONE
                holder.viewDeclineRequest.visibility = View.GONE
            }
        }

        if (model.connections != null) {
            if (model.connections?.status == "SENT" && model.connections?.type == "OUTGOING") {
                holder.linearLayoutConnect.visibility = View.GONE
                holder.linearLayoutDeleteRequest.visibility = View.VISIBLE
                holder.linearLayoutRemoveConnection.visibility = View.GONE
                holder.linearLayoutAcceptRequest.visibility = View.GONE
                holder.linearLayoutDeclineRequest.visibility = View.GONE

                holder.viewConnect.visibility = View.GONE
                holder.viewDeleteRequest.visibility = View.VISIBLE
                holder.viewRemoveConnection.visibility = View.GONE
                holder.viewAcceptRequest.visibility = View.GONE
                holder.viewDeclineRequest.visibility = View.GONE
            }
        }

        if (model.connections != null) {
            if (model.connections?.status == null) {
                holder.linearLayoutConnect.visibility = View.VISIBLE
                holder.linearLayoutDeleteRequest.visibility = View.GONE
                holder.linearLayoutRemoveConnection.visibility = View.GONE
                holder.linearLayoutAcceptRequest.visibility = View.GONE
                holder.linearLayoutDeclineRequest.visibility = View.GONE

                holder.viewConnect.visibility = View.VISIBLE
                holder.viewDeleteRequest.visibility = View.GONE
                holder.viewRemoveConnection.visibility = View.GONE
                holder.viewAcceptRequest.visibility = View.GONE
                holder.viewDeclineRequest.visibility = View.GONE
            }
        }

        if (model.connections != null) {
            if ((model.connections?.status) == "REMOVED") {
                holder.linearLayoutConnect.visibility = View.VISIBLE
                holder.linearLayoutDeleteRequest.visibility = View.GONE
                holder.linearLayoutRemoveConnection.visibility = View.GONE
                holder.linearLayoutAcceptRequest.visibility = View.GONE
                holder.linearLayoutDeclineRequest.visibility = View.GONE

                holder.viewConnect.visibility = View.VISIBLE
                holder.viewDeleteRequest.visibility = View.GONE
                holder.viewRemoveConnection.visibility = View.GONE
                holder.viewAcceptRequest.visibility = View.GONE
                holder.viewDeclineRequest.visibility = View.GONE
            }
        }

        // set short list and un short list
        if (model.shortLists != null) {
            // A missing shortLists object or a null shortList flag both count as not shortlisted.
            if (model.shortLists!!.shortList != null) {
                if (model.shortLists!!.shortList!!) { // Remove short list
                    holder.linearLayoutRemoveShortList.visibility = View.VISIBLE
                    holder.linearLayoutShortList.visibility = View.GONE
                } else { // Short list
                    holder.linearLayoutRemoveShortList.visibility = View.GONE
                    holder.linearLayoutShortList.visibility = View.VISIBLE
                }
            } else {
                holder.linearLayoutRemoveShortList.visibility = View.GONE
                holder.linearLayoutShortList.visibility = View.VISIBLE
            }
        } else {
            holder.linearLayoutRemoveShortList.visibility = View.GONE
            holder.linearLayoutShortList.visibility = View.VISIBLE
        }

        holder.relativeLayoutTop.setOnClickListener {
            mListener.onclickListener("top_card", model, position)
        }

        // connections
        holder.linearLayoutConnect.setOnClickListener {
            // Taps made while offline are ignored without any feedback.
            if(AppAndroidUtils.isNetWorkAvailable()) {
                callSentConnectRequestAPI(holder, model)
            }
        }

        holder.linearLayoutDeleteRequest.setOnClickListener {
            if(AppAndroidUtils.isNetWorkAvailable()) {
                mListener.onclickListener("delete_connection_request", model, position)
            }
        }

        // short list
        holder.linearLayoutShortList.setOnClickListener {
            if(AppAndroidUtils.isNetWorkAvailable()) {
                shortlistProfile(holder, model)
            }
        }

        // remove short list
        holder.linearLayoutRemoveShortList.setOnClickListener {
            if(AppAndroidUtils.isNetWorkAvailable()) {
                removeShortlistProfile(holder, model)
            }
        }

        // accept request
        holder.linearLayoutAcceptRequest.setOnClickListener {
            if(AppAndroidUtils.isNetWorkAvailable()) {
                // The model is changed before the request, so a later rebind shows the remove row.
                model.connections?.status = "ACCEPTED"

                AppCommonAPI.callAcceptConnectionRequestAPI(model.profileId!!)

                // show accepted connection
                holder.linearLayoutConnect.visibility = View.GONE
                holder.linearLayoutDeleteRequest.visibility = View.GONE
                holder.linearLayoutRemoveConnection.visibility = View.VISIBLE
                holder.linearLayoutAcceptRequest.visibility = View.GONE
                holder.linearLayoutDeclineRequest.visibility = View.GONE
                holder.viewRemoveConnection.visibility = View.VISIBLE
                holder.viewAcceptRequest.visibility = View.GONE
                holder.viewDeclineRequest.visibility = View.GONE
            }
        }

        // decline request
        holder.linearLayoutDeclineRequest.setOnClickListener {
            if(AppAndroidUtils.isNetWorkAvailable()) {
                showConfirmDialogDeclineRequest(model)
            }
        }

        // remove connection
        holder.linearLayoutRemoveConnection.setOnClickListener {
            if(AppAndroidUtils.isNetWorkAvailable()) {
                showConfirmDialogRemoveConnection(model)
            }
        }

        // chat
        holder.linearLayoutChat.setOnClickListener {
            if(AppAndroidUtils.isNetWorkAvailable()) {
                mListener.onclickListener("chat", model, position)
            }
        }
    }

    private fun showConfirmDialogRemoveConnection(model: ProfileDTO) {
        // Confirming dismisses the dialog first, then removes the connection. Cancelling only
        // dismisses.
        val dialog = Dialog(mActivity, R.style.MyAppDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_are_you_sure)

        val buttonCancel = dialog.findViewById<TextView>(R.id.buttonCancel)
        val buttonConfirm = dialog.findViewById<TextView>(R.id.buttonOK)
        val textViewTitle = dialog.findViewById<TextView>(R.id.textViewTitle)
        val textViewMessage = dialog.findViewById<TextView>(R.id.textViewMessage)

        textViewTitle.text = mActivity.getString(R.string.hint_remove_connection)
        textViewMessage.text = mActivity.getString(R.string.hint_do_you_want_remove_connection)

        buttonCancel.setOnClickListener {
            dialog.dismiss()
        }

        buttonConfirm.setOnClickListener {
            dialog.dismiss()
            removeConnection(model)
        }
        dialog.show()
    }

    /**
     * The row leaves the list as soon as the request is made, without waiting for its result. The
     * network is checked again because the dialog may have stayed open.
     */
    private fun removeConnection(model: ProfileDTO) {
        if(AppAndroidUtils.isNetWorkAvailable()) {
            AppCommonAPI.callRejectConnectionRequestAPI(model.profileId!!)
            itemList.remove(model)
            notifyDataSetChanged()
        }
    }

    private fun showConfirmDialogDeclineRequest(model: ProfileDTO) {
        // Confirming dismisses the dialog first, then declines the request. Cancelling only
        // dismisses.
        val dialog = Dialog(mActivity, R.style.MyAppDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_are_you_sure)

        val buttonCancel = dialog.findViewById<android.widget.TextView>(R.id.buttonCancel)
        val buttonConfirm = dialog.findViewById<android.widget.TextView>(R.id.buttonOK)
        val textViewTitle = dialog.findViewById<android.widget.TextView>(R.id.textViewTitle)
        val textViewMessage = dialog.findViewById<android.widget.TextView>(R.id.textViewMessage)

        textViewTitle.text = mActivity.getString(R.string.hint_decline_request)
        textViewMessage.text = mActivity.getString(R.string.hint_do_you_want_decline_connection)

        buttonCancel.setOnClickListener {
            dialog.dismiss()
        }

        buttonConfirm.setOnClickListener {
            dialog.dismiss()
            declineRequest(model)
        }
        dialog.show()
    }

    /**
     * Uses the same reject request as removing a connection. The row leaves the list right away.
     */
    private fun declineRequest(model: ProfileDTO) {
        if(AppAndroidUtils.isNetWorkAvailable()) {
            AppCommonAPI.callRejectConnectionRequestAPI(model.profileId!!)
            itemList.remove(model)
            notifyDataSetChanged()
        }
    }

    /**
     * Sets the row and model.connections to SENT+OUTGOING before the request is made. A rebind
     * will then show delete request, which matches the row shown here. Only the rows are switched,
     * not the divider views.
     */
    private fun callSentConnectRequestAPI(holder: ViewHolderSent, model: ProfileDTO) {
        // show pending request
        holder.linearLayoutConnect.visibility = View.GONE
        holder.linearLayoutDeleteRequest.visibility = View.VISIBLE

        /* profile connection */
        val connections = ProfileConnections(null, null, null, null, null, null,
            null, null, null, null, null, null, null)
        connections.type = "OUTGOING"
        connections.status = "SENT"
        connections.toProfileId = model.profileId

        model.connections = connections

        AppCommonAPI.callSentConnectionRequestAPI(connections)
    }

    /**
     * model.shortLists is set to true so later binds show "remove". The request goes in a separate
     * object that carries only otherProfileId. The other pager pages are then told about the
     * change.
     */
    private fun shortlistProfile(holder: ViewHolderSent, model: ProfileDTO) {
        holder.linearLayoutRemoveShortList.visibility = View.VISIBLE
        holder.linearLayoutShortList.visibility = View.GONE

        val shortlist = ProfileShortlist(null, null, null, null, null, null,
            null, null, null, null, null, null, null)
        shortlist.shortList = true
        model.shortLists = shortlist

        val profileShortlist = ProfileShortlist(null, null, null, null, null, null,
            null, null, null, null, null, null, null)
        profileShortlist.otherProfileId = model.profileId
        AppCommonAPI.callProfileShortListAPI(mActivity, profileShortlist)
        updateProfilesFragment.updateDataBetweenPager(model, "short_list")
    }

    /**
     * An all-null shortlist leaves shortList null, which bind reads as not shortlisted.
     */
    private fun removeShortlistProfile(holder: ViewHolderSent, model: ProfileDTO) {
        holder.linearLayoutRemoveShortList.visibility = View.GONE
        holder.linearLayoutShortList.visibility = View.VISIBLE

        val shortlist = ProfileShortlist(null, null, null, null, null, null,
            null, null, null, null, null, null, null)
        model.shortLists = shortlist

        val profileShortlist = ProfileShortlist(null, null, null, null, null, null,
            null, null, null, null, null, null, null)
        profileShortlist.otherProfileId = model.profileId
        AppCommonAPI.callProfileRemoveShortListAPI(profileShortlist)
        updateProfilesFragment.updateDataBetweenPager(model, "remove_short_list")
    }
}
