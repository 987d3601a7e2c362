/*
 * Builds one pager page for each large photo. instantiateItem inflates a fresh page and adds it to
 * the container, and destroyItem removes that same view. This makes the page view the key object
 * that isViewFromObject compares by identity. Each page reads the stored user model again to
 * choose between the blurred and the normal image loader.
 */
package com.fenlelia.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.viewpager.widget.PagerAdapter

import com.fenlelia.R
import com.fenlelia.model.PhotosLarge
import com.fenlelia.model.User
import com.fenlelia.util.AppPreferenceStorage
import com.fenlelia.util.ImageUtils

/**
 * Full-size pages over a profile's large photos. A viewer without a photo of their own sees them
 * blurred, as in the header pager (UserProfileDetailsImageAdapter).
 */
class GalleryImageAdapter(
    private val itemList: ArrayList<PhotosLarge>,
    private val mContext: Context
) : PagerAdapter() {

    override fun getCount(): Int {
        return itemList.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.row_gallery_image, container, false)
        val imageView: ImageView = itemView.findViewById(R.id.imageView)
        val progressBar: ProgressBar = itemView.findViewById(R.id.progressBar)

        val user = User().stringToJson(AppPreferenceStorage.getUserModel())
        // The check "!= true" covers both false and null, so a stored user whose pic flag is
        // missing also sees the blurred image.
        if (user.pic != true) {
            ImageUtils.setUrlToWithBlurNormalImageView(mContext, itemList[position].path, imageView, progressBar)
        } else {
            ImageUtils.setUrlToNormalImageView(mContext, itemList[position].path, imageView, progressBar)
        }

        // The page must be in the container before it is returned as its key, and destroyItem
        // later removes it by that key.
        container.addView(itemView)
        return itemView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
