/*
 * Pager adapter that builds one activity_user_profile_details page per profile. It uses the
 * profile's basic display name as the page title. setProfiles supplies both the list and the
 * inflation context. Each page is identified by its inflated root view: instantiateItem returns
 * that view, isViewFromObject compares it by identity, and destroyItem removes it.
 */
package com.fenlelia.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import com.fenlelia.R
import com.fenlelia.model.UserProfileDTO

class ProfileDetailPagerAdapter : PagerAdapter() {
    private var mListProfile: List<UserProfileDTO> = emptyList()
    private var mContext: Context? = null


    /**
     * Must be called before the pager asks for pages, or the count stays 0 and mContext is null.
     */
    fun setProfiles(context: Context?, mListProfile: List<UserProfileDTO>) {
        this.mListProfile = mListProfile
        mContext = context
    }

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {

        val dto = mListProfile[position]
        val inflater = LayoutInflater.from(mContext)
        // The page is inflated without attaching, then added by hand. This way the returned root
        // is exactly the object that isViewFromObject later compares.
        val layout = inflater.inflate(R.layout.activity_user_profile_details, collection, false) as ViewGroup
        collection.addView(layout)
        return layout
    }

    override fun getCount(): Int = mListProfile.size

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The object is the root view returned by instantiateItem for this page.
        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun getPageTitle(position: Int): CharSequence? {
        // Throws if basic or displayName is null.
        return mListProfile[position].basic!!
            .displayName!!

    }
}
