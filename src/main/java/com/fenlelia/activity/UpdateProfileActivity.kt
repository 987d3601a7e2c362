/*
 * Shows an eight-tab profile editor. onCreate reads the deep-link flag, sets up the toolbar, then
 * fetches the current profile from the API behind a wait dialog. The tab pager is built only after
 * a successful fetch, once the profile has been stored in the base class's userProfileDTO. The
 * pager opens on the first section whose completion flag in the stored user model is false. What
 * the back button does depends on the deep-link flag read at creation.
 */
package com.fenlelia.activity

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.fenlelia.R
import com.fenlelia.api.BaseAPIHelperAuth
import com.fenlelia.base.FenleLiaApplication
import com.fenlelia.base.UpdateProfileBaseActivity
import com.fenlelia.model.User
import com.fenlelia.model.UserProfileDTO
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.AppPreferenceStorage
import com.fenlelia.util.SneakerUtils
import kotlinx.android.synthetic.main.activity_update_profiles.*

class UpdateProfileActivity : UpdateProfileBaseActivity() {
    // Set from the "is_from_deep_linking" intent extra. When true, back opens the main activity
    // with a cleared history instead of just closing this screen.
    private var isDeepLinking: Boolean = false
    // Page count reported by the adapter. It must match the eight cases in getItem and
    // getPageTitle, because positions past 7 fall back to the general fragment and a null title.
    private val tabSize = 8

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_profiles)
        getBundleData()
        setToolBar()
        getMyProfile()
    }

    private fun getBundleData() {
        val intent = intent
        isDeepLinking = intent.getBooleanExtra("is_from_deep_linking", false)
    }


    private fun setUpTabViewPager() {
        viewPager?.adapter = MyTabLayoutAdapter(supportFragmentManager)
        tabLayout?.apply {
            // Linking the tab layout to the pager is deferred to a later message-loop pass of the
            // view, after the adapter has been assigned.
            post {
                tabLayout.setupWithViewPager(viewPager)
            }
        }
        viewPager?.setPagingEnabled(true)
        tabLayout?.visibility = View.VISIBLE
        parentView?.visibility = View.VISIBLE
        //Just Opening the Pending section's tab..
        val user = User().stringToJson(AppPreferenceStorage.getUserModel())
        // Each flag is force-unwrapped, so a stored user missing any flag throws here. The first
        // false flag picks the tab: for example, with gen and ast true and pic false, tab 2
        // (photos) opens. If every flag is true, no setCurrentItem call is made.
        if (!user.gen!!) {
            viewPager?.setCurrentItem(0, true)
        } else if (!user.ast!!) {
            viewPager?.setCurrentItem(1, true)
        } else if (!user.pic!!) {
            viewPager?.setCurrentItem(2, true)
        } else if (!user.per!!) {
            viewPager?.setCurrentItem(3, true)
        } else if (!user.edu!!) {
            viewPager?.setCurrentItem(4, true)
        } else if (!user.fam!!) {
            viewPager?.setCurrentItem(5, true)
        } else if (!user.dsp!!) {
            viewPager?.setCurrentItem(6, true)
        } else if (!user.socialMedia!!) {
            viewPager?.setCurrentItem(7, true)
        }
    }

    private fun setToolBar() {
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            // The title goes into the custom toolbarTitle view and the built-in title is hidden,
            // so only this text shows.
            toolbarTitle.text = getString(R.string.hint_update_profile)
            setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
        }


    }

    private fun getMyProfile() {
        showWaitDialog()
        FenleLiaApplication.apiHelper!!.getMyProfile(object : BaseAPIHelperAuth.OnRequestComplete<UserProfileDTO> {
            override fun onSuccess(profile: UserProfileDTO) {
                hideWaitDialog()
                updateOtherData(profile)
            }

            // On failure the dialog closes and setUpTabViewPager is never called, so the pager
            // gets no adapter. A null or empty message shows no error.
            override fun onFailure(errorMessage: String?, errorCode: Int) {
                hideWaitDialog()
                if (!errorMessage.isNullOrEmpty()) {
                    SneakerUtils.error(this@UpdateProfileActivity, errorMessage)
                }
            }

        })
    }

    private fun updateOtherData(userProfileDTO: UserProfileDTO) {
        // The profile is assigned before setUpTabViewPager, so the field already holds the fetched
        // profile when the pager and its pages are set up.
        this.userProfileDTO = userProfileDTO
        setUpTabViewPager()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page's fragment reaches the
    // resumed state.
    private inner class MyTabLayoutAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * Returns fragments held by the base class. Each is force-unwrapped, so it must be
         * non-null by the time the pager requests that page.
         */
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> updateProfileGeneralFragment!!
                1 -> updateProfileAstroReligionFragment!!
                2 -> updateProfilePhotoFragment!!
                3 -> updateProfilePersonalFragment!!
                4 -> updateProfileEducationFragment!!
                5 -> updateProfileFamilyFragment!!
                6 -> updateProfileDesiredPartnerFragment!!
                7 -> updateProfileSocialMediaFragment!!
                else -> updateProfileGeneralFragment!!
            }
        }

        override fun getCount(): Int {
            return tabSize
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return when (position) {
                0 -> resources.getString(R.string.hint_general)
                1 -> resources.getString(R.string.hint_astro_religion)
                2 -> resources.getString(R.string.hint_profile_photos)
                3 -> resources.getString(R.string.hint_personal_details)
                4 -> resources.getString(R.string.hint_eduction_details)
                5 -> resources.getString(R.string.hint_family_details)
                6 -> resources.getString(R.string.hint_desired_partner)
                7 -> resources.getString(R.string.hint_social_media)
                else -> null
            }
        }
    }

    override fun onBackPressed() {
        if (isDeepLinking) {
            openMainActivityClearHistory()
        } else {
            super.onBackPressed()
            // The activity is finished explicitly after the default back handling, then the
            // top-to-bottom transition animation runs.
            finish()
            AppAndroidUtils.startTopToBottomAnimation(this)
        }

    }
}
