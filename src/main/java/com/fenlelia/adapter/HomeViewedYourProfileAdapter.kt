/*
 * Lists profiles in a RecyclerView, with a name, a round profile picture and a premium badge on
 * each row. A tap hides the keyboard and opens the profile details through MainActivity.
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

class HomeViewedYourProfileAdapter(
    private val mActivity: MainActivity,
    private val itemList: ArrayList<ProfileDTO>
) :
    RecyclerView.Adapter<ViewHolderViewedYourProfile>() {

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolderViewedYourProfile {
        val view = LayoutInflater.from(mActivity)
            .inflate(R.layout.row_home_user_profile, parent, false)
        return ViewHolderViewedYourProfile(view)
    }

    override fun onBindViewHolder(holder: ViewHolderViewedYourProfile, position: Int) {
        val model = itemList[position]
        holder.textViewName.text = model.displayName
        // The first face image is used when there is one. If not, it falls back to the first small
        // photo, and then photos must be non-null and small must hold an entry, or the `!!` calls
        // throw.
        if (model.photos?.faceImage != null && !model.photos!!.faceImage!!.isEmpty()) {
            ImageUtils.setUrlToRoundImageView(
                mActivity,
                model.photos!!.faceImage!![0].path,
                holder.imageViewProfileIcon,
                holder.progressBar
            )
        } else {
            ImageUtils.setUrlToRoundImageView(
                mActivity,
                model.photos!!.small?.get(0)!!.path,
                holder.imageViewProfileIcon,
                holder.progressBar
            )
        }

        // paid must be non-null; true shows the premium badge and false hides it.
        if(model.paid!!){
            holder.imageViewPremium.setVisibility(View.VISIBLE)
        }else{
            holder.imageViewPremium.setVisibility(View.GONE)
        }
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The keyboard is closed first so it does not stay open over the details screen.
                AppAndroidUtils.hideKeyboard(mActivity)
                mActivity.openUserProfileDetailsActivity(model, 0)
            }

        })
    }


}
