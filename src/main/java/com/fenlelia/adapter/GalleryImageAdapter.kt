package com.fenlelia.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.fenlelia.R
import com.fenlelia.model.PhotosLarge
import com.fenlelia.model.User
import com.fenlelia.util.AppPreferenceStorage

import jp.wasabeef.glide.transformations.BlurTransformation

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
        var request = Glide.with(mContext)
            .load(itemList[position].path)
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
        if (user.pic != true) {
            request = request.apply(RequestOptions.bitmapTransform(BlurTransformation(25, 3)))
        }
        request.into(imageView)

        container.addView(itemView)
        return itemView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
