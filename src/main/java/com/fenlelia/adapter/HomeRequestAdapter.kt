/*
 * Shows incoming profile requests with name, age, weight, height, marital details, education,
 * location and photo, and each row carries accept and decline buttons. The add, remove and clear
 * methods edit the caller-owned list in place, and only the single-profile addResults notifies the
 * RecyclerView itself. Accept and decline clicks go to the HomeRequestsListenerEvent with an
 * action string, the profile and the row position. A tap on the row body opens the profile details
 * screen.
 */
package com.fenlelia.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.fenlelia.R
import com.fenlelia.activity.MainActivity
import com.fenlelia.model.ProfileDTO
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.ImageUtils

import java.util.ArrayList

class HomeRequestAdapter(
    private val mActivity: MainActivity,
    private val itemList: ArrayList<ProfileDTO>,
    private val mListener: HomeRequestsListenerEvent,
) :
    RecyclerView.Adapter<ViewHolderRequest>() {

    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * Returns the same count as getItemCount, for callers outside the RecyclerView.
     */
    fun getItemSize(): Int {
        return itemList.size
    }

    /**
     * Removes the item without notifying, so the caller must signal the removal. A position
     * outside 0 until size throws.
     */
    fun removeItem(position: Int) {
        itemList.removeAt(position)
    }

    fun addResults(result: ArrayList<ProfileDTO>) {
        itemList.addAll(result)
    }

    /**
     * Equality decides the branch. A profile already in the list overwrites the entry at the given
     * position, not the index where the match sits. A new profile goes to the top, so with three
     * rows it becomes row 0 of four.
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
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderRequest {
        val view = LayoutInflater.from(mActivity)
            .inflate(R.layout.row_home_request, parent, false)
        return ViewHolderRequest(view)
    }

    override fun onBindViewHolder(holder: ViewHolderRequest, position: Int) {
        val model = itemList[position]
        holder.textViewName.text = model.displayName
        // An age of 28 shows as "28 Yrs".
        holder.textViewAge.text = model.age.toString() + " Yrs"
        // An empty formatter result clears the view's text.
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
        holder.textViewMaritalStatus.text =
            model.maritalStatus + ", " + model.religion + ", " + model.cast
        // When both values are present they are joined as qualification, a comma, then income.
        // When neither is present, no branch runs and the text is left as it was.
        if (!model.qualification.isNullOrEmpty() && !model.annualIncome.isNullOrEmpty()) {
            holder.textViewEducation.text = model.qualification!! + ", " + model.annualIncome
        } else if (!model.qualification.isNullOrEmpty()) {
            holder.textViewEducation.text = model.qualification
        } else if (!model.annualIncome.isNullOrEmpty()) {
            holder.textViewEducation.text = model.annualIncome
        }

        // The safe calls skip these lines when the layout has no such view.
        holder.textViewCurrentCityState?.text = mActivity.getString(R.string.hint_current) + " " + model.currentCity + ", " + model.currentState
        holder.textViewBelongsCityState?.text = mActivity.getString(R.string.hint_belong) + " " + model.originCity + ", " + model.originState

        if (model.photos?.faceImage != null && model.photos?.faceImage?.isNotEmpty() == true) {
            ImageUtils.setUrlToAppCircleImageView(
                mActivity,
                model.photos?.faceImage!![0].path,
                holder.imageViewProfileIcon, holder.progressBar
            )
        } else {
            ImageUtils.setUrlToAppCircleImageView(
                mActivity,
                model.photos?.small!![0].path,
                holder.imageViewProfileIcon, holder.progressBar
            )
        }

        if (model.paid!!) {
            holder.imageViewPremium.visibility = View.VISIBLE
        } else {
            holder.imageViewPremium.visibility = View.GONE
        }

        holder.itemView.setOnClickListener {
            AppAndroidUtils.hideKeyboard(mActivity)
            mActivity.openUserProfileDetailsActivity(model, 0)
        }

        // These clicks act only when a network is available. They pass the position from the time
        // this row was bound.
        holder.linearLayoutAccept.setOnClickListener {
            if (AppAndroidUtils.isNetWorkAvailable()) {
                mListener.onclickListener("ACCEPTED", model, position)
            }
        }
        holder.linearLayoutDecline.setOnClickListener {
            if (AppAndroidUtils.isNetWorkAvailable()) {
                mListener.onclickListener("decline", model, position)
            }
        }
    }
}
