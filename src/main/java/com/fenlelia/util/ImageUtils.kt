/*
 * Loads a possibly null URL into one of several image view types through one shared request. load
 * makes the progress bar visible, builds a Glide request with a listener that hides the bar on
 * success or failure, and returns it. Each public method only chooses the target, and the blur
 * variant first adds a transformation to the same builder.
 */
package com.fenlelia.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import jp.wasabeef.glide.transformations.BlurTransformation

/**
 * Glide loaders for profile photos. Each shows the progress bar while loading and hides it when
 * the image is ready or the load failed.
 */
object ImageUtils {

    fun setUrlToAppCircleImageView(context: Context, url: String?, imageView: AppCircleImageView, progressBar: ProgressBar) {
        // AppCircleImageView still clips whatever Glide puts into it to its circle.
        load(context, url, progressBar).into(imageView)
    }

    fun setUrlToRoundImageView(context: Context, url: String?, imageView: RoundedImageView, progressBar: ProgressBar) {
        load(context, url, progressBar).into(imageView)
    }

    fun setUrlToNormalImageView(context: Context, url: String?, imageView: ImageView, progressBar: ProgressBar) {
        load(context, url, progressBar).into(imageView)
    }

    /**
     * Radius 25 and sampling 3 make the photo unrecognisable while still showing that it exists.
     */
    fun setUrlToWithBlurNormalImageView(context: Context, url: String?, imageView: ImageView, progressBar: ProgressBar) {
        // The blur is applied to the builder from load, so that builder's listener still hides the
        // progress bar.
        load(context, url, progressBar)
            .apply(RequestOptions.bitmapTransform(BlurTransformation(25, 3)))
            .into(imageView)
    }

    /**
     * The bar is shown at once, before into starts the load, and the listener is its only way back
     * to GONE.
     */
    private fun load(context: Context, url: String?, progressBar: ProgressBar): RequestBuilder<Drawable> {
        progressBar.visibility = View.VISIBLE
        return Glide.with(context)
            .load(url)
            .listener(object : RequestListener<Drawable> {
                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // false lets Glide still deliver the image to the view.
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
                    // As on success, false leaves the failure to Glide's own handling of the
                    // target.
                    return false
                }
            })
    }
}
