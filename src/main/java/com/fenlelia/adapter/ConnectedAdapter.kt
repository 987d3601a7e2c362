/*
 * Lists connected profiles as cards in a RecyclerView. Each card shows the name, age, marital
 * status, weight and height, work and place, badges, and a photo that is blurred while the current
 * user has no picture of their own. The adapter edits the caller's ArrayList in place. Chat,
 * remove, upload-photo and card clicks go to ConnectedListenerEvent with a type string.
 * Shortlisting is handled here: the row flips at once, AppCommonAPI is called, and
 * UpdateProfilesFragment is told so other pages can sync the same model.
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
import com.fenlelia.interfaces.UpdateProfilesFragment
import com.fenlelia.model.ProfileDTO
import com.fenlelia.model.ProfileShortlist
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.ImageUtils

class ConnectedAdapter(
    private val mActivity: MainActivity,
    private val itemList: ArrayList<ProfileDTO>,
    private val mListener: ConnectedListenerEvent,
    private val updateProfilesFragment: UpdateProfilesFragment,
) : RecyclerView.Adapter<ViewHolderConnect>() {

    override fun getItemCount(): Int {
        return itemList.size
    }

    fun getItemSize(): Int {
        return itemList.size
    }

    /**
     * Removes without notifying, so the caller has to notify the RecyclerView for the shown rows
     * to match the list.
     */
    fun removeItem(position: Int) {
        itemList.removeAt(position)
    }

    /**
     * Appends without notifying, so the rows refresh only on a later notify.
     */
    fun addResults(result: ArrayList<ProfileDTO>) {
        itemList.addAll(result)
    }


    /**
     * An equal model already in the list replaces its match at indexOf. A new model is put first
     * only when type is "ACCEPTED"; any other type leaves the list unchanged but still redraws. A
     * null model never matches, so it is allowed only when type is not "ACCEPTED", where `!!`
     * would throw on the add.
     */
    fun addResults(model: ProfileDTO?, type: String?) {
        if (itemList.contains(model)) {
            itemList[itemList.indexOf(model)] = model!!
        } else {
            if (type == "ACCEPTED") {
                itemList.add(0, model!!)
            }
        }
        notifyDataSetChanged()
    }

    fun clearItems() {
        itemList.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderConnect {
        val view =
            LayoutInflater.from(mActivity).inflate(R.layout.row_user_profile, parent, false)
        return ViewHolderConnect(view)
    }

    override fun onBindViewHolder(holder: ViewHolderConnect, position: Int) {
        val model = itemList[position]
        holder.textViewName.text = model.displayName
        // The text ends in ", " so it runs on into the age; for example, "Single, " followed by
        // "29 Yrs".
        holder.textViewMaritalStatus.text = model.maritalStatus + ", "
        holder.textViewAge.text = model.age.toString() + " Yrs"
        // getUserWeight is called twice, once to test the result and once to set it. An empty
        // result blanks the field so a recycled row drops the old value; height below works the
        // same way.
        if (AppAndroidUtils.getUserWeight(model.weight).isNotEmpty()) {
            holder.textViewWeight.text = AppAndroidUtils.getUserWeight(model.weight)
        } else {
            holder.textViewWeight.text = ""
        }
        if (AppAndroidUtils.getUserHeight(model.height).isNotEmpty()) {
            holder.textViewHeight.text = AppAndroidUtils.getUserHeight(model.height)
        } else {
            holder.textViewHeight.text = ""
        }
        // With occupation "Teacher" the line reads "Teacher, <city>, <state>"; without an
        // occupation only the city and state are shown.
        if (!model.occupation.isNullOrEmpty()) {
            holder.textViewCastEducationCity.text = model.occupation + ", " + model.currentCity + ", " + model.currentState
        } else {
            holder.textViewCastEducationCity.text = model.currentCity + ", " + model.currentState
        }

        // Needs at least one large photo, and only the first one's path is loaded.
        if (!model.photos?.large.isNullOrEmpty()) {
            // Photos are shown blurred until the current user has a picture of their own
            if (mActivity.user.pic!!) {
                holder.llUploadPhoto.visibility = View.GONE
                ImageUtils.setUrlToNormalImageView(
                    mActivity,
                    model.photos?.large!![0].path,
                    holder.imageViewProfileIcon,
                    holder.progressBar
                )

            } else {
                holder.llUploadPhoto.visibility = View.VISIBLE
                ImageUtils.setUrlToWithBlurNormalImageView(
                    mActivity,
                    model.photos?.large!![0].path,
                    holder.imageViewProfileIcon,
                    holder.progressBar
                )

            }

            // The prompt's click is set whenever a photo exists, but it can only be tapped while
            // the prompt is visible.
            holder.llUploadPhoto.setOnClickListener {
                mListener.onclickListener("upload_photo", model, position)
            }
        } else {
            // Without photos, the prompt is hidden and the image is cleared so a recycled row
            // keeps nothing.
            holder.llUploadPhoto.visibility = View.GONE
            holder.imageViewProfileIcon.setImageDrawable(null)
        }

        // paid must be non-null here, because of `!!`.
        if (model.paid!!) {
            holder.imageViewPremium.visibility = View.VISIBLE
        } else {
            holder.imageViewPremium.visibility = View.GONE
        }

        // A null verified flag counts as not verified, and mobileVerified below is treated the
        // same way.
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

        holder.imageViewVerified.setOnClickListener {
            // The wrapper themes the popup with PopupMenuOverlapAnchor. No item listener is set,
            // so the menu only displays its entries.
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

        holder.linearLayoutConnect.visibility = View.GONE
        holder.linearLayoutDeleteRequest.visibility = View.GONE
        holder.viewConnect.visibility = View.GONE
        holder.viewDeleteRequest.visibility = View.GONE

        // Only an ACCEPTED status is handled, and it shows the remove-connection control. For any
        // other status, or null connections, the remove-connection views keep whatever visibility
        // the layout or the previous bind left.
        if (model.connections != null) {
            val connections = model.connections
            when (connections?.status) {
                "ACCEPTED" -> {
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
        }

        // Hiding these again after the status check means the connect, delete, accept and decline
        // controls are hidden in every case.
        holder.linearLayoutConnect.visibility = View.GONE
        holder.linearLayoutDeleteRequest.visibility = View.GONE
        holder.linearLayoutAcceptRequest.visibility = View.GONE
        holder.linearLayoutDeclineRequest.visibility = View.GONE
        holder.viewConnect.visibility = View.GONE
        holder.viewDeleteRequest.visibility = View.GONE
        holder.viewAcceptRequest.visibility = View.GONE
        holder.viewDeclineRequest.visibility = View.GONE

        // A null shortLists or a null flag is treated as not shortlisted, so the add button shows.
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

        // Each click handler below does nothing while AppAndroidUtils reports no network.
        holder.relativeLayoutTop.setOnClickListener {
            if (AppAndroidUtils.isNetWorkAvailable()) {
                mListener.onclickListener("top_card", model, position)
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

        holder.linearLayoutRemoveConnection.setOnClickListener {
            if (AppAndroidUtils.isNetWorkAvailable()) {
                mListener.onclickListener("remove", model, position)
            }
        }

        holder.linearLayoutChat.setOnClickListener {
            if (AppAndroidUtils.isNetWorkAvailable()) {
                mListener.onclickListener("chat", model, position)
            }
        }

    }

    /**
     * Flips the row to shortlisted before the API call, without waiting for a result. The model
     * gets a new ProfileShortlist with shortList true, so a rebind keeps the remove button. The
     * request object is separate and carries only otherProfileId. Then updateDataBetweenPager gets
     * the model with "short_list". No notify is called, because the holder's views are set
     * directly.
     */
    private fun shortlistProfile(
        holder: ViewHolderConnect,
        model: ProfileDTO
    ) {
        holder.linearLayoutRemoveShortList.visibility = View.VISIBLE
        holder.linearLayoutShortList.visibility = View.GONE
        val shortLists = ProfileShortlist()
        shortLists.shortList = true
        model.shortLists = shortLists
        val profileShortlist = ProfileShortlist()
        profileShortlist.otherProfileId = model.profileId
        AppCommonAPI.callProfileShortListAPI(mActivity, profileShortlist)
        updateProfilesFragment.updateDataBetweenPager(model, "short_list")
    }

    /**
     * Mirrors shortlistProfile: it flips the row back and replaces model.shortLists with a new
     * ProfileShortlist whose shortList is left unset. Bind reads that as not shortlisted when it
     * is null or false. It then calls the remove API and reports "remove_short_list".
     */
    private fun removeShortlistProfile(
        holder: ViewHolderConnect,
        model: ProfileDTO
    ) {
        holder.linearLayoutRemoveShortList.visibility = View.GONE
        holder.linearLayoutShortList.visibility = View.VISIBLE
        val shortLists = ProfileShortlist()
        model.shortLists = shortLists
        val profileShortlist = ProfileShortlist()
        profileShortlist.otherProfileId = model.profileId
        AppCommonAPI.callProfileRemoveShortListAPI(profileShortlist)
        updateProfilesFragment.updateDataBetweenPager(model, "remove_short_list")
    }
}
