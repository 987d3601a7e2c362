package com.fenlelia.adapter

import android.content.Intent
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
import com.bumptech.glide.request.target.Target
import com.fenlelia.R
import com.fenlelia.activity.EnquiryFormActivity
import com.fenlelia.activity.MainActivity
import com.fenlelia.activity.PlanListActivity
import com.fenlelia.model.AdvertisementDTO
import com.fenlelia.util.AppAndroidUtils

/**
 * Bottom advertisement pages, built like the top ones; each page view is its own key object, so
 * isViewFromObject compares by identity.
 */
class HomeBottomAdsPagerAdapter(
    private val mActivity: MainActivity,
    private val list: ArrayList<AdvertisementDTO>
) : PagerAdapter() {
    override fun isViewFromObject(view: View, any: Any): Boolean {
        return view === any
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view =
            LayoutInflater.from(container.context)
                .inflate(R.layout.row_home_advertisement, container, false)
        val model = list[position]
        val imageView = view.findViewById<ImageView>(R.id.imageViewAdvertisement)
        val progressBar = view.findViewById<ProgressBar>(R.id.progressBar)
        // Both listener callbacks hide the progress bar, so it disappears whether the image loads
        // or fails. Returning false lets Glide still set the result into imageView.
        Glide.with(mActivity).load(model.image).listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
            ): Boolean {
                progressBar.visibility = View.GONE
                return false
            }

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
        }).into(imageView)
        imageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (AppAndroidUtils.isNetWorkAvailable()) {
                    // A non-empty promo code opens the plan list with the code as "content".
                    // Otherwise the enquiry form opens with the whole advertisement as "model".
                    if (model.promoCode != null && !model.promoCode!!.isEmpty()) {
                        val intent = Intent(mActivity, PlanListActivity::class.java)
                        intent.putExtra("content", model.promoCode)
                        intent.putExtra("is_from_deep_linking", false)
                        mActivity.startActivity(intent)
                        AppAndroidUtils.startFwdAnimation(mActivity)
                    } else {
                        val intent = Intent(mActivity, EnquiryFormActivity::class.java)
                        // putExtra needs AdvertisementDTO to be Parcelable or Serializable for
                        // this overload to compile.
                        intent.putExtra("model", model)
                        mActivity.startActivity(intent)
                        AppAndroidUtils.startFwdAnimation(mActivity)
                    }
                }
            }

        })
        // The view must be attached to the container here; destroyItem removes the same view.
        container.addView(view)
        return view
    }

    override fun destroyItem(parent: ViewGroup, position: Int, any: Any) {
        parent.removeView(any as View)
    }
}
