package com.fenlelia.adapter

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.PopupMenu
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
 *
 *
 * RecyclerView adapter for matched profiles
 */
class MatchesAdapter(
    private val mActivity: MainActivity,
    val itemList: ArrayList<ProfileDTO>,
    private val mListener: MatchesListenerEvent,
    private val updateProfilesFragment: UpdateProfilesFragment
) : androidx.recyclerview.widget.RecyclerView.Adapter<ViewHolderMatches>() {

    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * This mirrors getItemCount.
     */
    val itemSize: Int
        get() = itemList.size

    // pass position to delete
    fun removeItem(position: Int) {
        // An out-of-range position is printed and ignored. No notify is sent, so the caller must
        // refresh the view.
        try {
            itemList.removeAt(position)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * This does not notify the adapter, so the caller must refresh the view after adding.
     */
    fun addResults(result: ArrayList<ProfileDTO>) {
        itemList.addAll(result)
    }

    /**
     * A profile already in the list, by equality, is replaced where it stands. A new one is
     * inserted at the top. For example, with [A, B], adding C gives [C, A, B], and adding an equal
     * B gives [A, B] with the new B.
     */
    fun addResults(model: ProfileDTO) {
        if (itemList.contains(model)) {
            val index = itemList.indexOf(model)
            itemList[index] = model
        } else {
            itemList.add(0, model)
        }
        notifyDataSetChanged()
    }

    /**
     * This empties the list and redraws at once, unlike addResults with a list.
     */
    fun clearItems() {
        itemList.clear()
        notifyDataSetChanged()
    }

    // Called when RecyclerView needs a new ViewHolder of the given type to represent an item
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderMatches {

        val v = LayoutInflater.from(mActivity).inflate(R.layout.row_user_profile, parent, false)
        return ViewHolderMatches(v)
    }

    //Called by RecyclerView to display the data at the specified position.
    override fun onBindViewHolder(holder: ViewHolderMatches, position: Int) {
        val model = itemList[position]
        var length = 0
        holder.textViewName.text =
            model.displayName
        holder.textViewMaritalStatus.text =
            "" +   model.maritalStatus +", "
        holder.textViewAge.text =
            "" + model.age + " Yrs"

        // getUserWeight must not return null here. The text is set only when the result is
        // non-empty, and cleared otherwise.
        length = AppAndroidUtils.getUserWeight(model.weight)!!.length
        if (length > 0)
            holder.textViewWeight.setText(AppAndroidUtils.getUserWeight(model.weight))
        else
            holder.textViewWeight.setText("")
        // Same rule as weight: the result must not be null, and the text is set only when it is
        // non-empty.
        length = AppAndroidUtils.getUserHeight(model.height)!!.length
        if (length > 0)
            holder.textViewHeight.setText(AppAndroidUtils.getUserHeight(model.height))
        else
            holder.textViewHeight.setText("")

        val str = model.occupation
        var spString = ""

        // Occupation is prefixed only when it is non-null and non-empty. For example, "Engineer,
        // Pune, Maharashtra" or just "Pune, Maharashtra".
        if (str != null && !str.isEmpty()) {
            spString = "" + model.occupation + ", " + model.currentCity + ", " + model.currentState
        } else{
            spString = "" + model.currentCity + ", " + model.currentState
        }
        holder.textViewCastEducationCity.text =
            spString


        // Only the first large photo is shown, and only when the list is non-empty. The
        // upload-photo click handler is also attached only in that case.
        if (model.photos?.large != null && !model.photos!!.large!!.isEmpty()) {

            // The viewing user's own pic flag decides the image. If it is true, the photo is shown
            // clear and the upload prompt is hidden. Otherwise it is shown blurred with the prompt
            // visible. The flag must not be null.
            if (mActivity.user.pic!!) {

                holder.llUploadPhoto.setVisibility(View.GONE)

                ImageUtils.setUrlToNormalImageView(
                    mActivity, model.photos!!.large!!
                        .get(0).path, holder.imageViewProfileIcon, holder.progressBar
                )
            } else {
                holder.llUploadPhoto.setVisibility(View.VISIBLE)
                ImageUtils.setUrlToWithBlurNormalImageView(
                    mActivity, model.photos!!.large!!
                        .get(0).path, holder.imageViewProfileIcon, holder.progressBar
                )
            }

            holder.llUploadPhoto
                .setOnClickListener {
                    mListener
                        .onclickListener("upload_photo", model, position)
                }
        } else {
            holder.imageViewProfileIcon.setImageDrawable(null)
            holder.llUploadPhoto.setVisibility(View.GONE)
            holder.llUploadPhoto.setOnClickListener(null)
        }

        // The paid flag must be non-null, or binding throws.
        if (model.paid!!) {
            holder.imageViewPremium.setVisibility(View.VISIBLE)
        } else {
            holder.imageViewPremium.setVisibility(View.GONE)
        }

        // A null verified flag is treated as not verified.
        if (model.verified != null) {
            if (model.verified!!) {
                holder.imageViewVerified.setVisibility(View.VISIBLE)
            } else {
                holder.imageViewVerified.setVisibility(View.GONE)
            }
        } else {
            holder.imageViewVerified.setVisibility(View.GONE)
        }

        // A null mobileVerified flag is treated as not verified.
        if (model.mobileVerified != null) {
            if (model.mobileVerified!!) {
                holder.imageViewMobileVerified.setVisibility(View.VISIBLE)
            } else {
                holder.imageViewMobileVerified.setVisibility(View.GONE)
            }
        } else {
            holder.imageViewMobileVerified.setVisibility(View.GONE)
        }


        holder.imageViewVerified
            .setOnClickListener(View.OnClickListener { v ->
                val wrapper = ContextThemeWrapper(mActivity, R.style.PopupMenuOverlapAnchor)

                val popup = PopupMenu(wrapper, holder.imageViewVerified)
                popup.inflate(R.menu.menu_document_verified)
                popup.show()
            })

        holder.imageViewMobileVerified
            .setOnClickListener(View.OnClickListener { v ->
                val wrapper = ContextThemeWrapper(mActivity, R.style.PopupMenuOverlapAnchor)

                val popup = PopupMenu(wrapper, holder.imageViewMobileVerified)
                popup.inflate(R.menu.menu_mobile_verified)
                popup.show()
            })


        // These reset all connection buttons before the status checks. If connections is null,
        // all stay hidden.
        holder.linearLayoutConnect.setVisibility(View.GONE)
        holder.linearLayoutDeleteRequest.setVisibility(View.GONE)
        holder.linearLayoutRemoveConnection.setVisibility(View.GONE)
        holder.linearLayoutAcceptRequest.setVisibility(View.GONE)
        holder.linearLayoutDeclineRequest.setVisibility(View.GONE)

        holder.viewConnect.setVisibility(View.GONE)
        holder.viewDeleteRequest.setVisibility(View.GONE)
        holder.viewRemoveConnection.setVisibility(View.GONE)
        holder.viewAcceptRequest.setVisibility(View.GONE)
        holder.viewDeclineRequest.setVisibility(View.GONE)
        // The blocks below run in order, so a later matching status overrides an earlier one. SENT
        // plus INCOMING shows Accept and Decline. ACCEPTED shows Remove Connection. SENT plus
        // OUTGOING shows Delete Request. A null status or REMOVED shows Connect.
        if (model.connections != null) {
            if (model.connections!!.status == "SENT") {
                if (model.connections!!.type == "INCOMING") {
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
        }
        if (model.connections != null) {
            if (model.connections!!.status == "ACCEPTED") {
                //SHOW REMOVE CONNECTION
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
            if (model.connections!!.status == "SENT") {
                if (model.connections!!.type == "OUTGOING") {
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
        }
        if (model.connections != null) {
            if (model.connections!!.status == null) {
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
            if (model.connections!!.status == "REMOVED") {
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


        if (model.shortLists != null) {
            if (model.shortLists!!.shortList != null) {
                if (model.shortLists!!.shortList!!) {
                    holder.linearLayoutRemoveShortList.setVisibility(View.VISIBLE)
                    holder.linearLayoutShortList.setVisibility(View.GONE)
                } else {
                    holder.linearLayoutRemoveShortList.setVisibility(View.GONE)
                    holder.linearLayoutShortList.setVisibility(View.VISIBLE)
                }
            } else {
                holder.linearLayoutRemoveShortList.setVisibility(View.GONE)
                holder.linearLayoutShortList.setVisibility(View.VISIBLE)
            }
        } else {
            holder.linearLayoutRemoveShortList.setVisibility(View.GONE)
            holder.linearLayoutShortList.setVisibility(View.VISIBLE)
        }

        // The strings "top_card", "chat" and "upload_photo" are the action keys the listener acts
        // on, along with the position bound here.
        holder.relativeLayoutTop.setOnClickListener {
            mListener.onclickListener(
                "top_card", model, position
            )
        }
        // All row actions require a network. Without one, the tap is silently ignored.
        holder.linearLayoutConnect.setOnClickListener {
            if (AppAndroidUtils.isNetWorkAvailable()) {

                callSentConnectRequestAPI(holder, model)
            }
        }
        holder.linearLayoutDeleteRequest.setOnClickListener {
            if (AppAndroidUtils.isNetWorkAvailable()) {
                showConfirmDialogFroCancelRequest(holder, model)
            }
        }
        holder.linearLayoutShortList.setOnClickListener {
            if (AppAndroidUtils.isNetWorkAvailable()) {
                shortlistProfile(holder, model)
            }
        }
        holder.linearLayoutRemoveShortList.setOnClickListener {
            if (AppAndroidUtils.isNetWorkAvailable()) {
                removeShortlistProfile(holder, model)
            }
        }

        // Accepting needs no confirmation, unlike declining.
        holder.linearLayoutAcceptRequest.setOnClickListener {
            if (AppAndroidUtils.isNetWorkAvailable()) {
                connectionRequestAccept(
                    model,
                    holder
                )
            }
        }
        holder.linearLayoutDeclineRequest.setOnClickListener {
            if (AppAndroidUtils.isNetWorkAvailable()) {
                showConfirmDialogDeclineRequest(
                    model
                )
            }
        }
        holder.linearLayoutRemoveConnection.setOnClickListener {
            if (AppAndroidUtils.isNetWorkAvailable()) {
                showConfirmDialogRemoveConnection(
                    model
                )

            }
        }

        holder.linearLayoutChat.setOnClickListener {
            if (AppAndroidUtils.isNetWorkAvailable()) {
                mListener.onclickListener(
                    "chat", model, position
                )
            }
        }
    }

    /**
     * All three confirm dialogs reuse the same are-you-sure layout, where text_view_delete is the
     * confirming button. The dialog is dismissed before the action runs.
     */
    private fun showConfirmDialogRemoveConnection(model: ProfileDTO) {
        val dialog = Dialog(mActivity, R.style.MyAppDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_are_you_sure)
        val textViewNo = dialog.findViewById<TextView>(R.id.text_view_cancel)!!
        val textViewYes = dialog.findViewById<TextView>(R.id.text_view_delete)!!

        val textViewTitle = dialog.findViewById<TextView>(R.id.textViewTitle)!!
        val msg = dialog.findViewById<TextView>(R.id.message)!!

        textViewTitle.text = mActivity.getString(R.string.hint_remove_connection)
        msg.text = mActivity.getString(R.string.hint_do_you_want_remove_connection)

        textViewNo.setOnClickListener{
            dialog.dismiss()
        }


        textViewYes.setOnClickListener {
            dialog.dismiss()
            removeConnection(
                model!!
            )
        }
        dialog.show()
    }


    private fun showConfirmDialogDeclineRequest(model: ProfileDTO) {
        val dialog = Dialog(mActivity, R.style.MyAppDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_are_you_sure)
        val textViewNo = dialog.findViewById<TextView>(R.id.text_view_cancel)!!
        val textViewYes = dialog.findViewById<TextView>(R.id.text_view_delete)!!

        val textViewTitle = dialog.findViewById<TextView>(R.id.textViewTitle)!!
        val msg = dialog.findViewById<TextView>(R.id.message)!!

        textViewTitle.text = mActivity.getString(R.string.hint_decline_request)
        msg.text = mActivity.getString(R.string.hint_do_you_want_decline_connection)

        textViewNo.setOnClickListener {
            dialog.dismiss()
        }

        textViewYes.setOnClickListener {
            dialog.dismiss()
            declineRequest(model)
        }
        dialog.show()

    }


    /**
     * The holder is passed through so the same row's buttons are flipped after confirmation.
     */
    private fun showConfirmDialogFroCancelRequest(holder: ViewHolderMatches, model: ProfileDTO) {
        val dialog = Dialog(mActivity, R.style.MyAppDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_are_you_sure)
        val textViewNo = dialog.findViewById<TextView>(R.id.text_view_cancel)!!
        val textViewYes = dialog.findViewById<TextView>(R.id.text_view_delete)!!

        val textViewTitle = dialog.findViewById<TextView>(R.id.textViewTitle)!!
        val msg = dialog.findViewById<TextView>(R.id.message)!!

        textViewTitle.text = mActivity.getString(R.string.hint_cancel_request)
        msg.text = mActivity
            .getString(R.string.hint_do_you_really_want_to_cancel_request)

        textViewNo.setOnClickListener {
            dialog.dismiss()
        }

        textViewYes.setOnClickListener {
            dialog.dismiss()
            callDeleteConnectRequestAPI(holder, model)
        }
        dialog.show()
    }


    /**
     *
     * Sent connect request api call
     *
     * @param holder
     * @param model
     */
    private fun callSentConnectRequestAPI(holder: ViewHolderMatches, model: ProfileDTO) {
        // Optimistic update: the row's buttons and the model's connection state change before the
        // request is sent, and nothing here waits for or checks its result.
        holder.linearLayoutConnect.setVisibility(View.GONE)
        holder.linearLayoutDeleteRequest.setVisibility(View.VISIBLE)

        holder.viewDeleteRequest.setVisibility(View.VISIBLE)
        holder.viewConnect.setVisibility(View.GONE)

        // mark the request as sent locally
        val profileConnections = ProfileConnections()
        profileConnections.type = "OUTGOING"
        profileConnections.status = "SENT"
        profileConnections.toProfileId = model.profileId
        model.connections = profileConnections
        AppCommonAPI.callSentConnectionRequestAPI(profileConnections)

        // The "connect" tag tells the other pager pages to apply the same change to their copy of
        // this profile.
        updateProfilesFragment
            .updateDataBetweenPager(model, "connect")
    }

    /**
     *
     * Delete connect request api call
     *
     * @param holder
     * @param model
     */
    private fun callDeleteConnectRequestAPI(
        holder: ViewHolderMatches,
        model: ProfileDTO
    ) {
        // Setting status to REMOVED makes the next bind show Connect again. Unlike a sent request,
        // no toProfileId is set here.
        val profileConnections = ProfileConnections()
        profileConnections.type = "OUTGOING"
        profileConnections.status = "REMOVED"
        model.connections = profileConnections
        holder.linearLayoutConnect.setVisibility(View.VISIBLE)
        holder.linearLayoutDeleteRequest.setVisibility(View.GONE)

        holder.viewConnect.setVisibility(View.VISIBLE)
        holder.viewDeleteRequest.setVisibility(View.GONE)
        AppCommonAPI.callRemoveConnectionRequestAPI(model.profileId!!)
        updateProfilesFragment
            .updateDataBetweenPager(
                model,
                "delete_connection_request"
            )
    }


    /**
     *
     * Request accept api call
     *
     * @param model
     * @param holder
     */
    private fun connectionRequestAccept(
        model: ProfileDTO,
        holder: ViewHolderMatches
    ) {

        // If connections is null, no status is recorded, but the accept call and the button
        // changes below still happen.
        model!!.connections?.status = "ACCEPTED"

        // Throws if profileId is null.
        AppCommonAPI.callAcceptConnectionRequestAPI(model.profileId!!)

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

        updateProfilesFragment
            .updateDataBetweenPager(model, "ACCEPTED")
    }

    /*
     * Request decline api call
     *
     * @param model
     */
    private fun declineRequest(model: ProfileDTO) {
        // Connectivity is checked again because the confirm dialog may have stayed open for a
        // while. Without a network, confirming does nothing.
        if (AppAndroidUtils.isNetWorkAvailable()) {
            AppCommonAPI
                .callRejectConnectionRequestAPI(model.profileId!!)
            // Removal matches by ProfileDTO equality. The whole list is then redrawn because the
            // row's position is not known here.
            itemList.remove(model)
            notifyDataSetChanged()
            updateProfilesFragment
                .updateDataBetweenPager(model, "decline")
        }
    }

    /*
     * Remove connection delete
     *
     * @param profileDTO
     */
    private fun removeConnection(profileDTO: ProfileDTO) {
        if (AppAndroidUtils.isNetWorkAvailable()) {
            // Removing an accepted connection uses the same reject call as declining a request.
            // Only the tag passed to the pager differs.
            AppCommonAPI
                .callRejectConnectionRequestAPI(profileDTO.profileId!!)
            itemList.remove(profileDTO)
            notifyDataSetChanged()
            updateProfilesFragment
                .updateDataBetweenPager(profileDTO, "remove")
        }
    }

    /*
     * Profile Shortlist API
     */
    private fun shortlistProfile(
        holder: ViewHolderMatches,
        model: ProfileDTO
    ) {
        holder.linearLayoutRemoveShortList.setVisibility(View.VISIBLE)
        holder.linearLayoutShortList.setVisibility(View.GONE)

        // Two objects are used. This one, with shortList set to true, is stored on the model for
        // binding. The one sent to the server carries only otherProfileId.
        val profileShortListModel = ProfileShortlist()
        profileShortListModel.shortList = true
        model.shortLists = profileShortListModel
        //Shortlist

        val profileShortlist = ProfileShortlist()
        profileShortlist.otherProfileId = model.profileId
        AppCommonAPI.callProfileShortListAPI(
            mActivity as Context,
            profileShortlist
        )

        updateProfilesFragment
            .updateDataBetweenPager(model, "short_list")

    }

    /*
     * Remove Shortlist Profile API
     */
    private fun removeShortlistProfile(
        holder: ViewHolderMatches,
        model: ProfileDTO
    ) {
        holder.linearLayoutRemoveShortList.setVisibility(View.GONE)
        holder.linearLayoutShortList.setVisibility(View.VISIBLE)
        // A fresh ProfileShortlist replaces the old one. Binding shows the Shortlist button when
        // shortList is null or false.
        model.shortLists = ProfileShortlist()
        val profileShortListModel = ProfileShortlist()

        profileShortListModel.otherProfileId = model.profileId
        AppCommonAPI.callProfileRemoveShortListAPI(profileShortListModel)
        updateProfilesFragment
            .updateDataBetweenPager(model, "remove_short_list")
    }
}
