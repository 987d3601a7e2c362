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

/**
 * Shows best-match profiles in row_home_user_profile rows, one per entry in the caller's list.
 */
class HomeBestMatchesAdapter(private val mActivity: MainActivity, private val itemList: ArrayList<ProfileDTO>) :
    RecyclerView.Adapter<ViewHolderBestMatch>() {

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderBestMatch {
        val view = LayoutInflater.from(mActivity)
            .inflate(R.layout.row_home_user_profile, parent, false)
        return ViewHolderBestMatch(view)
    }

    override fun onBindViewHolder(holder: ViewHolderBestMatch, position: Int) {
        val model = itemList[position]
        holder.textViewName.text = model.displayName
        // The first face image is used when one exists. Otherwise small[0] is read, so small must
        // then be non-null and non-empty.
        if (model.photos?.faceImage != null && model.photos?.faceImage?.isNotEmpty() == true) {
            ImageUtils.setUrlToRoundImageView(
                mActivity,
                model.photos?.faceImage!![0].path,
                holder.imageViewProfileIcon, holder.progressBar
            )
        } else {
            ImageUtils.setUrlToRoundImageView(
                mActivity,
                model.photos?.small!![0].path,
                holder.imageViewProfileIcon, holder.progressBar
            )
        }

        // paid must be non-null; the !! throws otherwise.
        if (model.paid!!) {
            holder.imageViewPremium.visibility = View.VISIBLE
        } else {
            holder.imageViewPremium.visibility = View.GONE
        }

        holder.itemView.setOnClickListener {
            AppAndroidUtils.hideKeyboard(mActivity)
            mActivity.openUserProfileDetailsActivity(model, 0)
        }
    }
}
