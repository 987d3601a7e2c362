/*
 * Binds a list of ProfileDTO entries to RecyclerView rows built from row_user_profile. Each row
 * shows the profile's details, first large photo, badges, connection actions and shortlist toggle.
 * onBindViewHolder reads each model's connections and shortLists to decide which action buttons
 * are visible, then wires click handlers to private helpers. Those helpers change the row views
 * and the model in place, fire an AppCommonAPI call, and report the change through
 * updateProfilesFragment.updateDataBetweenPager with an action string. Row taps, the upload prompt
 * and chat go to mListener.onclickListener instead, with a key string, the model and the bound
 * position.
 */
package com.fenlelia.adapter

import android.annotation.SuppressLint
import android.app.Dialog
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
 * mActivity is the context for inflation, dialogs and image loading, and its user.pic decides
 * whether photos load blurred. itemList is kept as the reference passed in, so the adapter and its
 * creator read and change the same list.
 */
class RecentJoinAdapter @SuppressLint("SetTextI18n") constructor(
    private val mActivity: MainActivity,
    private val itemList: ArrayList<ProfileDTO>,
    private val mListener: RecentJoinListenerEvent,
    private val updateProfilesFragment: UpdateProfilesFragment
) : RecyclerView.Adapter<ViewHolderRecentJoin>() {


    override fun getItemCount(): Int {
        return itemList.size
    }


    /**
     * Returns the same value as getItemCount, as a public size accessor.
     */
    fun getItemSize(): Int {
        return itemList.size
    }


    fun removeItem(position: Int) {
        // An out-of-range position throws IndexOutOfBoundsException, which is caught and printed,
        // and the list stays unchanged. No notify call follows, so the caller has to tell the
        // RecyclerView, for example with notifyItemRemoved(position).
        try {
            itemList.removeAt(position)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns the live list, so any edit made through it shows up after the next notify.
     */
    fun getItemList(): ArrayList<ProfileDTO> {
        return itemList
    }


    fun addResults(result: java.util.ArrayList<ProfileDTO>) {
        // Appends at the end with no duplicate check and no notify; the caller must refresh the
        // view afterwards.
        itemList.addAll(result)
    }

    fun addResults(model: ProfileDTO) {
        // Matching uses ProfileDTO.equals, so what counts as the same profile is whatever that
        // equality defines. A match is replaced where it stands. A new model goes to the front:
        // with [A, B], adding a new C gives [C, A, B].
        if (itemList.contains(model)) {
            val index = itemList.indexOf(model)
            itemList[index] = model
        } else {
            itemList.add(0, model)
        }

        // A full refresh covers both the replace case and the insert-at-front case without working
        // out positions.
        notifyDataSetChanged()
    }

    fun clearItems() {
        // Empties the shared list and redraws, leaving zero rows.
        itemList.clear()
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderRecentJoin {

        // attachToRoot is false because the RecyclerView attaches each row itself.
        val rowProductListBinding = LayoutInflater.from(mActivity).inflate(R.layout.row_user_profile, parent, false)
        return ViewHolderRecentJoin(rowProductListBinding)
    }

    override fun onBindViewHolder(staggeredViewHolder: ViewHolderRecentJoin, position: Int) {
        val model = itemList[position]

        staggeredViewHolder.textViewName.text = model.displayName
        staggeredViewHolder.textViewMaritalStatus.text = "${model.maritalStatus}, "
        // An age of 27 is shown as "27 Yrs".
        staggeredViewHolder.textViewAge.text = "${model.age} Yrs"

        // Weight and height are written only when the formatted value is non-empty. Otherwise the
        // field is cleared.
        if (AppAndroidUtils.getUserWeight(model.weight).isNotEmpty()) {
            staggeredViewHolder.textViewWeight.text = AppAndroidUtils.getUserWeight(model.weight)
        } else {
            // Rows are recycled, so clearing here stops a profile with no weight from showing the
            // previous profile's weight.
            staggeredViewHolder.textViewWeight.text = ""
        }

        if (AppAndroidUtils.getUserHeight(model.height).isNotEmpty()) {
            staggeredViewHolder.textViewHeight.text = AppAndroidUtils.getUserHeight(model.height)
        } else {
            staggeredViewHolder.textViewHeight.text = ""
        }

        // A null or empty occupation is left out of the line. "Teacher" with CityA and StateA
        // gives "Teacher, CityA, StateA"; without an occupation the text is "CityA, StateA".
        if (model.occupation != null && model.occupation!!.isNotEmpty()) {
            staggeredViewHolder.textViewCastEducationCity.text = "${model.occupation}, ${model.currentCity}, ${model.currentState}"
        } else {
            staggeredViewHolder.textViewCastEducationCity.text = "${model.currentCity}, ${model.currentState}"
        }

        // Upload-prompt visibility and its click listener are set only when large photos exist.
        // Without large photos the prompt is hidden and the image cleared. When user.pic
        // is true the first large photo loads unblurred; when it is false it loads blurred. The !!
        // throws if pic is null.
        if (model.photos?.large?.isNotEmpty() == true) {
            if (mActivity.user.pic!!) {
                staggeredViewHolder.llUploadPhoto.visibility = View.GONE
                // Only the first entry of photos.large is displayed.
                ImageUtils.setUrlToNormalImageView(mActivity, model.photos?.large!![0].path, staggeredViewHolder.imageViewProfileIcon, staggeredViewHolder.progressBar)
            } else {
                staggeredViewHolder.llUploadPhoto.visibility = View.VISIBLE
                ImageUtils.setUrlToWithBlurNormalImageView(mActivity, model.photos?.large!![0].path, staggeredViewHolder.imageViewProfileIcon, staggeredViewHolder.progressBar)
            }

            // The listener is set only in this branch. In the no-photo branch the prompt is GONE,
            // so a listener left over from an earlier binding cannot be tapped.
            staggeredViewHolder.llUploadPhoto.setOnClickListener {
                mListener.onclickListener("upload_photo", model, position)
            }

        } else {
            staggeredViewHolder.llUploadPhoto.visibility = View.GONE
            // Clears the recycled image so the previous profile's photo does not remain on this
            // row.
            staggeredViewHolder.imageViewProfileIcon.setImageDrawable(null)
        }



        // paid is force-unwrapped, so a null value throws NullPointerException. The premium view
        // is nullable in the holder, and when it is absent the visibility change is skipped.
        if (model.paid!!) {
            staggeredViewHolder.imageViewPremium?.visibility = View.VISIBLE
        } else {
            staggeredViewHolder.imageViewPremium?.visibility = View.GONE
        }

        // A null verified flag is treated as false, so the badge is hidden.
        if (model.verified != null && model.verified!!) {
            staggeredViewHolder.imageViewVerified.visibility = View.VISIBLE
        } else {
            staggeredViewHolder.imageViewVerified.visibility = View.GONE
        }

        if (model.mobileVerified != null && model.mobileVerified!!) {
            staggeredViewHolder.imageViewMobileVerified.visibility = View.VISIBLE
        } else {
            staggeredViewHolder.imageViewMobileVerified.visibility = View.GONE
        }

        // The popup only inflates and shows a menu, with no item-click handling. Each bind
        // replaces the listener set by the previous bind.
        staggeredViewHolder.imageViewVerified.setOnClickListener {
            val contextThemeWrapper = ContextThemeWrapper(mActivity, R.style.PopupMenuOverlapAnchor)
            val popup = PopupMenu(contextThemeWrapper, staggeredViewHolder.imageViewVerified)
            popup.inflate(R.menu.menu_document_verified)
            popup.show()
        }
        
        
        staggeredViewHolder.imageViewMobileVerified.setOnClickListener {
            val contextThemeWrapper2 = ContextThemeWrapper(mActivity, R.style.PopupMenuOverlapAnchor)
            val popup = PopupMenu(contextThemeWrapper2, staggeredViewHolder.imageViewMobileVerified)
            popup.inflate(R.menu.menu_mobile_verified)
            popup.show()
        }


        //For After Connection
        staggeredViewHolder.linearLayoutConnect.visibility = View.GONE
        // Together with the line above, this hides every connection button and its paired view so
        // a recycled row starts with none. The status blocks below then switch on only the set for
        // this model.
        staggeredViewHolder.linearLayoutDeleteRequest.visibility = View.GONE
        staggeredViewHolder.linearLayoutRemoveConnection.visibility = View.GONE
        staggeredViewHolder.linearLayoutAcceptRequest.visibility = View.GONE
        staggeredViewHolder.linearLayoutDeclineRequest.visibility = View.GONE
        staggeredViewHolder.viewConnect.visibility = View.GONE
        staggeredViewHolder.viewDeleteRequest.visibility = View.GONE
        staggeredViewHolder.viewRemoveConnection.visibility = View.GONE
        staggeredViewHolder.viewAcceptRequest.visibility = View.GONE
        staggeredViewHolder.viewDeclineRequest.visibility = View.GONE

        // These four status checks are separate ifs, not an else chain, so a later match overrides
        // an earlier one. On a nullable String, equals returns false for null, so a missing status
        // or type matches none of the "SENT" or "ACCEPTED" checks. When connections is null, no
        // block runs; all five buttons stay hidden from the reset above.
        if (model.connections != null && model.connections?.status.equals("SENT") && model.connections?.type.equals("INCOMING")) {
            staggeredViewHolder.linearLayoutConnect.visibility = View.GONE
            staggeredViewHolder.linearLayoutDeleteRequest.visibility = View.GONE
            staggeredViewHolder.linearLayoutRemoveConnection.visibility = View.GONE
            staggeredViewHolder.linearLayoutAcceptRequest.visibility = View.VISIBLE
            staggeredViewHolder.linearLayoutDeclineRequest.visibility = View.VISIBLE

            staggeredViewHolder.viewConnect.visibility = View.GONE
            staggeredViewHolder.viewDeleteRequest.visibility = View.GONE
            staggeredViewHolder.viewRemoveConnection.visibility = View.GONE
            staggeredViewHolder.viewAcceptRequest.visibility = View.VISIBLE
            staggeredViewHolder.viewDeclineRequest.visibility = View.VISIBLE

        }

        // ACCEPTED is checked without looking at type, so accepted requests in either direction
        // show only Remove Connection.
        if (model.connections != null && model.connections?.status.equals("ACCEPTED")) {
            staggeredViewHolder.linearLayoutConnect.visibility = View.GONE
            staggeredViewHolder.linearLayoutDeleteRequest.visibility = View.GONE
            staggeredViewHolder.linearLayoutRemoveConnection.visibility = View.VISIBLE
            staggeredViewHolder.linearLayoutAcceptRequest.visibility = View.GONE
            staggeredViewHolder.linearLayoutDeclineRequest.visibility = View.GONE

            staggeredViewHolder.viewConnect.visibility = View.GONE
            staggeredViewHolder.viewDeleteRequest.visibility = View.GONE
            staggeredViewHolder.viewRemoveConnection.visibility = View.VISIBLE
            staggeredViewHolder.viewAcceptRequest.visibility = View.GONE
            staggeredViewHolder.viewDeclineRequest.visibility = View.GONE
        }

        // An outgoing request still pending shows only the Delete Request button, which cancels
        // the request after a confirmation dialog.
        if (model.connections != null && model.connections?.status.equals("SENT") && model.connections?.type.equals("OUTGOING")) {
            staggeredViewHolder.linearLayoutConnect.visibility = View.GONE
            staggeredViewHolder.linearLayoutDeleteRequest.visibility = View.VISIBLE
            staggeredViewHolder.linearLayoutRemoveConnection.visibility = View.GONE
            staggeredViewHolder.linearLayoutAcceptRequest.visibility = View.GONE
            staggeredViewHolder.linearLayoutDeclineRequest.visibility = View.GONE

            staggeredViewHolder.viewConnect.visibility = View.GONE
            staggeredViewHolder.viewDeleteRequest.visibility = View.VISIBLE
            staggeredViewHolder.viewRemoveConnection.visibility = View.GONE
            staggeredViewHolder.viewAcceptRequest.visibility = View.GONE
            staggeredViewHolder.viewDeclineRequest.visibility = View.GONE
        }

        // A connections object with a null status is treated as no connection yet and shows
        // Connect. A status such as "SENT" with a type other than INCOMING or OUTGOING, or any
        // other unlisted status, matches no block and shows no connection button.
        if (model.connections != null && model.connections?.status == null) {
            staggeredViewHolder.linearLayoutConnect.visibility = View.VISIBLE
            staggeredViewHolder.linearLayoutDeleteRequest.visibility = View.GONE
            staggeredViewHolder.linearLayoutRemoveConnection.visibility = View.GONE
            staggeredViewHolder.linearLayoutAcceptRequest.visibility = View.GONE
            staggeredViewHolder.linearLayoutDeclineRequest.visibility = View.GONE

            staggeredViewHolder.viewConnect.visibility = View.VISIBLE
            staggeredViewHolder.viewDeleteRequest.visibility = View.GONE
            staggeredViewHolder.viewRemoveConnection.visibility = View.GONE
            staggeredViewHolder.viewAcceptRequest.visibility = View.GONE
            staggeredViewHolder.viewDeclineRequest.visibility = View.GONE
        }

        // REMOVED, which callDeleteConnectRequestAPI writes after a request is cancelled, shows
        // Connect again so a new request can be sent.
        if (model.connections != null && model.connections?.status == "REMOVED") {
            staggeredViewHolder.linearLayoutConnect.visibility = View.VISIBLE
            staggeredViewHolder.linearLayoutDeleteRequest.visibility = View.GONE
            staggeredViewHolder.linearLayoutRemoveConnection.visibility = View.GONE
            staggeredViewHolder.linearLayoutAcceptRequest.visibility = View.GONE
            staggeredViewHolder.linearLayoutDeclineRequest.visibility = View.GONE

            staggeredViewHolder.viewConnect.visibility = View.VISIBLE
            staggeredViewHolder.viewDeleteRequest.visibility = View.GONE
            staggeredViewHolder.viewRemoveConnection.visibility = View.GONE
            staggeredViewHolder.viewAcceptRequest.visibility = View.GONE
            staggeredViewHolder.viewDeclineRequest.visibility = View.GONE
        }


        // A null shortLists or a null shortList flag is handled like false: the Shortlist button
        // shows and Remove Shortlist is hidden.
        if (model.shortLists != null && model.shortLists!!.shortList != null) {
            if (model.shortLists!!.shortList!!) {
                staggeredViewHolder.linearLayoutRemoveShortList.visibility = View.VISIBLE
                staggeredViewHolder.linearLayoutShortList.visibility = View.GONE
            } else {
                staggeredViewHolder.linearLayoutRemoveShortList.visibility = View.GONE
                staggeredViewHolder.linearLayoutShortList.visibility = View.VISIBLE
            }
        } else {
            staggeredViewHolder.linearLayoutRemoveShortList.visibility = View.GONE
            staggeredViewHolder.linearLayoutShortList.visibility = View.VISIBLE
        }



        // position is captured at bind time. It stays current only while the list is refreshed
        // with notifyDataSetChanged after each change, as the helpers here do.
        staggeredViewHolder.relativeLayoutTop.setOnClickListener {
            mListener.onclickListener("top_card", model, position)
        }

        staggeredViewHolder.linearLayoutConnect.setOnClickListener {
            // When no network is available the tap does nothing. The same check guards every
            // action button below.
            if (AppAndroidUtils.isNetWorkAvailable()) {
                callSentConnectRequestAPI(staggeredViewHolder, model)
            }
        }

        staggeredViewHolder.linearLayoutDeleteRequest.setOnClickListener {
            if (AppAndroidUtils.isNetWorkAvailable()) {
                showConfirmDialogFroCancelRequest(staggeredViewHolder, model)
            }
        }

        staggeredViewHolder.linearLayoutShortList.setOnClickListener {
            if (AppAndroidUtils.isNetWorkAvailable()) {
                shortlistProfile(staggeredViewHolder, model)
            }
        }

        staggeredViewHolder.linearLayoutRemoveShortList.setOnClickListener {
            if (AppAndroidUtils.isNetWorkAvailable()) {
                removeShortlistProfile(staggeredViewHolder, model)
            }
        }

        staggeredViewHolder.linearLayoutAcceptRequest.setOnClickListener {
            if (AppAndroidUtils.isNetWorkAvailable()) {
                connectionRequestAccept(model, staggeredViewHolder)
            }
        }

        staggeredViewHolder.linearLayoutDeclineRequest.setOnClickListener {
            if (AppAndroidUtils.isNetWorkAvailable()) {
                showConfirmDialogDeclineRequest(model)
            }
        }

        staggeredViewHolder.linearLayoutRemoveConnection.setOnClickListener {
            if (AppAndroidUtils.isNetWorkAvailable()) {
                showConfirmDialogRemoveConnection(model)
            }
        }

        staggeredViewHolder.linearLayoutChat.setOnClickListener {
            if (AppAndroidUtils.isNetWorkAvailable()) {
                // Chat, like the other action buttons, also requires a network before the listener
                // is told.
                mListener.onclickListener("chat", model, position)
            }
        }


    }

    private fun showConfirmDialogRemoveConnection(model: ProfileDTO) {
        // The three confirm dialogs share dialog_are_you_sure and differ only in title, message
        // and confirm action. Each view lookup is cast to com.fenlelia.view.TextView, so a layout
        // that uses another view type there throws ClassCastException.
        val dialog = Dialog(mActivity, R.style.MyAppDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_are_you_sure)
        val cancelButton = dialog.findViewById<View>(R.id.AlertDialogBtnCancel) as TextView
        val confirmButton = dialog.findViewById<View>(R.id.AlertDialogBtnConfirm) as TextView
        val textViewTitle = dialog.findViewById<View>(R.id.textViewTitle) as TextView
        val textViewMessage = dialog.findViewById<View>(R.id.textViewMessage) as TextView

        textViewTitle.text = mActivity.getString(R.string.hint_remove_connection)
        textViewMessage.text = mActivity.getString(R.string.hint_do_you_want_remove_connection)

        cancelButton.setOnClickListener { dialog.dismiss() }
        confirmButton.setOnClickListener {
            // The dialog is dismissed before removeConnection runs, so it closes even when that
            // call does nothing because the network is down.
            dialog.dismiss()
            removeConnection(model)
        }

        dialog.show()
    }

    private fun showConfirmDialogDeclineRequest(model: ProfileDTO) {
        val dialog = Dialog(mActivity, R.style.MyAppDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_are_you_sure)
        val cancelButton = dialog.findViewById<View>(R.id.AlertDialogBtnCancel) as TextView
        val confirmButton = dialog.findViewById<View>(R.id.AlertDialogBtnConfirm) as TextView
        val textViewTitle = dialog.findViewById<View>(R.id.textViewTitle) as TextView
        val textViewMessage = dialog.findViewById<View>(R.id.textViewMessage) as TextView

        textViewTitle.text = mActivity.getString(R.string.hint_decline_request)
        textViewMessage.text = mActivity.getString(R.string.hint_do_you_want_decline_connection)

        cancelButton.setOnClickListener { dialog.dismiss() }
        confirmButton.setOnClickListener {
            dialog.dismiss()
            // declineRequest checks the network again, so a connection lost while the dialog was
            // open stops the decline.
            declineRequest(model)
        }

        dialog.show()
    }

    private fun showConfirmDialogFroCancelRequest(holder: ViewHolderRecentJoin, model: ProfileDTO) {
        val dialog = Dialog(mActivity, R.style.MyAppDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_are_you_sure)
        val cancelButton = dialog.findViewById<View>(R.id.AlertDialogBtnCancel) as TextView
        val confirmButton = dialog.findViewById<View>(R.id.AlertDialogBtnConfirm) as TextView
        val textViewTitle = dialog.findViewById<View>(R.id.textViewTitle) as TextView
        val textViewMessage = dialog.findViewById<View>(R.id.textViewMessage) as TextView

        textViewTitle.text = mActivity.getString(R.string.hint_cancel_request)
        textViewMessage.text = mActivity.getString(R.string.hint_do_you_really_want_to_cancel_request)

        cancelButton.setOnClickListener { dialog.dismiss() }
        confirmButton.setOnClickListener {
            dialog.dismiss()
            // The holder captured when the button was tapped is passed on, and
            // callDeleteConnectRequestAPI updates that row's buttons directly.
            callDeleteConnectRequestAPI(holder, model)
        }

        dialog.show()
    }


    /**
     * Connection Accept Request
     */
    private fun connectionRequestAccept(model: ProfileDTO, holder: ViewHolderRecentJoin) {

        // The model is updated before the API call, so a later rebind shows the accepted layout.
        // When connections is null the safe call skips the assignment, but the row below still
        // switches. type stays INCOMING, which the ACCEPTED check in onBindViewHolder ignores.
        model.connections?.status = "ACCEPTED"

        // profileId is force-unwrapped and throws if it is null. No result of the call is checked
        // here; the row switches to the layout that onBindViewHolder uses for ACCEPTED right after
        // the call.
        AppCommonAPI.callAcceptConnectionRequestAPI(model.profileId!!)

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

        // Sends the model and "ACCEPTED" so other pages can update their copy of this profile.
        updateProfilesFragment.updateDataBetweenPager(model, "ACCEPTED")

    }

    /**
     * Swaps Connect for Delete Request on the row right away. It then replaces any earlier
     * connections object, such as a REMOVED one, with a new OUTGOING/SENT object, so the next bind
     * takes the outgoing-request branch.
     */
    private fun callSentConnectRequestAPI(holder: ViewHolderRecentJoin, model: ProfileDTO) {
        holder.linearLayoutConnect.visibility = View.GONE
        holder.viewConnect.visibility = View.GONE

        holder.linearLayoutDeleteRequest.visibility = View.VISIBLE
        holder.viewDeleteRequest.visibility = View.VISIBLE

        val modelProfileConnections = ProfileConnections()
        modelProfileConnections.type = "OUTGOING"
        modelProfileConnections.status = "SENT"
        modelProfileConnections.toProfileId = model.profileId

        // The same object that is stored on the model is sent to the API. toProfileId carries the
        // target profile, and the type and status match what onBindViewHolder expects for a
        // pending outgoing request.
        model.connections = modelProfileConnections
        AppCommonAPI.callSentConnectionRequestAPI(modelProfileConnections)

        updateProfilesFragment.updateDataBetweenPager(model, "connect")

    }


    /**
     * decline Request
     */
    private fun declineRequest(model: ProfileDTO) {

        if (AppAndroidUtils.isNetWorkAvailable()) {
            // Both the list removal and the refresh happen only when the network check passes.
            // remove deletes the first element equal to the model, and notifyDataSetChanged
            // rebinds the rows so captured positions match the shortened list.
            AppCommonAPI.callRejectConnectionRequestAPI(model.profileId!!)
            itemList.remove(model)
            notifyDataSetChanged()
            updateProfilesFragment.updateDataBetweenPager(model, "decline")
        }
    }

    private fun removeConnection(model: ProfileDTO) {

        if (AppAndroidUtils.isNetWorkAvailable()) {
            // Uses the same reject call as declineRequest. The two differ only in the action
            // string sent to updateDataBetweenPager, "remove" instead of "decline".
            AppCommonAPI.callRejectConnectionRequestAPI(model.profileId!!)
            itemList.remove(model)
            notifyDataSetChanged()
            updateProfilesFragment.updateDataBetweenPager(model, "remove")
        }
    }


    private fun callDeleteConnectRequestAPI(holder: ViewHolderRecentJoin, model: ProfileDTO) {


        // The new connections object replaces the old one and has no toProfileId. Its REMOVED
        // status sends the next bind to the REMOVED block, which shows Connect; the type field is
        // not read there.
        val modelProfileConnections = ProfileConnections()
        modelProfileConnections.type = "OUTGOING"
        modelProfileConnections.status = "REMOVED"

        model.connections = modelProfileConnections

        holder.linearLayoutConnect.visibility = View.VISIBLE
        holder.viewConnect.visibility = View.VISIBLE

        holder.linearLayoutDeleteRequest.visibility = View.GONE
        holder.viewDeleteRequest.visibility = View.GONE

        // profileId is force-unwrapped and throws if it is null. The row and the model have
        // already been switched before this call.
        AppCommonAPI.callRemoveConnectionRequestAPI(model.profileId!!)
        updateProfilesFragment.updateDataBetweenPager(model, "delete_connection_request")

    }

    /**
     * Add Short List
     */
    private fun shortlistProfile(holder: ViewHolderRecentJoin, model: ProfileDTO) {

        // Two separate ProfileShortlist objects are used. The one on the model has shortList true,
        // so a rebind shows Remove Shortlist. The one sent to the API carries only otherProfileId.
        // mActivity is passed to the add call, while the remove call takes only the model.
        holder.linearLayoutRemoveShortList.visibility = View.VISIBLE
        holder.linearLayoutShortList.visibility = View.GONE

        val shortlistModel1 = ProfileShortlist()
        shortlistModel1.shortList = true
        model.shortLists = shortlistModel1

        val shortlistModel = ProfileShortlist()
        shortlistModel.otherProfileId = model.profileId
        AppCommonAPI.callProfileShortListAPI(mActivity, shortlistModel)
        updateProfilesFragment.updateDataBetweenPager(model, "short_list")

    }


    /**
     * Remove Short List
     */
    private fun removeShortlistProfile(holder: ViewHolderRecentJoin, model: ProfileDTO) {

        holder.linearLayoutRemoveShortList.visibility = View.GONE
        holder.linearLayoutShortList.visibility = View.VISIBLE
        // onBindViewHolder shows the Shortlist button when shortList is null or false. The fresh
        // ProfileShortlist therefore gives the same row state on rebind as long as its default
        // flag is one of those values.
        model.shortLists = ProfileShortlist()

        val shortlistModel = ProfileShortlist()
        shortlistModel.otherProfileId = model.profileId

        // Like the add call, only otherProfileId is set on the request object, and the model's
        // shortLists is never sent.
        AppCommonAPI.callProfileRemoveShortListAPI(shortlistModel)
        updateProfilesFragment.updateDataBetweenPager(model, "remove_short_list")
    }
}
