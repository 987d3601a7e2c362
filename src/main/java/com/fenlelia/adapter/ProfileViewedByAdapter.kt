/*
 * Binds a list of ProfileDTO entries into RecyclerView rows showing each profile's details, photo,
 * badges and action buttons. The buttons run the connect, shortlist and request flows. The adapter
 * edits the list it was given in place. A few actions call AppCommonAPI at once and update the row
 * and model in place. Others pass a string action key, the model and its bound position to
 * ViewedByListenerEvent. Shortlist changes are also passed to UpdateProfilesFragment so other
 * pages can stay in step. Confirm dialogs sit in front of declining a request and removing a
 * connection.
 */
package com.fenlelia.adapter

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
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
 * itemList is the caller's own ArrayList object, not a copy, so every add, remove or clear here
 * also changes the caller's list.
 */
class ProfileViewedByAdapter(
   private val mActivity: MainActivity,
   private val itemList: ArrayList<ProfileDTO>,
   private val mListener: ViewedByListenerEvent,
   private val updateProfilesFragment: UpdateProfilesFragment
) :
   RecyclerView.Adapter<ViewHolderViewedBy>() {
   override fun getItemCount(): Int {
      return itemList.size
   }

   /**
    * Returns the same count as getItemCount, for callers outside RecyclerView.
    */
   fun getItemSize(): Int {
      return itemList.size
   }

   /**
    * Removes without notifying RecyclerView, so the caller has to send a notify call afterwards
    * for the rows to match the list.
    */
   fun removeItem(position: Int) {
      itemList.removeAt(position)
   }

   /**
    * Appends at the end and sends no notify call, so the caller is responsible for refreshing the
    * rows.
    */
   fun addResults(result: ArrayList<ProfileDTO>) {
      itemList.addAll(result)
   }

   /**
    * Matching uses ProfileDTO equality through contains and indexOf. A model already in the list
    * replaces the entry at its own index, whatever the type. A new model is put at the top only
    * when type is "ACCEPTED"; with any other type it is dropped. For example, a new model with
    * "SENT" leaves the list unchanged, but notifyDataSetChanged still runs.
    */
   fun addResults(model: ProfileDTO, type: String) {
      if (itemList.contains(model)) {
         val listPosition = itemList.indexOf(model)
         itemList[listPosition] = (model)
      } else {
         if (type == "ACCEPTED") {
            itemList.add(0, model)
         }
      }
      notifyDataSetChanged()
   }

   /**
    * When the model is already present, it overwrites whatever entry sits at the given position,
    * not the index where it was found. A model that is absent always goes in at index 0, whatever
    * position was given.
    */
   fun addResults(model: ProfileDTO, position: Int) {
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

   /**
    * attachToRoot is false because RecyclerView adds the row view to the parent itself.
    */
   override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderViewedBy {
      val view =
         LayoutInflater.from(mActivity).inflate(R.layout.row_user_profile, parent, false)
      return ViewHolderViewedBy(view)
   }

   /**
    * Because holders are reused, every visibility and listener below is set on every bind. The
    * position captured by the listeners is the one at bind time, and it can go stale after list
    * changes that are made without a rebind.
    */
   override fun onBindViewHolder(holder: ViewHolderViewedBy, position: Int) {
      val model: ProfileDTO = itemList[position]
      holder.textViewName.text = model.displayName
      // The trailing comma and space join this text to the age text shown next to it.
      holder.textViewMaritalStatus.text = model.maritalStatus + ", "
      holder.textViewAge.text = model.age.toString() + " " + "Yrs"
      // Weight text is cleared when the formatted value is empty.
      if (AppAndroidUtils.getUserWeight(model.weight).length > 0) {
         holder.textViewWeight.text = AppAndroidUtils.getUserWeight(model.weight)
      } else {
         holder.textViewWeight.text = ""
      }
      if (AppAndroidUtils.getUserHeight(model.height).length > 0) {
         holder.textViewHeight.text = AppAndroidUtils.getUserHeight(model.height)
      } else {
         holder.textViewHeight.text = ""
      }
      // When occupation is null or empty, only city and state are shown, for example "Pune,
      // Maharashtra". Otherwise occupation comes first, for example "Engineer, Pune, Maharashtra".
      if (model.occupation == null || model.occupation!!.isEmpty()) {
         holder.textViewCastEducationCity.text =
            model.currentCity.toString() + ", " + model.currentState
      } else {
         holder.textViewCastEducationCity.text =
            model.occupation.toString() + ", " + model.currentCity + ", " + model.currentState
      }
      // Only the first large photo is shown. A clear image is loaded only when the viewing user
      // has a photo; otherwise it is blurred and the upload prompt is shown. user.pic must not
      // be null.
      if (model.photos?.large != null && model.photos?.large!!.isNotEmpty()) {
         if (mActivity.user.pic!!) {
            holder.llUploadPhoto.visibility = View.GONE
            ImageUtils.setUrlToNormalImageView(
               mActivity,
               model.photos?.large!![0].path,
               holder.imageViewProfileIcon, holder.progressBar
            )
         } else {
            holder.llUploadPhoto.visibility = View.VISIBLE
            ImageUtils.setUrlToWithBlurNormalImageView(
               mActivity,
               model.photos?.large!![0].path,
               holder.imageViewProfileIcon, holder.progressBar
            )
         }
         // This listener is only attached when a large photo exists, so the "upload_photo" event
         // can only come from rows that have a photo.
         holder.llUploadPhoto.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
               mListener.onclickListener("upload_photo", model, position)
            }
         })
      } else {
         // The listener and the image are cleared so that a reused holder does not keep the
         // previous profile's photo or click handler.
         holder.llUploadPhoto.visibility = View.GONE
         holder.llUploadPhoto.setOnClickListener(null)
         holder.imageViewProfileIcon.setImageDrawable(null)
      }

      // paid must not be null. Anything other than true hides the premium badge.
      if (model.paid!!) {
         holder.imageViewPremium.visibility = View.VISIBLE
      } else {
         holder.imageViewPremium.visibility = View.GONE
      }

      // A null verified flag is treated like false, and the badge is hidden.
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

      // The ContextThemeWrapper applies the PopupMenuOverlapAnchor style to the menu. The menu
      // only displays the inflated items and has no item click handler.
      holder.imageViewVerified.setOnClickListener(object : View.OnClickListener {
         override fun onClick(v: View?) {
            val wrapper: Context = ContextThemeWrapper(mActivity, R.style.PopupMenuOverlapAnchor)
            val popupMenu = PopupMenu(wrapper, holder.imageViewVerified)
            popupMenu.inflate(R.menu.menu_document_verified)
            popupMenu.show()
         }
      })

      holder.imageViewMobileVerified.setOnClickListener(object : View.OnClickListener {
         override fun onClick(v: View?) {
            val wrapper: Context = ContextThemeWrapper(mActivity, R.style.PopupMenuOverlapAnchor)
            val popupMenu = PopupMenu(wrapper, holder.imageViewMobileVerified)
            popupMenu.inflate(R.menu.menu_mobile_verified)
            popupMenu.show()
         }
      })

      // Every connection action and its matching view starts hidden, so a reused row never shows a
      // stale button. The status checks below then show at most one set, because each check needs
      // a different status. If connections is null, or the status matches none of the checks,
      // every action stays hidden.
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

      // "SENT" with type "INCOMING" means the other profile asked this user, so Accept and Decline
      // are shown. The String? equals extension returns false on a null status instead of
      // throwing.
      if (model.connections != null) {
         if (model.connections?.status.equals("SENT")) {
            if (model.connections?.type.equals("INCOMING")) {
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

      // An accepted connection shows only Remove Connection, whatever its type.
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

      // "SENT" with type "OUTGOING" is this user's own pending request, so only Delete Request is
      // shown.
      if (model.connections != null) {
         if (model.connections?.status.equals("SENT")) {
            if (model.connections?.type.equals("OUTGOING")) {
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

      // A connections object with a null status means there is no relation yet, so Connect is
      // offered.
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

      // A removed connection can be requested again, so Connect is shown just as for a null
      // status.
      if (model.connections != null) {
         if (model.connections?.status == "REMOVED") {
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

      // Remove Shortlist appears only when shortList is exactly true. A null shortLists, a null
      // flag or false all show the Shortlist button.
      if (model.shortLists != null) {
         if (model.shortLists?.shortList != null) {
            if (model.shortLists?.shortList!!) {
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

      holder.relativeLayoutTop.setOnClickListener(object : OnClickListener {
         override fun onClick(v: View) {
            mListener.onclickListener("top_card", model, position)
         }
      })

      // When there is no network, the click does nothing and gives no feedback. The same holds for
      // each action below that is guarded this way.
      holder.linearLayoutConnect.setOnClickListener(object : OnClickListener {
         override fun onClick(v: View) {
            if (AppAndroidUtils.isNetWorkAvailable()) {
               callViewedByConnectRequestAPI(holder, model)
            }
         }
      })

      // Deleting a sent request is left to the listener. The row is not changed here.
      holder.linearLayoutDeleteRequest.setOnClickListener(object : OnClickListener {
         override fun onClick(v: View) {
            if (AppAndroidUtils.isNetWorkAvailable()) {
               mListener.onclickListener("delete_connection_request", model, position)
            }
         }
      })

      holder.linearLayoutShortList.setOnClickListener(object : OnClickListener {
         override fun onClick(v: View) {
            if (AppAndroidUtils.isNetWorkAvailable()) {
               shortlistProfile(holder, model)
            }
         }
      })

      holder.linearLayoutRemoveShortList.setOnClickListener(object : OnClickListener {
         override fun onClick(v: View) {
            if (AppAndroidUtils.isNetWorkAvailable()) {
               removeShortlistProfile(holder, model)
            }
         }
      })

      // The model status is set to "ACCEPTED" before the API call, so a later rebind shows Remove
      // Connection. The row is switched by hand without any notify call. The Connect and Delete
      // Request dividers are not touched because the incoming state had already hidden them.
      holder.linearLayoutAcceptRequest.setOnClickListener(object : OnClickListener {
         override fun onClick(v: View) {
            if (AppAndroidUtils.isNetWorkAvailable()) {
               model.connections?.status = "ACCEPTED"
               AppCommonAPI.callAcceptConnectionRequestAPI(model.profileId!!)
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
      })

      holder.linearLayoutDeclineRequest.setOnClickListener(object : OnClickListener {
         override fun onClick(v: View) {
            if (AppAndroidUtils.isNetWorkAvailable()) {
               showConfirmDialogDeclineRequest(model)
            }
         }
      })

      holder.linearLayoutRemoveConnection.setOnClickListener(object : OnClickListener {
         override fun onClick(v: View) {
            if (AppAndroidUtils.isNetWorkAvailable()) {
               showConfirmDialogRemoveConnection(model)
            }
         }
      })

      holder.linearLayoutChat.setOnClickListener(object : OnClickListener {
         override fun onClick(v: View) {
            if (AppAndroidUtils.isNetWorkAvailable()) {
               mListener.onclickListener("chat", model, position)
            }
         }
      })
   }

   /**
    * The shared are-you-sure layout is reused, and only its two titles change. Yes closes the
    * dialog before the removal runs, and No only closes it.
    */
   private fun showConfirmDialogRemoveConnection(model: ProfileDTO) {
      val dialog = Dialog(mActivity, R.style.MyAppDialog)
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
      dialog.setContentView(R.layout.dialog_are_you_sure)
      val tvNo = dialog.findViewById<TextView>(R.id.tvNo)
      val tvYes = dialog.findViewById<TextView>(R.id.tvYes)
      val textViewTitle = dialog.findViewById<TextView>(R.id.textViewTitle)
      val tvDialogTitle = dialog.findViewById<TextView>(R.id.tvDialogTitle)
      textViewTitle.text = mActivity.getString(R.string.hint_remove_connection)
      tvDialogTitle.text = mActivity.getString(R.string.hint_do_you_want_remove_connection)
      tvNo.setOnClickListener(object : OnClickListener {
         override fun onClick(v: View) {
            dialog.dismiss()
         }
      })
      tvYes.setOnClickListener(object : OnClickListener {
         override fun onClick(v: View) {
            dialog.dismiss()
            removeConnection(model)
         }
      })
      dialog.show()
   }

   /**
    * The network is checked again because the dialog may stay open while the connection drops. The
    * row is removed by ProfileDTO equality, not by position, and the whole list is refreshed.
    * Removing a connection uses the same reject endpoint as declining a request.
    */
   private fun removeConnection(model: ProfileDTO) {
      if (AppAndroidUtils.isNetWorkAvailable()) {
         AppCommonAPI.callRejectConnectionRequestAPI(model.profileId!!)
         itemList.remove(model)
         notifyDataSetChanged()
      }
   }

   /**
    * This mirrors showConfirmDialogRemoveConnection. It uses the same layout and view ids with
    * decline wording, and Yes leads to declineRequest.
    */
   private fun showConfirmDialogDeclineRequest(model: ProfileDTO) {
      val dialog = Dialog(mActivity, R.style.MyAppDialog)
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
      dialog.setContentView(R.layout.dialog_are_you_sure)
      val tvNo = dialog.findViewById<android.widget.TextView>(R.id.tvNo)
      val tvYes = dialog.findViewById<android.widget.TextView>(R.id.tvYes)
      val textViewTitle = dialog.findViewById<android.widget.TextView>(R.id.textViewTitle)
      val tvDialogTitle = dialog.findViewById<android.widget.TextView>(R.id.tvDialogTitle)
      textViewTitle.text = mActivity.getString(R.string.hint_decline_request)
      tvDialogTitle.text = mActivity.getString(R.string.hint_do_you_want_decline_connection)
      tvNo.setOnClickListener(object : OnClickListener {
         override fun onClick(v: View) {
            dialog.dismiss()
         }
      })
      tvYes.setOnClickListener(object : OnClickListener {
         override fun onClick(v: View) {
            dialog.dismiss()
            declineRequest(model)
         }
      })
      dialog.show()
   }

   /**
    * This does the same as removeConnection. It sends a reject request for the profileId and then
    * drops the row from the list. profileId must not be null.
    */
   private fun declineRequest(model: ProfileDTO) {
      if (AppAndroidUtils.isNetWorkAvailable()) {
         AppCommonAPI.callRejectConnectionRequestAPI(model.profileId!!)
         itemList.remove(model)
         notifyDataSetChanged()
      }
   }

   /**
    * The row and model are updated before the request is sent. A new ProfileConnections with
    * "OUTGOING"/"SENT" is stored on the model, so a later bind goes to the Delete Request branch.
    * The same object is sent as the request body.
    */
   private fun callViewedByConnectRequestAPI(holder: ViewHolderViewedBy, model: ProfileDTO) {
      holder.linearLayoutConnect.visibility = View.GONE
      holder.linearLayoutDeleteRequest.visibility = View.VISIBLE
      val profileConnection = ProfileConnections()
      profileConnection.type = "OUTGOING"
      profileConnection.status = "SENT"
      profileConnection.toProfileId = model.profileId
      model.connections = profileConnection
      AppCommonAPI.callSentConnectionRequestAPI(profileConnection)
   }

   /**
    * Two separate ProfileShortlist objects are used. The one stored on the model has shortList set
    * to true, so a rebind keeps Remove Shortlist visible. The one sent to the API carries only
    * otherProfileId. The "short_list" key then tells the other pages about the change.
    */
   private fun shortlistProfile(holder: ViewHolderViewedBy, model: ProfileDTO) {
      holder.linearLayoutRemoveShortList.visibility = View.VISIBLE
      holder.linearLayoutShortList.visibility = View.GONE
      val shorlist = ProfileShortlist()
      shorlist.shortList = true
      model.shortLists = shorlist
      val profileShortlist = ProfileShortlist()
      profileShortlist.otherProfileId = model.profileId
      AppCommonAPI.callProfileShortListAPI(mActivity, profileShortlist)
      updateProfilesFragment.updateDataBetweenPager(model, "short_list")
   }

   /**
    * The model's shortLists is replaced by a fresh ProfileShortlist whose shortList is not set
    * here. The API request carries only otherProfileId, and the "remove_short_list" key is passed
    * to the other pages.
    */
   private fun removeShortlistProfile(holder: ViewHolderViewedBy, model: ProfileDTO) {
      holder.linearLayoutRemoveShortList.visibility = View.GONE
      holder.linearLayoutShortList.visibility = View.VISIBLE
      model.shortLists = ProfileShortlist()
      val profileShortlist = ProfileShortlist()
      profileShortlist.otherProfileId = model.profileId
      AppCommonAPI.callProfileRemoveShortListAPI(profileShortlist)
      updateProfilesFragment.updateDataBetweenPager(model, "remove_short_list")
   }
}
