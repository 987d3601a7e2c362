/*
 * Supplies the pages of a ViewPager that shows one profile's large photos. Each page inflates a
 * row layout, loads the photo at itemList[position].path with Glide, and wires its click handlers.
 * The stored user model is read from AppPreferenceStorage on every page creation, and its pic flag
 * chooses between a sharp image and a blurred one. The premium label follows userProfileDTO.paid.
 * Each page object is its inflated view, so destroyItem and isViewFromObject work on that view
 * directly.
 */
package com.fenlelia.adapter

import android.graphics.drawable.Drawable
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.fenlelia.R
import com.fenlelia.activity.UserProfileDetailsActivity
import com.fenlelia.model.PhotosLarge
import com.fenlelia.model.User
import com.fenlelia.model.UserProfileDTO
import com.fenlelia.util.AppPreferenceStorage

import jp.wasabeef.glide.transformations.BlurTransformation

class UserProfileDetailsImageAdapter : PagerAdapter {
    private val inflater: LayoutInflater
    private val mActivity: UserProfileDetailsActivity
    /**
     * getCount returns the size of this list, and each page reads the path at its own position, so
     * every position below the size has an entry.
     */
    private val itemList: ArrayList<PhotosLarge>
    private val mOnClickListener: UserProfileDetailImage
    private val userProfileDTO: UserProfileDTO


    constructor(
        mActivity: UserProfileDetailsActivity,
        mOnClickListener: UserProfileDetailImage,
        itemList: ArrayList<PhotosLarge>,
        userProfileDTO: UserProfileDTO
    ) {
        this.mActivity = mActivity
        this.mOnClickListener = mOnClickListener
        this.itemList = itemList
        this.userProfileDTO = userProfileDTO
        // The inflater comes from the activity, so rows are inflated with the activity's context
        // and theme.
        inflater = LayoutInflater.from(mActivity)
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // instantiateItem returns the page view itself, so the object can be cast to View and
        // removed from the container.
        container.removeView(`object` as View)
    }

    override fun getCount(): Int {
        return itemList.size
    }

    override fun instantiateItem(view: ViewGroup, position: Int): Any {
        // attachToRoot is false because the view is added to the container explicitly further
        // down.
        val itemView: View = inflater.inflate(R.layout.row_user_profile_image, view, false)
        val textViewPremius: TextView = itemView.findViewById(R.id.textViewPremium)
        val imageView: ImageView = itemView.findViewById(R.id.imageView)
        val progressBar: ProgressBar = itemView.findViewById(R.id.progressBar)
        val llUpgrade: LinearLayout = itemView.findViewById(R.id.llUpgrade)
        val llUploadImage: LinearLayout = itemView.findViewById(R.id.llUploadImage)
        // The user is parsed again from storage for each page, so a change to pic shows up on
        // pages created after that change.
        var user = User().stringToJson(AppPreferenceStorage.getUserModel())
        // paid must be non-null, or the `!!` throws and the page is not created.
        if (userProfileDTO.paid!!) {
            textViewPremius.visibility = View.VISIBLE
        } else {
            textViewPremius.visibility = View.GONE
        }
        // When pic is true the photo is shown sharp and both panels are hidden. When it is false
        // the photo is blurred and only the upload panel is shown; llUpgrade stays hidden in both
        // cases.
        if (user.pic!!) {
            showImageWithNormal(position, progressBar, imageView)
            llUpgrade.visibility = View.GONE
            llUploadImage.visibility = View.GONE
        } else {
            showImageWithBlur(position, progressBar, imageView)
            llUpgrade.visibility = View.GONE
            llUploadImage.visibility = View.VISIBLE
        }
        llUpgrade.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // This reads the user captured when the page was built, and only a user with paid
                // false is sent to the plan screen.
                if (!user.paid!!) {
                    mActivity.openPlanActivity()
                }
            }
        })
        llUploadImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mActivity.openUploadActivity()
            }
        })
        // Index 0 inserts the page ahead of the container's existing children.
        view.addView(itemView, 0)
        imageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // position is captured when the page is created, so the click reports that index
                // together with the matching list item.
                mOnClickListener.onClickOnUserProfileDetailImage(position, itemList.get(position))
            }
        })
        return itemView
    }

    private fun showImageWithNormal(
        position: Int,
        progressBarProfile: ProgressBar,
        imageView: ImageView
    ) {
        // The progress bar is hidden on both success and failure. Returning false lets Glide still
        // set the loaded image or the error state on the ImageView.
        Glide.with(mActivity)
            .load(itemList.get(position).path)
            .listener(object : RequestListener<Drawable> {

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    progressBarProfile.visibility = View.GONE
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    progressBarProfile.visibility = View.GONE
                    return false
                }
            }).into(imageView)
    }

    private fun showImageWithBlur(
        position: Int,
        progressBar: ProgressBar,
        imageView: ImageView
    ) {
        // The listener works as in showImageWithNormal, and BlurTransformation(25, 3) adds a blur
        // of radius 25 applied after downsampling by a factor of 3.
        Glide.with(mActivity)
            .load(itemList.get(position).path)
            .listener(object : RequestListener<Drawable> {

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    progressBar.visibility = View.GONE
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    progressBar.visibility = View.GONE
                    return false
                }
            })
            .apply(
                RequestOptions.bitmapTransform(
                    BlurTransformation(
                        25,
                        3
                    )
                )
            )
            .into(imageView)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // The page object is the view, so a plain equality check matches each page to its view.
        return view == `object`
    }

    /**
     * No pager state is kept: restoreState ignores its input and saveState returns null.
     */
    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {}
    override fun saveState(): Parcelable? {
        return null
    }

}
