/*
 * Gives fragments shared helpers for their host activity, navigation, dialogs and cross-fragment
 * refreshes. onCreate must run first: it sets the window title from the manifest label, stores the
 * host as appIActivity and builds the wait dialog that the show and hide helpers use. The
 * navigation helpers hide the keyboard, go ahead only when the network is up, start the next
 * screen and play the forward animation. The shortlist helpers pass one changed profile to the
 * list fragments held by MainActivity's profilesFragment, so those lists stay in step.
 */
package com.fenlelia.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.fenlelia.activity.MainActivity
import com.fenlelia.activity.PlanListActivity
import com.fenlelia.activity.UploadPhotoActivity
import com.fenlelia.activity.UserProfileDetailsActivity
import com.fenlelia.dialog.DialogUpgradeNow
import com.fenlelia.model.ProfileDTO
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.AppConstants
import com.fenlelia.util.AppWaitDialog

open class BaseFragment : Fragment() {

    /**
     * Set in onCreate by casting the host, so the host activity must implement AppIActivity or
     * onCreate throws ClassCastException; reading it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var appIActivity: AppIActivity
    /**
     * Created in onCreate and null until then, which is why showWaitDialog and hideWaitDialog
     * check it.
     */
    var mWaitDialog: AppWaitDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the cast below, so the title is set even when the cast then fails.
        resetTitles()
        appIActivity= activity as AppIActivity
        mWaitDialog = AppWaitDialog(activity!!)

    }

    // The same check in property form.
    @get:JvmName("isAttachedToActivityValue")
    val isAttachedToActivity: Boolean
        get() = isAttachedToActivity()

    /**
     * True only while the fragment has an activity and is added; the helpers below check this
     * before touching the UI or resources.
     */
    fun isAttachedToActivity() : Boolean {
        return (activity != null && isAdded)
    }

    fun isNotAttachedToActivity() : Boolean {
        return (activity == null || !isAdded)
    }

    /**
     * Sends the profile, its list position and a deep-link flag of false; the outcome comes back
     * to onActivityResult with AppConstants.RESULT_CODE as the request code. When the network is
     * down, nothing opens and this method shows no message.
     */
    fun openUserProfileDetailsActivity(profileDTO: ProfileDTO, position : Int){
        AppAndroidUtils.hideKeyboard(activity as Activity?)

        if (AppAndroidUtils.isNetWorkAvailable()) {
            val intent = Intent(activity!!, UserProfileDetailsActivity::class.java)
            intent.putExtra("model", profileDTO)
            intent.putExtra("position", position)
            intent.putExtra("is_from_deep_linking", false)

            startActivityForResult(intent, AppConstants.RESULT_CODE)
            AppAndroidUtils.startFwdAnimation(activity!! as Activity)
        }
    }

    /**
     * The is_from_home flag is always true from here; results return under the
     * AppConstants.UPLOAD_PHOTO_RESULT request code.
     */
    fun openUploadActivity(){
        AppAndroidUtils.hideKeyboard(activity as Activity?)

        if (AppAndroidUtils.isNetWorkAvailable()) {
            val intent = Intent(activity as Context?, UploadPhotoActivity::class.java)
            intent.putExtra("is_from_home",true)
            startActivityForResult(intent, AppConstants.UPLOAD_PHOTO_RESULT)
            AppAndroidUtils.startFwdAnimation(activity as Activity?)
        }
    }

    /**
     * Confirming dismisses the dialog and opens the plan list; cancelling only dismisses it. The
     * dialog is shown through childFragmentManager with no tag.
     */
    fun showUpgradeDialog() {
        val dialogFragment = DialogUpgradeNow()
        dialogFragment.setCallback(object : DialogUpgradeNow.Callback {
            override fun onClickSaveDetails() {
                dialogFragment.dismiss()
                openPlanActivity()
            }

            override fun onCancel() {
                dialogFragment.dismiss()
            }

        })

        dialogFragment.show(childFragmentManager, null)
    }

    /**
     * For each of the six list fragments that is not null, calls updateDataFromAnotherFragment;
     * the connected, viewed-by and sent lists also get the "short_list" type. A null mainActivity
     * or profilesFragment skips every call.
     */
    fun updateRemoveShortList(mainActivity: MainActivity?, profileDTO: ProfileDTO){

        if(mainActivity != null && mainActivity.profilesFragment!=null && mainActivity.profilesFragment!!.matchesFragment!=null) {
            mainActivity.profilesFragment!!.matchesFragment!!.updateDataFromAnotherFragment(profileDTO)
        }
        if(mainActivity != null && mainActivity.profilesFragment!=null && mainActivity.profilesFragment!!.recentJoinedFragment!=null) {
            mainActivity.profilesFragment!!.recentJoinedFragment!!.updateDataFromAnotherFragment(profileDTO)
        }
        if(mainActivity != null && mainActivity.profilesFragment!=null && mainActivity.profilesFragment!!.shortlistedFragment!=null) {
            mainActivity.profilesFragment!!.shortlistedFragment!!.updateDataFromAnotherFragment(profileDTO)
        }
        if(mainActivity != null && mainActivity.profilesFragment!=null && mainActivity.profilesFragment!!.connectedFragment!=null) {
            mainActivity.profilesFragment!!.connectedFragment!!.updateDataFromAnotherFragment(profileDTO, "short_list")
        }

        if(mainActivity != null && mainActivity.profilesFragment!=null && mainActivity.profilesFragment!!.profileViewedByFragment!=null) {
            mainActivity.profilesFragment!!.profileViewedByFragment!!.updateDataFromAnotherFragment(profileDTO, "short_list")
        }

        if(mainActivity != null && mainActivity.profilesFragment!=null && mainActivity.profilesFragment!!.sentFragment!=null) {
            mainActivity.profilesFragment!!.sentFragment!!.updateDataFromAnotherFragment(profileDTO, "short_list")
        }

    }

    /**
     * Has the same body as updateRemoveShortList, so both send the profile to the same six lists
     * in the same order.
     */
    fun updateShortListData(mainActivity: MainActivity?, profileDTO: ProfileDTO) {

        if(mainActivity != null && mainActivity.profilesFragment!=null && mainActivity.profilesFragment!!.matchesFragment!=null) {
            mainActivity.profilesFragment!!.matchesFragment!!.updateDataFromAnotherFragment(profileDTO)
        }
        if(mainActivity != null && mainActivity.profilesFragment!=null && mainActivity.profilesFragment!!.recentJoinedFragment!=null) {
            mainActivity.profilesFragment!!.recentJoinedFragment!!.updateDataFromAnotherFragment(profileDTO)
        }
        if(mainActivity != null && mainActivity.profilesFragment!=null && mainActivity.profilesFragment!!.shortlistedFragment!=null) {
            mainActivity.profilesFragment!!.shortlistedFragment!!.updateDataFromAnotherFragment(profileDTO)
        }
        if(mainActivity != null && mainActivity.profilesFragment!=null && mainActivity.profilesFragment!!.connectedFragment!=null) {
            mainActivity.profilesFragment!!.connectedFragment!!.updateDataFromAnotherFragment(profileDTO, "short_list")
        }

        if(mainActivity != null && mainActivity.profilesFragment!=null && mainActivity.profilesFragment!!.profileViewedByFragment!=null) {
            mainActivity.profilesFragment!!.profileViewedByFragment!!.updateDataFromAnotherFragment(profileDTO, "short_list")
        }

        if(mainActivity != null && mainActivity.profilesFragment!=null && mainActivity.profilesFragment!!.sentFragment!=null) {
            mainActivity.profilesFragment!!.sentFragment!!.updateDataFromAnotherFragment(profileDTO, "short_list")
        }
    }

    /**
     * Private, so within this class it is reached only when the user confirms in the upgrade
     * dialog.
     */
    private fun openPlanActivity() {
        startActivity(Intent(activity!!, PlanListActivity::class.java))
        AppAndroidUtils.startFwdAnimation(activity!!  as Activity)
    }


    /**
     * Does nothing when the fragment is detached or onCreate has not run yet.
     */
    fun showWaitDialog() {
        if (isAttachedToActivity() && mWaitDialog != null) {
            mWaitDialog!!.show()
        }
    }

    /**
     * Shares the attachment and null checks of showWaitDialog, so calling it late in the lifecycle
     * does nothing.
     */
    fun hideWaitDialog() {
        if (isAttachedToActivity() && mWaitDialog != null) {
            mWaitDialog!!.dismiss()
        }
    }

    /**
     * The host must be an AppCompatActivity or the cast throws. With bShow false the bar is
     * hidden; with no action bar, nothing happens.
     */
    fun showActionBar(bShow: Boolean) {

        val activity = activity
        val supportActionBar = (activity as AppCompatActivity).supportActionBar
        if (supportActionBar == null || !bShow) {
            supportActionBar?.hide()
            return
        }
        supportActionBar.show()
    }

    /**
     * Returns an empty string while detached, because Fragment.getResources throws when there is
     * no context.
     */
    fun resourceToString(resource: Int): CharSequence {
        return if (isAttachedToActivity()) resources.getString(resource) else ""
    }

    // Sets the host activity's title from the label declared for it in the manifest
    private fun resetTitles() {
        try {
            // Reads the host activity's manifest entry; GET_META_DATA also loads that entry's
            // meta-data.
            val info = activity?.let { activity?.getPackageManager()?.getActivityInfo(it.getComponentName(), PackageManager.GET_META_DATA) }
            // A labelRes of 0 means the manifest gives no label resource, so the current title is
            // left unchanged.
            if (info != null && info.labelRes == 0) {
                return
            }
            activity?.setTitle(info!!.labelRes)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    fun setActionBarTitle(actionbarTitle: String) {
    }
}
