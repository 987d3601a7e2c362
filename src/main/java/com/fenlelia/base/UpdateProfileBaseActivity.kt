/*
 * Hosts the profile-editing screens. onCreate reads the stored user JSON and builds one instance
 * of each of the eight section fragments. Each replaceWith method hands the matching instance to
 * replaceFragment, tagged with its class string. Back navigation hides the keyboard, then pops one
 * section at a time, and closes the activity once a single entry is left. The three other DTO
 * fields keep their empty defaults in this class; only user is filled here.
 */
package com.fenlelia.base

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.fenlelia.fragment.UpdateProfileAstroReligionFragment
import com.fenlelia.fragment.UpdateProfileDesiredPartnerFragment
import com.fenlelia.fragment.UpdateProfileEducationFragment
import com.fenlelia.fragment.UpdateProfileFamilyFragment
import com.fenlelia.fragment.UpdateProfileGeneralFragment
import com.fenlelia.fragment.UpdateProfilePersonalFragment
import com.fenlelia.fragment.UpdateProfilePhotoFragment
import com.fenlelia.fragment.UpdateProfileSocialMediaFragment
import com.fenlelia.model.EnumDTO
import com.fenlelia.model.GlobalDTO
import com.fenlelia.model.User
import com.fenlelia.model.UserProfileDTO
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.AppPreferenceStorage

open class UpdateProfileBaseActivity : AppBaseActivity(),
    UpdateProfileIActivity {

    /**
     * Replaced in onCreate with the user parsed from the preference JSON, so the default instance
     * is seen only before onCreate runs.
     */
    var user: User = User()
    var enumDTO: EnumDTO = EnumDTO()
    var globalDTO: GlobalDTO = GlobalDTO()
    var userProfileDTO: UserProfileDTO = UserProfileDTO()

    /**
     * One cached instance per section. All eight are created in onCreate, but only six have a
     * replaceWith method here, so the photo and social-media instances are reached only through
     * these fields.
     */
    var updateProfileGeneralFragment: UpdateProfileGeneralFragment? = null
    var updateProfileAstroReligionFragment: UpdateProfileAstroReligionFragment? = null
    var updateProfilePersonalFragment: UpdateProfilePersonalFragment? = null
    var updateProfileEducationFragment: UpdateProfileEducationFragment? = null
    var updateProfileFamilyFragment: UpdateProfileFamilyFragment? = null
    var updateProfileDesiredPartnerFragment: UpdateProfileDesiredPartnerFragment? = null
    var updateProfilePhotoFragment: UpdateProfilePhotoFragment? = null
    var updateProfileSocialMediaFragment: UpdateProfileSocialMediaFragment? = null

    /**
     * Fragments are built eagerly, so the replaceWith methods normally reuse these instances.
     * Their null checks matter only if a field is later set to null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        user = User()
        user = user.stringToJson(AppPreferenceStorage.getUserModel())
        updateProfileGeneralFragment = UpdateProfileGeneralFragment()
        updateProfileAstroReligionFragment = UpdateProfileAstroReligionFragment()
        updateProfilePhotoFragment = UpdateProfilePhotoFragment()
        updateProfilePersonalFragment = UpdateProfilePersonalFragment()
        updateProfileEducationFragment = UpdateProfileEducationFragment()
        updateProfileFamilyFragment = UpdateProfileFamilyFragment()
        updateProfileDesiredPartnerFragment = UpdateProfileDesiredPartnerFragment()
        updateProfileSocialMediaFragment = UpdateProfileSocialMediaFragment()
    }

    /**
     * Recreates the section if its field was cleared, then passes it with a tag from
     * javaClass.toString(). That gives text like "class
     * com.fenlelia.fragment.UpdateProfileGeneralFragment", so each section type gets its own tag.
     */
    override fun replaceWithUpdateProfileGeneralFragment() {
        if (updateProfileGeneralFragment == null) {
            updateProfileGeneralFragment = UpdateProfileGeneralFragment()
        }
        replaceFragment(
            updateProfileGeneralFragment!!,
            updateProfileGeneralFragment!!.javaClass.toString()
        )
    }

    /**
     * Same create-if-null, then replace, pattern as the general section; the tag is built from
     * this fragment's own class.
     */
    override fun replaceWithUpdateProfileAstroReligionFragment() {
        if (updateProfileAstroReligionFragment == null) {
            updateProfileAstroReligionFragment = UpdateProfileAstroReligionFragment()
        }
        replaceFragment(
            updateProfileAstroReligionFragment!!,
            updateProfileAstroReligionFragment!!.javaClass.toString()
        )
    }

    override fun replaceWithUpdateProfilePersonalFragment() {
        if (updateProfilePersonalFragment == null) {
            updateProfilePersonalFragment = UpdateProfilePersonalFragment()
        }
        replaceFragment(
            updateProfilePersonalFragment!!,
            updateProfilePersonalFragment!!.javaClass.toString()
        )
    }

    override fun replaceWithUpdateProfileEductionFragment() {
        if (updateProfileEducationFragment == null) {
            updateProfileEducationFragment = UpdateProfileEducationFragment()
        }
        replaceFragment(
            updateProfileEducationFragment!!,
            updateProfileEducationFragment!!.javaClass.toString()
        )
    }

    override fun replaceWithUpdateProfileFamilyFragment() {
        if (updateProfileFamilyFragment == null) {
            updateProfileFamilyFragment = UpdateProfileFamilyFragment()
        }
        replaceFragment(
            updateProfileFamilyFragment!!,
            updateProfileFamilyFragment!!.javaClass.toString()
        )
    }

    /**
     * Like the other shortcuts, this reuses the instance made in onCreate, so returning to this
     * section shows the same fragment object, not a fresh one.
     */
    override fun replaceWithUpdateProfileDesiredPartnerFragment() {
        if (updateProfileDesiredPartnerFragment == null) {
            updateProfileDesiredPartnerFragment = UpdateProfileDesiredPartnerFragment()
        }
        replaceFragment(
            updateProfileDesiredPartnerFragment!!,
            updateProfileDesiredPartnerFragment!!.javaClass.toString()
        )
    }

    override fun replaceFragment(fragment: Fragment, backStackTag: String) {

    }

    /**
     * Does nothing when the activity has no support action bar.
     */
    override fun setActionBarTitle(actionbarTitle: String) {
        supportActionBar?.title = actionbarTitle
    }

    override fun onBackPressed() {
        // The keyboard is hidden before navigating, so it does not stay open over the previous
        // section or the screen behind this activity.
        AppAndroidUtils.hideKeyboard(this)
        when {
            // With two entries the top one is popped and the first section stays. With one or zero
            // the activity finishes, so the first section is never popped to leave an empty
            // container.
            supportFragmentManager.backStackEntryCount > 1 -> {
                supportFragmentManager.popBackStackImmediate()
            }
            else -> {
                finish()
            }
        }
    }

}
