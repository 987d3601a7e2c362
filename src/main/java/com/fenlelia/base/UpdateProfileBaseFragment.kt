/*
 * Shared base for the profile-section fragments. onCreate binds the host activity and loads the
 * user, enum and global models from preference JSON. Dialog, error and resource helpers check
 * attachment first, so callbacks that arrive after detach do nothing to the UI. callAccountAPI
 * refreshes the stored user from the server.
 */
package com.fenlelia.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.fenlelia.activity.UpdateProfileActivity
import com.fenlelia.api.BaseAPIHelperAuth
import com.fenlelia.model.EnumDTO
import com.fenlelia.model.GlobalDTO
import com.fenlelia.model.User
import com.fenlelia.util.AppPreferenceStorage
import com.fenlelia.util.AppWaitDialog
import com.fenlelia.util.SneakerUtils

open class UpdateProfileBaseFragment : Fragment() {

    var user: User = User()
    var enumDTO: EnumDTO = EnumDTO()
    var globalDTO: GlobalDTO = GlobalDTO()
    var mWaitDialog: AppWaitDialog? = null
    var updateProfileIActivity: UpdateProfileIActivity? = null
    var mActivity: UpdateProfileActivity? = null

    /**
     * The two checks are exact negations of each other. The UI helpers below go through the first
     * one.
     */
    fun isAttachedToActivity() = activity != null && isAdded
    fun isNotAttachedToActivity() = activity == null || isAdded.not()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requires an attached UpdateProfileActivity host: activity!! and the non-null cast throw
        // otherwise. The enum and global preference strings must also be present, because of the
        // !! on their reads.
        mWaitDialog = AppWaitDialog(activity!!)
        updateProfileIActivity = (activity as UpdateProfileIActivity?)
        mActivity = (activity as UpdateProfileActivity)
        user = User()
        user = user.stringToJson(AppPreferenceStorage.getUserModel())
        enumDTO = EnumDTO()
        enumDTO = enumDTO.stringToJson(AppPreferenceStorage.getEnumsModel()!!)
        globalDTO = GlobalDTO()
        globalDTO = globalDTO.stringToJson(AppPreferenceStorage.getGlobalModel()!!)
    }

    /**
     * Shows the bar when bShow is true, hides it otherwise, and does nothing if the host has no
     * support action bar.
     */
    fun showActionBar(bShow: Boolean) {
        val actionBar = (activity as AppCompatActivity).supportActionBar
        if (actionBar != null && bShow) {
            actionBar.show()
        } else if (actionBar != null) {
            actionBar.hide()
        }
    }

    fun replaceFragment(fragment: Fragment, backStackTag: String) {
    }

    fun setActionBarTitle(actionbarTitle: String) {
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Fetches the account and saves it as Gson JSON even when the fragment is detached, so the
     * next read of the user model sees the update. Only the dialog and error UI depend on
     * attachment.
     */
    fun callAccountAPI() {
        FenleLiaApplication.apiHelper!!.getAccount(object :
            BaseAPIHelperAuth.OnRequestComplete<User> {
            override fun onSuccess(data: User) {
                val data1 = Gson().toJson(data)
                AppPreferenceStorage.saveUserDetails(data1)
                if (isAttachedToActivity()) {
                    hideWaitDialog()
                }
            }

            override fun onFailure(error: String?, errorCode: Int) {
                if (isAttachedToActivity()) {
                    hideWaitDialog()
                }
                // An error message is shown only when the text is non-empty and the fragment is
                // still attached.
                if (error.isNullOrEmpty().not() && isAttachedToActivity()) {
                    SneakerUtils.error(activity!!, error)
                }

            }
        })
    }

    fun showWaitDialog() {
        if (isAttachedToActivity()) {
            mWaitDialog?.show()
        }
    }

    fun hideWaitDialog() {
        if (isAttachedToActivity()) {
            mWaitDialog?.dismiss()
        }
    }

    /**
     * Returns an empty string while detached, because reading resources from a detached fragment
     * throws.
     */
    fun resourceToString(resource: Int): CharSequence {
        var getString: CharSequence = ""
        if (isAttachedToActivity()) {
            getString = this.resources.getString(resource)
        }
        return getString
    }

    /**
     * Needs mActivity from onCreate. commit schedules the removal rather than running it at once.
     */
    fun removeFragment() {
        mActivity!!.supportFragmentManager.beginTransaction().remove(this).commit()
    }
}
