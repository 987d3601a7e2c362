/*
 * Shows the user's shortlisted profiles as RecyclerView rows, binding each ProfileDTO from the
 * shared itemList to the views in ViewHolderShortlisted. Binding picks a clear or blurred photo
 * based on the current user's pic flag, shows badges, and shows the connection buttons that match
 * the profile's connection status. Some clicks are passed to the ShortListedListenerEvent as an
 * action string plus the model and position. Connect, cancel-request and remove-connection are
 * handled here: they update model.connections and the row's visibility at once, then call
 * AppCommonAPI. removeItem and clearItems change itemList without notifying, so callers must
 * refresh the adapter themselves.
 */
package com.fenlelia.adapter

import android.app.Dialog
import android.content.Intent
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
import com.fenlelia.model.ProfileConnections
import com.fenlelia.model.ProfileDTO
import com.fenlelia.model.ProfileShortlist
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.ImageUtils
import com.fenlelia.view.TextView

/**
 * itemList is the caller's ArrayList and is changed in place, so the caller sees every add, remove
 * and clear made here.
 */
class ShortlistedAdapter(private val mActivity: MainActivity, private val itemList: ArrayList<ProfileDTO>,
                         private val mListener: ShortListedListenerEvent) : RecyclerView.Adapter<ViewHolderShortlisted>() {

    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * Returns the same count as getItemCount, for callers outside the RecyclerView framework.
     */
    fun getItemSize(): Int {
        return itemList.size
    }

    /**
     * Does not call notify, so the RecyclerView shows stale rows until the caller refreshes it; an
     * out-of-range position throws IndexOutOfBoundsException.
     */
    fun removeItem(position: Int) {
        itemList.removeAt(position)
    }

    /**
     * Appends after the existing rows and redraws the whole list.
     */
    fun addResults(result: ArrayList<ProfileDTO>) {
        itemList.addAll(result)
        notifyDataSetChanged()
    }

    /**
     * A model whose shortList is true replaces the entry at position if the list already contains
     * it (by equals), or is inserted at the top if not; otherwise it is removed. A null shortLists
     * counts as not shortlisted, so the row is dropped. position must be the model's current
     * index, or the wrong row is overwritten.
     */
    fun addResults(model: ProfileDTO, position: Int) {
        if (model.shortLists?.shortList!=null && model.shortLists?.shortList!!) {
            if (itemList.contains(model)) {
                itemList[position] = model
                notifyDataSetChanged()
            } else {
                itemList.add(0, model)
                notifyDataSetChanged()
            }
        } else {
            if (itemList.contains(model)) {
                itemList.remove(model)
            }
            notifyDataSetChanged()
        }
    }

    fun clearItems() {
        itemList.clear()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderShortlisted {
        // attachToRoot is false because the RecyclerView adds the row itself; parent is passed
        // only so the layout params resolve.
        val view = LayoutInflater.from(mActivity).inflate(R.layout.row_user_profile, parent, false)
        return ViewHolderShortlisted(view)
    }

    /**
     * Row views are recycled, so every view's text, visibility and listener is set on each bind; a
     * branch that skipped one would leak a previous profile's state into this row.
     */
    override fun onBindViewHolder(holder: ViewHolderShortlisted, position: Int) {
        val model = itemList[position]
        holder.textViewName.setText(model.displayName)
        // The trailing comma and space join marital status to the age shown next to it, for
        // example "Single, 28 Yrs".
        holder.textViewMaritalStatus.setText( model.maritalStatus +", ")
        holder.textViewAge.setText(model.age.toString() + " Yrs")


        // A weight the helper cannot format comes back empty and leaves the field blank;
        // getUserHeight below works the same way.
        if(AppAndroidUtils.getUserWeight(model.weight).isNotEmpty()){
            holder.textViewWeight.setText(AppAndroidUtils.getUserWeight(model.weight))
        } else {
            holder.textViewWeight.setText("")
        }

        if(AppAndroidUtils.getUserHeight(model.height).isNotEmpty()){
            holder.textViewHeight.setText(AppAndroidUtils.getUserHeight(model.height))
        } else {
            holder.textViewHeight.setText("")
        }

        // A missing occupation gives "City, State"; otherwise it is prefixed, so occupation
        // "Engineer", city "Pune", state "MH" gives "Engineer, Pune, MH".
        if(model.occupation==null || model.occupation!!.isEmpty()) {
            holder.textViewCastEducationCity.setText("${model.currentCity}, ${model.currentState}")
        }else{
            holder.textViewCastEducationCity.setText("${model.occupation}, ${model.currentCity}, ${model.currentState}")
        }

        // Only the first large photo's path is used. A user whose own pic flag is true sees the
        // clear image; otherwise the image is blurred and the upload prompt is shown over it.
        if(model.photos?.large!=null && model.photos?.large!!.isNotEmpty()){
            if(mActivity.user.pic!!) {
                holder.llUploadPhoto.setVisibility(View.GONE)
                val path=model.photos?.large!![0].path
                ImageUtils.setUrlToNormalImageView(mActivity, path,holder.imageViewProfileIcon, holder.progressBar)
            }else{
                holder.llUploadPhoto.setVisibility(View.VISIBLE)
                val path=model.photos?.large!![0].path
                ImageUtils.setUrlToWithBlurNormalImageView( mActivity,path,holder.imageViewProfileIcon, holder.progressBar)
            }
            holder.llUploadPhoto.setOnClickListener{
                mListener.onclickListener("upload_photo", model, position)
            }
        } else {
            // With no photo, the upload prompt, its listener and the old drawable are all cleared,
            // so a recycled row doesn't keep another profile's picture.
            holder.llUploadPhoto.setVisibility(View.GONE)
            holder.llUploadPhoto.setOnClickListener(null)
            holder.imageViewProfileIcon.setImageDrawable(null)
        }

        // paid is force-unwrapped, so it must be non-null for every bound model, or binding
        // throws.
        if (model.paid!!) {
            holder.imageViewPremium.setVisibility(View.VISIBLE)
        } else {
            holder.imageViewPremium.setVisibility(View.GONE)
        }

        // A null verified flag is shown as not verified; mobileVerified below is handled the same
        // way.
        if (model.verified != null) {
            if (model.verified!!) {
                holder.imageViewVerified.setVisibility(View.VISIBLE)
            } else {
                holder.imageViewVerified.setVisibility(View.GONE)
            }

        } else {
            holder.imageViewVerified.setVisibility(View.GONE)
        }

        if (model.mobileVerified != null) {
            if (model.mobileVerified!!) {
                holder.imageViewMobileVerified.setVisibility(View.VISIBLE)
            } else {
                holder.imageViewMobileVerified.setVisibility(View.GONE)
            }

        } else {
            holder.imageViewMobileVerified.setVisibility(View.GONE)
        }


        // The popup only shows a menu that explains the badge; no item click listener is set, so
        // picking an entry does nothing.
        holder.imageViewVerified.setOnClickListener {
            val wrapper = ContextThemeWrapper(mActivity, R.style.PopupMenuOverlapAnchor)
            val popupMenu = PopupMenu(wrapper, holder.imageViewVerified)
            popupMenu.inflate(R.menu.menu_document_verified)
            popupMenu.show()
        }

        holder.imageViewMobileVerified.setOnClickListener {
            val wrapper = ContextThemeWrapper(mActivity, R.style.PopupMenuOverlapAnchor)
            val popupMenu = PopupMenu(wrapper, holder.imageViewMobileVerified)
            popupMenu.inflate(R.menu.menu_mobile_verified)
            popupMenu.show()

        }

        // Show the connection buttons that match the current connection status
        holder.linearLayoutConnect.setVisibility(View.GONE)
        holder.linearLayoutDeleteRequest.setVisibility(View.GONE)
        holder.viewConnect.setVisibility(View.GONE)
        holder.viewDeleteRequest.setVisibility(View.GONE)
        holder.linearLayoutRemoveConnection.setVisibility(View.GONE)
        holder.linearLayoutAcceptRequest.setVisibility(View.GONE)
        holder.linearLayoutDeclineRequest.setVisibility(View.GONE)
        holder.viewRemoveConnection.setVisibility(View.GONE)
        holder.viewAcceptRequest.setVisibility(View.GONE)
        holder.viewDeclineRequest.setVisibility(View.GONE)
        // All connection buttons were hidden first, so null connections, or a status that matches
        // no block, shows none. Only one block can match: SENT with INCOMING shows Accept and
        // Decline, ACCEPTED shows Remove connection, SENT with OUTGOING shows Cancel request, and
        // a null or REMOVED status shows Connect.
        if (model.connections != null) {
            if (model.connections?.status == "SENT" && model.connections?.type == "INCOMING") {
                holder.linearLayoutConnect.setVisibility(View.GONE)
                holder.linearLayoutDeleteRequest.setVisibility(View.GONE)
                holder.linearLayoutRemoveConnection.setVisibility(View.GONE)
                holder.linearLayoutAcceptRequest.setVisibility(View.VISIBLE)
                holder.linearLayoutDeclineRequest.setVisibility(View.VISIBLE)
                holder.viewConnect.setVisibility(View.GONE)
                holder.viewDeleteRequest.setVisibility(View.GONE)
                holder.viewRemoveConnection.setVisibility(View.GONE)
                holder.viewAcceptRequest.setVisibility(View.VISIBLE)
                holder.viewDeclineRequest.setVisibility(View.VISIBLE)
            }
        }

        if (model.connections != null) {
            if (model.connections?.status == "ACCEPTED") {
                holder.linearLayoutConnect.setVisibility(View.GONE)
                holder.linearLayoutDeleteRequest.setVisibility(View.GONE)
                holder.linearLayoutRemoveConnection.setVisibility(View.VISIBLE)
                holder.linearLayoutAcceptRequest.setVisibility(View.GONE)
                holder.linearLayoutDeclineRequest.setVisibility(View.GONE)
                holder.viewConnect.setVisibility(View.GONE)
                holder.viewDeleteRequest.setVisibility(View.GONE)
                holder.viewRemoveConnection.setVisibility(View.VISIBLE)
                holder.viewAcceptRequest.setVisibility(View.GONE)
                holder.viewDeclineRequest.setVisibility(View.GONE)
            }
        }

        if (model.connections != null) {
            if (model.connections?.status == "SENT" && model.connections?.type == "OUTGOING") {

                holder.linearLayoutConnect.setVisibility(View.GONE)
                holder.linearLayoutDeleteRequest.setVisibility(View.VISIBLE)
                holder.linearLayoutRemoveConnection.setVisibility(View.GONE)
                holder.linearLayoutAcceptRequest.setVisibility(View.GONE)
                holder.linearLayoutDeclineRequest.setVisibility(View.GONE)
                holder.viewConnect.setVisibility(View.GONE)
                holder.viewDeleteRequest.setVisibility(View.VISIBLE)
                holder.viewRemoveConnection.setVisibility(View.GONE)
                holder.viewAcceptRequest.setVisibility(View.GONE)
                holder.viewDeclineRequest.setVisibility(View.GONE)
            }
        }

        if (model.connections != null) {
            if (model.connections?.status == null) {
                holder.linearLayoutConnect.setVisibility(View.VISIBLE)
                holder.linearLayoutDeleteRequest.setVisibility(View.GONE)
                holder.linearLayoutRemoveConnection.setVisibility(View.GONE)
                holder.linearLayoutAcceptRequest.setVisibility(View.GONE)
                holder.linearLayoutDeclineRequest.setVisibility(View.GONE)
                holder.viewConnect.setVisibility(View.VISIBLE)
                holder.viewDeleteRequest.setVisibility(View.GONE)
                holder.viewRemoveConnection.setVisibility(View.GONE)
                holder.viewAcceptRequest.setVisibility(View.GONE)
                holder.viewDeclineRequest.setVisibility(View.GONE)
            }
        }

        if (model.connections != null) {
            if (model.connections?.status == "REMOVED") {
                holder.linearLayoutConnect.setVisibility(View.VISIBLE)
                holder.linearLayoutDeleteRequest.setVisibility(View.GONE)
                holder.linearLayoutRemoveConnection.setVisibility(View.GONE)
                holder.linearLayoutAcceptRequest.setVisibility(View.GONE)
                holder.linearLayoutDeclineRequest.setVisibility(View.GONE)
                holder.viewConnect.setVisibility(View.VISIBLE)
                holder.viewDeleteRequest.setVisibility(View.GONE)
                holder.viewRemoveConnection.setVisibility(View.GONE)
                holder.viewAcceptRequest.setVisibility(View.GONE)
                holder.viewDeclineRequest.setVisibility(View.GONE)
            }
        }

        // Every row here is shortlisted, so only Remove shortlist is offered.
        holder.linearLayoutRemoveShortList.setVisibility(View.VISIBLE)
        holder.linearLayoutShortList.setVisibility(View.GONE)

        // Each click that reaches the listener or the API first checks the network; when it is
        // down the tap is silently ignored.
        holder.relativeLayoutTop.setOnClickListener {
            if(AppAndroidUtils.isNetWorkAvailable()) {
                mListener.onclickListener("top_card", model, position)
            }
        }

        holder.linearLayoutConnect.setOnClickListener {
            if(AppAndroidUtils.isNetWorkAvailable()) {
                callSentConnectRequestAPI(holder, model)
            }
        }

        holder.linearLayoutDeleteRequest.setOnClickListener {
            if(AppAndroidUtils.isNetWorkAvailable()) {
                showConfirmDialogFroCancelRequest(holder, model)
            }
        }

        // shortList is set to false on the model before the listener is told, so passing the same
        // model to addResults(model, position) later removes the row.
        holder.linearLayoutRemoveShortList.setOnClickListener {
            if(AppAndroidUtils.isNetWorkAvailable()) {
                val shortLists = ProfileShortlist()
                shortLists.shortList=false
                model.shortLists = shortLists
                mListener.onclickListener("remove_short_list", model, position)
            }

        }

        // The row switches to the accepted layout at once, but model.connections is not changed
        // here, so the next bind shows whatever status the listener leaves on the model.
        holder.linearLayoutAcceptRequest.setOnClickListener {
            if(AppAndroidUtils.isNetWorkAvailable()) {
                mListener.onclickListener("ACCEPTED", model, position)
                holder.linearLayoutConnect.setVisibility(View.GONE)
                holder.linearLayoutDeleteRequest.setVisibility(View.GONE)
                holder.linearLayoutRemoveConnection.setVisibility(View.VISIBLE)
                holder.linearLayoutAcceptRequest.setVisibility(View.GONE)
                holder.linearLayoutDeclineRequest.setVisibility(View.GONE)
                holder.viewConnect.setVisibility(View.GONE)
                holder.viewDeleteRequest.setVisibility(View.GONE)
                holder.viewRemoveConnection.setVisibility(View.VISIBLE)
                holder.viewAcceptRequest.setVisibility(View.GONE)
                holder.viewDeclineRequest.setVisibility(View.GONE)
            }
        }

        // Decline only reports to the listener; the row's buttons stay as they are until it is
        // rebound.
        holder.linearLayoutDeclineRequest.setOnClickListener {
            if(AppAndroidUtils.isNetWorkAvailable()) {
                mListener.onclickListener("decline", model, position)
            }
        }
        holder.linearLayoutRemoveConnection.setOnClickListener {
            if(AppAndroidUtils.isNetWorkAvailable()) {
                showConfirmDialogRemoveConnection(model)

            }
        }

        holder.linearLayoutChat.setOnClickListener {
            if(AppAndroidUtils.isNetWorkAvailable()) {
                mListener.onclickListener("chat", model, position)
            }
        }
    }

    /**
     * Updates the UI first: Cancel request replaces Connect straight away, and the model gets an
     * OUTGOING/SENT connection so a rebind keeps that state. The API is called last, and nothing
     * here waits for its result.
     */
    private fun callSentConnectRequestAPI(holder: ViewHolderShortlisted, model: ProfileDTO) {
        holder.linearLayoutConnect.setVisibility(View.GONE)
        holder.viewConnect.setVisibility(View.GONE)
        holder.linearLayoutDeleteRequest.setVisibility(View.VISIBLE)
        holder.viewDeleteRequest.setVisibility(View.VISIBLE)
        val connections = ProfileConnections()
        connections.type = "OUTGOING"
        connections.status = "SENT"
        connections.toProfileId = model.profileId
        model.connections = connections
        AppCommonAPI.callSentConnectionRequestAPI(connections)
    }

    /**
     * Only Confirm cancels the request; Dismiss just closes the dialog and changes nothing.
     */
    private fun showConfirmDialogFroCancelRequest(holder: ViewHolderShortlisted, model: ProfileDTO) {
        val dialog = Dialog(mActivity, R.style.MyAppDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_are_you_sure)
        // The casts expect the project's own TextView class in dialog_are_you_sure, so any other
        // view type throws ClassCastException.
        val textViewDismiss = dialog.findViewById(R.id.textViewDismiss) as TextView
        val textViewConfirm = dialog.findViewById(R.id.textViewConfirm) as TextView
        val textViewTitle = dialog.findViewById(R.id.textViewTitle) as TextView
        val textViewMessage = dialog.findViewById(R.id.textViewMessage) as TextView
        textViewTitle.setText(mActivity.getString(R.string.hint_cancel_request))
        textViewMessage.setText(mActivity.getString(R.string.hint_do_you_really_want_to_cancel_request))

        textViewDismiss.setOnClickListener { view -> dialog.dismiss() }
        textViewConfirm.setOnClickListener { v ->
            dialog.dismiss()
            callDeleteConnectRequestAPI(holder, model)
        }

        dialog.show()
    }

    /**
     * Storing REMOVED on the model makes a later bind show Connect again, which matches the
     * buttons set here. profileId must be non-null, or the force-unwrap throws before the API is
     * called.
     */
    private fun callDeleteConnectRequestAPI(holder: ViewHolderShortlisted, model: ProfileDTO) {
        val connections = ProfileConnections()
        connections.type = "OUTGOING"
        connections.status = "REMOVED"
        model.connections = connections
        holder.linearLayoutConnect.setVisibility(View.VISIBLE)
        holder.viewConnect.setVisibility(View.VISIBLE)
        holder.linearLayoutDeleteRequest.setVisibility(View.GONE)
        holder.viewDeleteRequest.setVisibility(View.GONE)
        AppCommonAPI.callRemoveConnectionRequestAPI(model.profileId!!)
    }

    /**
     * Reuses the same confirmation layout as request cancelling, with different title and message
     * strings.
     */
    private fun showConfirmDialogRemoveConnection(model: ProfileDTO) {
        val dialog = Dialog(mActivity, R.style.MyAppDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_are_you_sure)
        val textViewDismiss = dialog.findViewById(R.id.textViewDismiss) as TextView
        val textViewConfirm = dialog.findViewById(R.id.textViewConfirm) as TextView
        val textViewTitle = dialog.findViewById(R.id.textViewTitle) as TextView
        val textViewMessage = dialog.findViewById(R.id.textViewMessage) as TextView
        textViewTitle.setText(mActivity.getString(R.string.hint_remove_connection))
        textViewMessage.setText(mActivity.getString(R.string.hint_do_you_want_remove_connection))
        textViewDismiss.setOnClickListener { view -> dialog.dismiss() }
        textViewConfirm.setOnClickListener { v ->
            dialog.dismiss()
            removeConnection(model)

        }
        dialog.show()
    }

    /**
     * The network is checked again when Confirm is tapped, since it may have dropped while the
     * dialog was open. The row is removed by equality rather than by position, then the whole list
     * is redrawn.
     */
    private fun removeConnection(model: ProfileDTO) {
        if(AppAndroidUtils.isNetWorkAvailable()) {
            AppCommonAPI.callRejectConnectionRequestAPI(model.profileId!!)
            itemList.remove(model)
            notifyDataSetChanged()
        }
    }

    /**
     * Builds a plain-text message with the app name, the profile's name, mobile and email, and the
     * store and website links, then opens the system share chooser. A null contact field is
     * written out as the text "null" by string concatenation.
     */
    private fun shareContactDetails(model: ProfileDTO) {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        val shareBody = (mActivity.getString(R.string.app_name)
                + " " + mActivity.getString(R.string.hint_contact_details)
                + '\n' + mActivity.getString(R.string.hint_name)
                + ": \n" + model.firstName
                + ' ' + model.lastName
                + " \n" + mActivity.getString(R.string.hint_mobile_number)
                + ": " + model.contact?.mobile
                + " \n" + mActivity.getString(R.string.hint_email)
                + ": " + model.contact?.email
                + ' ' + '\n'
                + mActivity.getString(R.string.hint_download_app)
                + ": " + mActivity.getString(R.string.app_play_store_link)
                + ' '
                + '\n' + mActivity.getString(R.string.hint_website)
                + ": " + mActivity.getString(R.string.website_link)
                )
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
        // createChooser makes the system show the app picker titled "Share via" on each share,
        // instead of opening a default app.
        mActivity.startActivity(Intent.createChooser(sendIntent, "Share via"))
    }
}
