/*
 * Shows one profile's detail screen. It restores the logged-in user from stored preferences and
 * reads the profile, its list position and a deep-link flag from the launching intent's extras.
 */
package com.fenlelia.activity

import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.fenlelia.R
import com.fenlelia.adapter.UserProfileDetailImage
import com.fenlelia.base.AppBaseActivity
import com.fenlelia.model.PhotosLarge
import com.fenlelia.model.ProfileDTO
import com.fenlelia.model.User
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.AppPreferenceStorage

class ProfileDetailActivity : AppBaseActivity(), UserProfileDetailImage {


    private var user: User = User()

    var profileDTO: ProfileDTO = ProfileDTO()

    private var isDeepLinking: Boolean = false
    private var position = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_detail)
        AppAndroidUtils.changeStatusBarColor(this@ProfileDetailActivity)
        // An empty or missing stored user string finishes the screen; otherwise the same
        // preference is read again and parsed into user.
        val strUser = AppPreferenceStorage.getUserModel()
        if (strUser.isNullOrEmpty()) {
            finish()
        } else {
            user = User().stringToJson(AppPreferenceStorage.getUserModel())
        }

        getBundleData()

        val viewPagerImages = findViewById<View>(R.id.view_pager_images) as ViewPager
    }

    /**
     * Missing boolean or int keys fall back to false and 0. Absent extras or an absent model throw
     * at the non-null assertions, and the catch then leaves the screen through onBackPressed.
     */
    private fun getBundleData() {
        try {
            intent.extras!!.let {
                isDeepLinking = it.getBoolean("is_from_deep_linking")
                position = it.getInt("position")
                profileDTO = it.getParcelable("model")!!
            }

        } catch (e: Exception) {
            e.printStackTrace()
            onBackPressed()
        }
    }

    override fun onClickOnUserProfileDetailImage(position: Int, photosDTO: PhotosLarge) {
        TODO("Not yet implemented")
    }


}
