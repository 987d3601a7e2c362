/*
 * Shows a list of ProfileDTO entries as row_user_profile cards and forwards row actions to a
 * RequestsListenerEvent as a type string, the profile and its position. onBindViewHolder rebuilds
 * every view of a reused holder. That covers the text fields, a sharp or blurred photo chosen by
 * the signed-in user's pic flag, and the badges. It also picks one set of connection buttons from
 * connections.status and type, and sets the shortlist toggle. Shortlist taps are handled here by
 * updating the model and calling AppCommonAPI. Only the single-profile addResults notifies the
 * adapter, so after removeItem, the list addResults or clearItems the caller must notify it.
 */
package com.fenlelia.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.fenlelia.R
import com.fenlelia.activity.MainActivity
import com.fenlelia.api.AppCommonAPI
import com.fenlelia.model.ProfileDTO
import com.fenlelia.model.ProfileShortlist
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.ImageUtils

/**
 * The constructor list is kept by reference, not copied, so the caller's list and every mutating
 * method here share the same backing data.
 */
class RequestsAdapter(
        private val mActivity: MainActivity,
        private val itemList: ArrayList<ProfileDTO>,
        private val mListener: RequestsListenerEvent
) : RecyclerView.Adapter<ViewHolderRequests>() {

    override fun getItemCount(): Int {
        return this.itemList.size
    }

    /**
     * Returns that same live list; changes made through it change what the adapter shows once it
     * is notified.
     */
    fun getItemList(): ArrayList<ProfileDTO> {
        return itemList
    }

    fun getItemSize(): Int {
        return this.itemList.size
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 until size, and does not notify
     * RecyclerView.
     */
    fun removeItem(position: Int) {
        this.itemList.removeAt(position)
    }

    /**
     * Appends to the end without checking for duplicates and without notifying.
     */
    fun addResults(result: ArrayList<ProfileDTO>) {
        this.itemList.addAll(result)
    }

    /**
     * contains relies on ProfileDTO equality. When a match exists, whatever element sits at
     * position is replaced, so position must be in range; otherwise the profile is inserted at
     * index 0, shifting the others down by one. Both paths end in a full redraw.
     */
    fun addResults(model: ProfileDTO, position: Int) {
        if (this.itemList.contains(model)) {
            this.itemList[position] = model
        } else {
            this.itemList.add(0, model)
        }
        this.notifyDataSetChanged()
    }

    /**
     * Empties the shared list without notifying.
     */
    fun clearItems() {
        this.itemList.clear()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderRequests {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; passing
        // the parent still applies its layout params.
        val view = LayoutInflater.from(mActivity).inflate(R.layout.row_user_profile, parent, false)
        return ViewHolderRequests(view)
    }

    override fun onBindViewHolder(holder: ViewHolderRequests, position: Int) {
        // Each view set in one branch below is also set in the other branch, since a recycled
        // holder still carries the previous profile's state.
        val model = this.itemList[position]
        holder.textViewName.text = model.displayName
        holder.textViewMaritalStatus.text = model.maritalStatus + ", "
        // An age of 28 shows as 28 Yrs; the marital status text ends with a comma and space so it
        // reads as a prefix to the age.
        holder.textViewAge.text = "" + model.age + " Yrs"

        // The helper result is forced with !!, so a null return throws; an empty result clears the
        // text instead of leaving an older row's value.
        if (AppAndroidUtils.getUserWeight(model.weight)!!.isNotEmpty()) {
            holder.textViewWeight.text = AppAndroidUtils.getUserWeight(model.weight)
        } else {
            holder.textViewWeight.text = ""
        }

        if (AppAndroidUtils.getUserHeight(model.height)!!.isNotEmpty()) {
            holder.textViewHeight.text = AppAndroidUtils.getUserHeight(model.height)
        } else {
            holder.textViewHeight.text = ""
        }

        // With occupation Teacher the line reads Teacher, city, state; with a null or empty
        // occupation it starts at the city.
        if (!model.occupation.isNullOrEmpty()) {
            holder.textViewCastEducationCity.text = model.occupation + ", " + model.currentCity + ", " + model.currentState
        } else {
            holder.textViewCastEducationCity.text = model.currentCity + ", " + model.currentState
        }

        // Only the first entry of photos.large is loaded. With no large photos the drawable and
        // click listener are cleared so the row does not keep another profile's image.
        if (!model.photos?.large.isNullOrEmpty() ) {
            // When user.pic is true the photo is shown sharp and the upload prompt hidden.
            // Otherwise it is blurred behind the prompt. pic!! throws if null.
            if (mActivity.user.pic!!) {
                holder.llUploadPhoto.visibility = View.GONE
                ImageUtils.setUrlToNormalImageView(mActivity, model.photos?.large!![0].path,
                        holder.imageViewProfileIcon, holder.progressBar)
            } else {
                holder.llUploadPhoto.visibility = View.VISIBLE
                ImageUtils.setUrlToWithBlurNormalImageView(mActivity, model.photos?.large!![0].path,
                        holder.imageViewProfileIcon, holder.progressBar)
            }

            // The upload_photo listener is set whether or not the prompt is visible.
            holder.llUploadPhoto.setOnClickListener { mListener.onclickListener("upload_photo", model, position) }
        } else {
            holder.llUploadPhoto.visibility = View.GONE
            holder.llUploadPhoto.setOnClickListener(null)
            holder.imageViewProfileIcon.setImageDrawable(null)
        }


        // paid is forced with !!, so a null value throws, whereas verified and mobileVerified
        // below treat null as hidden.
        if (model.paid!!) {
            holder.imageViewPremium.visibility = View.VISIBLE
        } else {
            holder.imageViewPremium.visibility = View.GONE
        }

        if (model.verified != null) {
            if (model.verified!!) {
                holder.imageViewVerified.visibility = View.VISIBLE
            } else {
                holder.imageViewVerified.visibility = View.GONE
            }
        } else {
            holder.imageViewVerified.visibility = View.GONE
        }

        if (model.mobileVerified != null) {
            if (model.mobileVerified!!) {
                holder.imageViewMobileVerified.visibility = View.VISIBLE
            } else {
                holder.imageViewMobileVerified.visibility = View.GONE
            }
        } else {
            holder.imageViewMobileVerified.visibility = View.GONE
        }

        // Each badge tap builds a new popup anchored on the badge with the overlap style; no item
        // click listener is set, so the menu only displays its entries.
        holder.imageViewVerified.setOnClickListener {
            val wrapper = ContextThemeWrapper(mActivity, R.style.PopupMenuOverlapAnchor)
            val popupSendCon = PopupMenu(wrapper, holder.imageViewVerified)
            popupSendCon.inflate(R.menu.menu_document_verified)
            popupSendCon.show()
        }

        holder.imageViewMobileVerified.setOnClickListener {
            val wrapper = ContextThemeWrapper(mActivity, R.style.PopupMenuOverlapAnchor)
            val popupSendCon = PopupMenu(wrapper, holder.imageViewMobileVerified)
            popupSendCon.inflate(R.menu.menu_mobile_verified)
            popupSendCon.show()
        }


        // Holders are reused, so these are reset first. When connections is null or no status
        // matches, all action buttons stay hidden.
        holder.linearLayoutConnect.visibility = View.GONE
        holder.linearLayoutDeleteRequest.visibility = View.GONE
        holder.linearLayoutRemoveConnection.visibility = View.GONE
        holder.linearLayoutAcceptRequest.visibility = View.GONE
        holder.linearLayoutDeclineRequest.visibility = View.GONE
        holder.viewConnect.visibility = View.GONE
        holder.viewDeleteRequest.visibility = View.GONE
        holder.viewRemoveConnection.visibility = View.GONE
        holder.viewAcceptRequest.visibility = View.GONE
        holder.viewDeclineRequest.visibility = View.GONE

        // The five checks below run in order and each overwrites all ten button and divider
        // visibilities. SENT with INCOMING shows accept and decline, and ACCEPTED shows remove
        // connection. SENT with OUTGOING shows delete request, and a null or REMOVED status shows
        // connect. equals on a null status returns false, so a null status only matches the fourth
        // check.
        if (model.connections != null) {
            if (model.connections?.status.equals("SENT") &&
                    model.connections?.type.equals("INCOMING")) {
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
            if (model.connections?.status.equals("ACCEPTED")) {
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

            if (model.connections?.status.equals("SENT") &&
                    model.connections?.type.equals("OUTGOING")) {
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

            // The elvis with null leaves the value unchanged, so this is a plain comparison
            // against REMOVED.
            if ((model.connections?.status ?: null) == "REMOVED") {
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

        // A missing shortLists object or a null shortList flag is treated as not shortlisted,
        // which shows the add button.
        if (model.shortLists != null && model.shortLists!!.shortList != null) {
            if (model.shortLists!!.shortList!!) {
                holder.linearLayoutRemoveShortList.visibility = View.VISIBLE
                holder.linearLayoutShortList.visibility = View.GONE
            } else {
                holder.linearLayoutRemoveShortList.visibility = View.GONE
                holder.linearLayoutShortList.visibility = View.VISIBLE
            }
        } else {
            holder.linearLayoutRemoveShortList.visibility = View.GONE
            holder.linearLayoutShortList.visibility = View.VISIBLE
        }


        // Taps are dropped silently when isNetWorkAvailable is false. Each lambda captures the
        // model and the position from this bind.
        holder.relativeLayoutTop.setOnClickListener {
            if (AppAndroidUtils.isNetWorkAvailable()) {
                mListener.onclickListener("top_card", model, position)
            }
        }

        // Accept is reported with type ACCEPTED and decline with type decline, so the listener
        // must compare against these exact strings.
        holder.linearLayoutAcceptRequest.setOnClickListener {
            if (AppAndroidUtils.isNetWorkAvailable()) {
                mListener.onclickListener("ACCEPTED", model, position)
            }
        }

        holder.linearLayoutDeclineRequest.setOnClickListener {
            if (AppAndroidUtils.isNetWorkAvailable()) {
                mListener.onclickListener("decline", model, position)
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

        holder.linearLayoutChat.setOnClickListener {
            if (AppAndroidUtils.isNetWorkAvailable()) {
                mListener.onclickListener("chat", model, position)
            }
        }
    }

    /**
     * Flips the toggle and sets model.shortLists with shortList true before the request, so a
     * rebind keeps the new state without waiting for the server. The request carries only
     * otherProfileId in a separate ProfileShortlist, and its outcome is not checked here.
     */
    private fun shortlistProfile(holder: ViewHolderRequests,
                                 model: ProfileDTO) {
        holder.linearLayoutRemoveShortList.visibility = View.VISIBLE
        holder.linearLayoutShortList.visibility = View.GONE

        val profileShortlist = ProfileShortlist()
        profileShortlist.shortList = true
        model.shortLists = profileShortlist
        val profileShortlistNew = ProfileShortlist()
        profileShortlistNew.otherProfileId = model.profileId
        AppCommonAPI.callProfileShortListAPI(mActivity, profileShortlistNew)
    }

    /**
     * Mirror of shortlistProfile. The buttons flip back and model.shortLists becomes a new
     * ProfileShortlist, dropping the true flag, before the removal request is sent with just
     * otherProfileId.
     */
    private fun removeShortlistProfile(holder: ViewHolderRequests,
                                       model: ProfileDTO) {
        holder.linearLayoutRemoveShortList.visibility = View.GONE
        holder.linearLayoutShortList.visibility = View.VISIBLE

        model.shortLists = ProfileShortlist()
        val profileShortlistNew = ProfileShortlist()
        profileShortlistNew.otherProfileId = model.profileId
        AppCommonAPI.callProfileRemoveShortListAPI(profileShortlistNew)
    }

}
