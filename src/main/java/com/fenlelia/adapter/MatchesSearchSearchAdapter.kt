package com.fenlelia.adapter

import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView

import com.fenlelia.R
import com.fenlelia.activity.MatchesSearchActivity
import com.fenlelia.api.AppCommonAPI
import com.fenlelia.model.ProfileConnections
import com.fenlelia.model.ProfileDTO
import com.fenlelia.model.ProfileShortlist
import com.fenlelia.util.AppAndroidUtils.getUserHeight
import com.fenlelia.util.AppAndroidUtils.getUserWeight
import com.fenlelia.util.AppAndroidUtils.isNetWorkAvailable
import com.fenlelia.util.ImageUtils
import com.fenlelia.view.TextView

/**
 * itemList is the caller's list, and every add, remove and clear here changes that same object.
 */
class MatchesSearchSearchAdapter constructor(private val mActivity: MatchesSearchActivity, val itemList: ArrayList<ProfileDTO>, private val mListener: MatchesSearchListenerEvent) : RecyclerView.Adapter<ViewHolderMatchesSearch>() {

    /**
     * Always returns the same value as getItemCount.
     */
    val itemSize: Int
        get() = itemList.size

    override fun getItemCount() =itemList.size

    /**
     * An out-of-range position is caught and printed, leaving the list unchanged. No change is
     * notified, so the caller has to refresh the view.
     */
    fun removeItem(position: Int) {
        try {
            itemList.removeAt(position)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The results are appended without notifying, so the caller must refresh the adapter.
     */
    fun addResults(result: ArrayList<ProfileDTO>) {
        itemList.addAll(result)
    }

    fun addResults(model: ProfileDTO) {
        // contains() and indexOf() rely on ProfileDTO equality. A matching item is replaced where
        // it sits, and a new one is inserted at the top, position 0.
        if (itemList.contains(model)) {
            itemList[itemList.indexOf(model)] = model
        } else {
            itemList.add(0, model)
        }
        notifyDataSetChanged()
    }

    fun clearItems() {
        itemList.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderMatchesSearch {
        val itemView = LayoutInflater.from(mActivity).inflate(R.layout.row_user_profile, parent, false)
        return ViewHolderMatchesSearch(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolderMatchesSearch, position: Int) {
        val profileDTO = itemList[position]

        holder.textViewName.text = profileDTO.displayName
        // The trailing ", " separates the marital status from the age that follows it.
        holder.textViewMaritalStatus.text = profileDTO.maritalStatus + ", "
        // Builds a label such as age 27 → "27 Yrs".
        holder.textViewAge.text = "" + profileDTO.age + " Yrs"
        // The weight text is set only when the formatter returns a non-empty string, and cleared
        // otherwise. Height below follows the same rule.
        if (getUserWeight(profileDTO.weight).isNotEmpty()) {
            holder.textViewWeight.text = getUserWeight(profileDTO.weight)
        } else {
            holder.textViewWeight.text = ""
        }
        if (getUserHeight(profileDTO.height).isNotEmpty()) {
            holder.textViewHeight.text = getUserHeight(profileDTO.height)
        } else {
            holder.textViewHeight.text = ""
        }

        if (profileDTO.occupation != null && profileDTO.occupation!!.isNotEmpty()) {
            // Builds a label such as "Engineer, Pune, Maharashtra". The occupation is left out
            // when it is null or empty.
            holder.textViewCastEducationCity.text = profileDTO.occupation + ", " + profileDTO.currentCity + ", " + profileDTO.currentState
        } else {
            holder.textViewCastEducationCity.text = profileDTO.currentCity + ", " + profileDTO.currentState
        }

        // Only the first large photo is shown. The non-empty check guards index 0.
        if (profileDTO.photos?.large != null && profileDTO.photos?.large!!.isNotEmpty()) {
            // Photos are shown clearly only when the current user has a picture of their own
            if (mActivity.user.pic!!) {
                holder.llUploadPhoto.visibility = View.GONE
                ImageUtils.setUrlToNormalImageView(mActivity, profileDTO.photos!!.large!![0].path, holder.imageViewProfileIcon, holder.progressBar)
            } else {
                holder.llUploadPhoto.visibility = View.VISIBLE
                ImageUtils.setUrlToWithBlurNormalImageView(mActivity, profileDTO.photos!!.large!![0].path, holder.imageViewProfileIcon, holder.progressBar)
            }
            // The upload listener is attached only when the profile has a photo, and it reports
            // "upload_photo".
            holder.llUploadPhoto.setOnClickListener {
                mListener.onclickListener("upload_photo", profileDTO, position)
            }
        } else {
            holder.llUploadPhoto.visibility = View.GONE
            holder.llUploadPhoto.setOnClickListener(null)
            holder.imageViewProfileIcon.setImageDrawable(null)
        }



        // paid must be non-null for every item, or the !! throws while binding.
        if (profileDTO.paid!!) {
            holder.imageViewPremium.visibility = View.VISIBLE
        } else {
            holder.imageViewPremium.visibility = View.GONE
        }
        if (profileDTO.verified != null) {
            if (profileDTO.verified!!) {
                holder.imageViewVerified.visibility = View.VISIBLE
            } else {
                holder.imageViewVerified.visibility = View.GONE
            }
        } else {
            holder.imageViewVerified.visibility = View.GONE
        }
        if (profileDTO.mobileVerified != null) {
            if (profileDTO.mobileVerified!!) {
                holder.imageViewMobileVerified.visibility = View.VISIBLE
            } else {
                holder.imageViewMobileVerified.visibility = View.GONE
            }
        } else {
            holder.imageViewMobileVerified.visibility = View.GONE
        }

        holder.imageViewVerified.setOnClickListener {
            val wrapper = ContextThemeWrapper(mActivity, R.style.PopupMenuOverlapAnchor)
            val menu = PopupMenu(wrapper, holder.imageViewVerified)
            menu.inflate(R.menu.menu_document_verified)
            menu.show()
        }
        holder.imageViewMobileVerified.setOnClickListener {
            val wrapper = ContextThemeWrapper(mActivity, R.style.PopupMenuOverlapAnchor)
            val menu = PopupMenu(wrapper, holder.imageViewMobileVerified)
            menu.inflate(R.menu.menu_mobile_verified)
            menu.show()
        }
        // Every button starts hidden, so a recycled row does not keep one from an earlier item.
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
        // The five status blocks run in order and each sets the full button set. Statuses are
        // distinct strings, so at most one block applies. A non-null connection with a null status
        // shows Connect, while a null connection leaves every button hidden.
        if (profileDTO.connections != null) {
            if (profileDTO.connections?.status == "SENT") {
                if (profileDTO.connections?.type == "INCOMING") {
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
        }
        if (profileDTO.connections != null) {
            if (profileDTO.connections?.status == "ACCEPTED") {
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
        if (profileDTO.connections != null) {
            if (profileDTO.connections?.status == "SENT") {
                if (profileDTO.connections?.type == "OUTGOING") {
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
        }
        if (profileDTO.connections != null) {
            if (profileDTO.connections?.status == null) {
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
        if (profileDTO.connections != null) {
            if (profileDTO.connections?.status == "REMOVED") {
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
        // Remove Shortlist shows only for an explicit true flag. A missing shortlist or a null
        // flag shows the Shortlist button.
        if (profileDTO.shortLists != null) {
            if (profileDTO.shortLists?.shortList != null) {
                if (profileDTO.shortLists?.shortList!!) {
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
        } else {
            holder.linearLayoutRemoveShortList.visibility = View.GONE
            holder.linearLayoutShortList.visibility = View.VISIBLE
        }

        // A tap on the card top reports "top_card" with the position captured at bind time.
        holder.relativeLayoutTop.setOnClickListener { mListener.onclickListener("top_card", profileDTO, position) }

        // Each action below does nothing when no network is available, and shows no message here.
        holder.linearLayoutConnect.setOnClickListener {
            if (isNetWorkAvailable())
                callSentConnectRequestAPI(holder, profileDTO)
        }
        holder.linearLayoutDeleteRequest.setOnClickListener {
            if (isNetWorkAvailable())
                showConfirmDialogFroCancelRequest(holder, profileDTO)
        }

        holder.linearLayoutShortList.setOnClickListener {
            if (isNetWorkAvailable())
                shortlistProfile(holder, profileDTO)
        }
        holder.linearLayoutRemoveShortList.setOnClickListener {
            if (isNetWorkAvailable())
                removeShortlistProfile(holder, profileDTO)
        }
        holder.linearLayoutAcceptRequest.setOnClickListener {
            if (isNetWorkAvailable()) {
                connectionRequestAccept(profileDTO,holder)
            }
        }
        holder.linearLayoutDeclineRequest.setOnClickListener {
            if (isNetWorkAvailable()) {
                showConfirmDialogDeclineRequest(profileDTO)
            }
        }
        holder.linearLayoutRemoveConnection.setOnClickListener {
            if (isNetWorkAvailable()) {
                showConfirmDialogRemoveConnection(profileDTO)
            }
        }
        holder.linearLayoutChat.setOnClickListener {
            if (isNetWorkAvailable()) {
                mListener.onclickListener("chat",profileDTO,position)
            }
        }
    }

    /**
     * The three confirm dialogs share dialog_are_you_sure. That layout must hold these ids as
     * com.fenlelia.view.TextView, or the casts throw.
     */
    private fun showConfirmDialogRemoveConnection(profileDTO: ProfileDTO) {
        val dialog = Dialog(mActivity, R.style.MyAppDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_are_you_sure)
        val textViewCancel = dialog.findViewById(R.id.textViewCancel) as TextView
        val textViewOK = dialog.findViewById(R.id.textViewOK) as TextView
        val textViewTitle = dialog.findViewById(R.id.textViewTitle) as TextView
        val textViewMessage = dialog.findViewById(R.id.textViewMessage) as TextView
        textViewTitle.text = mActivity.getString(R.string.hint_remove_connection)
        textViewMessage.text = mActivity.getString(R.string.hint_do_you_want_remove_connection)
        textViewCancel.setOnClickListener { dialog.dismiss() }
        textViewOK.setOnClickListener {
            // The dialog is dismissed before the action runs, so the row can be removed while the
            // dialog is already closed.
            dialog.dismiss()
            removeConnection(profileDTO)
        }
        dialog.show()
    }

    private fun showConfirmDialogDeclineRequest(profileDTO: ProfileDTO) {
        val dialog = Dialog(mActivity, R.style.MyAppDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_are_you_sure)
        val textViewCancel = dialog.findViewById(R.id.textViewCancel) as TextView
        val textViewOK = dialog.findViewById(R.id.textViewOK) as TextView
        val textViewTitle = dialog.findViewById(R.id.textViewTitle) as TextView
        val textViewMessage = dialog.findViewById(R.id.textViewMessage) as TextView
        textViewTitle.text = mActivity.getString(R.string.hint_decline_request)
        textViewMessage.text = mActivity.getString(R.string.hint_do_you_want_decline_connection)
        textViewCancel.setOnClickListener { dialog.dismiss() }
        textViewOK.setOnClickListener {
            dialog.dismiss()
            declineRequest(profileDTO)
        }
        dialog.show()
    }

    private fun showConfirmDialogFroCancelRequest(holder: ViewHolderMatchesSearch, profileDTO: ProfileDTO) {
        val dialog = Dialog(mActivity, R.style.MyAppDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_are_you_sure)
        val textViewCancel = dialog.findViewById(R.id.textViewCancel) as TextView
        val textViewOK = dialog.findViewById(R.id.textViewOK) as TextView
        val textViewTitle = dialog.findViewById(R.id.textViewTitle) as TextView
        val textViewMessage = dialog.findViewById(R.id.textViewMessage) as TextView
        textViewTitle.text = mActivity.getString(R.string.hint_cancel_request)
        textViewMessage.text = mActivity.getString(R.string.hint_do_you_really_want_to_cancel_request)
        textViewCancel.setOnClickListener { dialog.dismiss() }
        textViewOK.setOnClickListener {
            dialog.dismiss()
            callDeleteConnectRequestAPI(holder, profileDTO)
        }
        dialog.show()
    }

    /**
     * Buttons are switched at once to Delete Request, before the request is made.
     */
    private fun callSentConnectRequestAPI(holder: ViewHolderMatchesSearch, profileDTO: ProfileDTO) {
        holder.linearLayoutConnect.visibility = View.GONE
        holder.linearLayoutDeleteRequest.visibility = View.VISIBLE
        holder.viewDeleteRequest.visibility = View.VISIBLE
        holder.viewConnect.visibility = View.GONE
        val profileConnections = ProfileConnections()
        profileConnections.type = "OUTGOING"
        profileConnections.status = "SENT"
        // The connection targets this row's profileId.
        profileConnections.toProfileId = profileDTO.profileId
        // The row model is updated before the request is sent, so a later rebind takes the
        // SENT/OUTGOING branch and keeps showing Delete Request. The API result is not awaited
        // here.
        profileDTO.connections = profileConnections
        AppCommonAPI.callSentConnectionRequestAPI(profileConnections)
    }

    private fun callDeleteConnectRequestAPI(holder: ViewHolderMatchesSearch, profileDTO: ProfileDTO) {
        val profileConnections = ProfileConnections()
        profileConnections.type = "OUTGOING"
        profileConnections.status = "REMOVED"
        // Status REMOVED makes a rebind take the REMOVED branch and show Connect again. profileId
        // must be non-null, or the !! throws.
        profileDTO.connections = profileConnections
        holder.linearLayoutConnect.visibility = View.VISIBLE
        holder.linearLayoutDeleteRequest.visibility = View.GONE
        holder.viewConnect.visibility = View.VISIBLE
        holder.viewDeleteRequest.visibility = View.GONE
        AppCommonAPI.callRemoveConnectionRequestAPI(profileDTO.profileId!!)
    }

    private fun connectionRequestAccept(profileDTO: ProfileDTO, holder: ViewHolderMatchesSearch) {
        // The Accept button is only shown for a SENT/INCOMING connection, so connections is
        // non-null here. With status set to ACCEPTED, a rebind shows Remove Connection.
        profileDTO.connections?.status = "ACCEPTED"
        AppCommonAPI.callAcceptConnectionRequestAPI(profileDTO.profileId!!)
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

    private fun declineRequest(profileDTO: ProfileDTO) {
        // Network is checked again because the dialog may stay open after the first check.
        // remove() uses ProfileDTO equality and drops the first matching item, then the whole list
        // rebinds.
        if (isNetWorkAvailable()) {
            AppCommonAPI.callRejectConnectionRequestAPI(profileDTO.profileId!!)
            itemList.remove(profileDTO)
            notifyDataSetChanged()
        }
    }

    private fun removeConnection(profileDTO: ProfileDTO) {
        if (isNetWorkAvailable()) {
            // Removing a connection sends the same reject call as declining a request, and also
            // drops the row from the list.
            AppCommonAPI.callRejectConnectionRequestAPI(profileDTO.profileId!!)
            itemList.remove(profileDTO)
            notifyDataSetChanged()
        }
    }

    /**
     * The row flips to Remove Shortlist before the server call.
     */
    private fun shortlistProfile(holder: ViewHolderMatchesSearch, profileDTO: ProfileDTO) {
        holder.linearLayoutRemoveShortList.visibility = View.VISIBLE
        holder.linearLayoutShortList.visibility = View.GONE
        val profileShortlist = ProfileShortlist()
        profileShortlist.shortList = true
        profileDTO.shortLists = profileShortlist

        // Two objects are built. The one stored on the row has shortList = true and drives later
        // binds. The one sent to the server carries only otherProfileId.
        val profileShortlistNew = ProfileShortlist()
        profileShortlistNew.otherProfileId = profileDTO.profileId
        AppCommonAPI.callProfileShortListAPI(mActivity, profileShortlistNew)
    }

    private fun removeShortlistProfile(holder: ViewHolderMatchesSearch, profileDTO: ProfileDTO) {
        holder.linearLayoutRemoveShortList.visibility = View.GONE
        holder.linearLayoutShortList.visibility = View.VISIBLE
        // A rebind shows Shortlist whenever shortList is not true, so a fresh ProfileShortlist
        // puts the row back as long as its flag does not default to true.
        profileDTO.shortLists = ProfileShortlist()

        val profileShortlist = ProfileShortlist()
        profileShortlist.otherProfileId = profileDTO.profileId
        AppCommonAPI.callProfileRemoveShortListAPI(profileShortlist)

    }

}
