/*
 * Shows rejected profiles as cards in a RecyclerView on MainActivity. Items can be appended in
 * bulk, upserted one at a time, or cleared. The upsert and clear paths redraw the whole list, but
 * the bulk append does not notify. Each bind fills in the text fields, a clear or blurred photo
 * depending on the current user's pic flag, and the premium and verification badges. Taps reach
 * the listener as a type string ("top_card" or "upload_photo") together with the model and the
 * bind-time position.
 */
package com.fenlelia.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView

import com.fenlelia.R
import com.fenlelia.activity.MainActivity
import com.fenlelia.model.ProfileDTO
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.ImageUtils

class RejectedAdapter(private val mActivity: MainActivity,
                          private val itemList: ArrayList<ProfileDTO>,
                          private val mListener: RejectedListenerEvent
) : RecyclerView.Adapter<ViewHolderRejected>() {

    override fun getItemCount(): Int = itemList.size


    /**
     * Appends without notifying, so the new rows appear only after a later notify call.
     */
    fun addResults(result: ArrayList<ProfileDTO>) {
        itemList.addAll(result)
    }

    /**
     * If an equal model is already in the list, it is replaced at the given position, not at the
     * index where the match was found. A new model is inserted at index 0, which shifts every
     * other row down by one.
     */
    fun addResults(model: ProfileDTO, position: Int) {

        if (itemList.contains(model)) {
            itemList[position] = model
        } else {
            itemList.add(0, model)
        }
        // Redraws every row, so each row rebinds with its new position.
        notifyDataSetChanged()
    }

    /**
     * Empties the list and redraws it at once.
     */
    fun clearItems() {
        itemList.clear()
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderRejected {
        val mView = LayoutInflater.from(mActivity).inflate(R.layout.row_user_profile, parent, false)
        return ViewHolderRejected(mView)
    }

    override fun onBindViewHolder(holder: ViewHolderRejected, position: Int) {
        val model = itemList[position]
        holder.textViewName.text = model.displayName
        // A null maritalStatus or age prints as the text "null" through string templates.
        holder.textViewMaritalStatus.text = "${model.maritalStatus}, "

        holder.textViewAge.text = "${model.age} Yrs"
        // An empty result clears the text, so a recycled row never keeps the previous profile's
        // weight.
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
        // Occupation is added only when it is non-empty. City and state are put in directly, so a
        // null prints as "null".
        if (!model.occupation.isNullOrEmpty()) {
            holder.textViewCastEducationCity.text =
                "${model.occupation}, ${model.currentCity}, ${model.currentState}"
        } else {
            holder.textViewCastEducationCity.text =
                "${model.currentCity}, ${model.currentState}"
        }

        // A photo is used only when photos and its large list are both non-null and the list is
        // non-empty. The first large photo's path is the one loaded.
        if (model.photos != null && model.photos!!.large != null && model.photos!!.large!!.isNotEmpty()
        ) {
            // mActivity.user.pic must be non-null. When it is true the photo is shown clear.
            // Otherwise the photo is blurred and an upload prompt is shown, whose tap sends
            // "upload_photo" to the listener.
            if (mActivity.user.pic!!) {
                holder.llUploadPhoto.visibility = View.GONE
                ImageUtils.setUrlToNormalImageView(
                    mActivity,
                    model.photos!!.large!![0].path,
                    holder.imageViewProfileIcon,
                    holder.progressBar
                )
            } else {
                holder.llUploadPhoto.visibility = View.VISIBLE
                ImageUtils.setUrlToWithBlurNormalImageView(
                    mActivity,
                    model.photos!!.large!![0].path,
                    holder.imageViewProfileIcon,
                    holder.progressBar
                )
            }
            // The listener is attached whichever way the photo is shown. When llUploadPhoto is
            // GONE, it cannot be tapped.
            holder.llUploadPhoto.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    mListener.onclickListener("upload_photo", model, position)
                }
            })
        } else {
            // A recycled row whose profile has no photo drops the old image, the upload prompt and
            // its listener.
            holder.imageViewProfileIcon.setImageDrawable(null)
            holder.llUploadPhoto.visibility = View.GONE
            holder.llUploadPhoto.setOnClickListener(null)
        }
        // Here paid must be non-null, or the !! throws.
        holder.imageViewPremium.visibility = if (model.paid!!) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // A null verified flag is treated the same as false, which hides the badge.
        if (model.verified != null) {
            holder.imageViewVerified.visibility = if (model.verified!!) {
                View.VISIBLE
            } else {
                View.GONE
            }
        } else {
            holder.imageViewVerified.visibility = View.GONE
        }
        // Mobile verification follows the same rule: a null flag hides the badge.
        if (model.mobileVerified != null) {
            holder.imageViewMobileVerified.visibility = if (model.mobileVerified!!) {
                View.VISIBLE
            } else {
                View.GONE
            }
        } else {
            holder.imageViewMobileVerified.visibility = View.GONE
        }

        // Each tap builds a new popup, anchored to the badge and themed by PopupMenuOverlapAnchor,
        // that shows menu_document_verified.
        holder.imageViewVerified.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val contextThemeWrapper: Context =
                    ContextThemeWrapper(mActivity, R.style.PopupMenuOverlapAnchor)
                val popup = PopupMenu(contextThemeWrapper, holder.imageViewVerified)
                popup.inflate(R.menu.menu_document_verified)

                popup.show()
            }
        })

        // Works like the document badge, but shows menu_mobile_verified.
        holder.imageViewMobileVerified.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val contextThemeWrapper: Context =
                    ContextThemeWrapper(mActivity, R.style.PopupMenuOverlapAnchor)
                val popup = PopupMenu(contextThemeWrapper, holder.imageViewMobileVerified)
                popup.inflate(R.menu.menu_mobile_verified)

                popup.show()
            }
        })

        // The bottom bar and both shortlist controls are hidden on every row of this list.
        holder.llBottom.visibility = View.GONE
        holder.linearLayoutRemoveShortList.visibility = View.GONE
        holder.linearLayoutShortList.visibility = View.GONE

        // The position passed to the listener is the one from this bind.
        holder.relativeLayoutTop.setOnClickListener { mListener.onclickListener("top_card", model, position) }
    }

}
