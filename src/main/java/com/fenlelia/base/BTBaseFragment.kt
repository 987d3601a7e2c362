/*
 * A base bottom-sheet dialog fragment that, on creation, loads the stored user, enum and global
 * models from AppPreferenceStorage and builds a wait dialog bound to the host activity. Its dialog
 * is transparent, undimmed, not cancelable, and held fully expanded even when dragged. Two
 * account-refresh calls save the fetched user as JSON, hide the wait dialog and dismiss the sheet.
 * One of them then asks MainActivity to check the sign-up steps. UI steps inside the callbacks are
 * guarded by the attachment check, since a response can arrive after the fragment has left its
 * activity.
 */
package com.fenlelia.base

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.fragment.app.Fragment

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.fenlelia.R
import com.fenlelia.activity.MainActivity
import com.fenlelia.api.BaseAPIHelperAuth
import com.fenlelia.model.EnumDTO
import com.fenlelia.model.GlobalDTO
import com.fenlelia.model.User
import com.fenlelia.util.AppPreferenceStorage
import com.fenlelia.util.AppWaitDialog
import com.fenlelia.util.SneakerUtils

open class BTBaseFragment : BottomSheetDialogFragment() {

    var mWaitDialog: AppWaitDialog? = null
    var mFragment: Fragment? = null

    var user: User = User()
    var enumDTO: EnumDTO = EnumDTO()
    var globalDTO: GlobalDTO = GlobalDTO()

    /**
     * Exact negation of isNotAttachedToActivity: true only when there is an activity and the
     * fragment is added.
     */
    fun isAttachedToActivity(): Boolean {
        return !(activity == null || !isAdded)
    }

    fun isNotAttachedToActivity(): Boolean {
        return activity == null || !isAdded
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment has no activity yet, because the wait dialog needs the activity
        // as its context.
        mWaitDialog = AppWaitDialog(activity ?: throw NullPointerException())
        mFragment = this

        // Unlike the next two models, a missing user model is not rejected here; it goes straight
        // to stringToJson.
        user = User().stringToJson(AppPreferenceStorage.getUserModel())

        // The enum and global models must already be stored; if either getter returns null,
        // onCreate throws.
        enumDTO = EnumDTO().stringToJson(AppPreferenceStorage.getEnumsModel() ?: throw NullPointerException())
        globalDTO = GlobalDTO().stringToJson(AppPreferenceStorage.getGlobalModel() ?: throw NullPointerException())
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        // The internal sheet view is looked up only once the dialog is shown, so expanding it
        // waits for this listener.
        dialog.setOnShowListener { _ ->

            val bottomSheetInternal: FrameLayout = dialog.findViewById<View>(R.id.design_bottom_sheet) as? FrameLayout
                    ?: throw NullPointerException()
            val behavior = BottomSheetBehavior.from(bottomSheetInternal)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED

            // Keep the sheet fully expanded whenever the user tries to drag it
            behavior?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        // Snapping back to expanded as soon as a drag starts keeps the sheet from
                        // being swiped away, matching the non-cancelable dialog.
                        behavior.state = BottomSheetBehavior.STATE_EXPANDED
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {

                }
            })

        }

        return dialog
    }

    fun callAccountAPICheckSteps() {
        FenleLiaApplication.apiHelper!!.getAccount(object : BaseAPIHelperAuth.OnRequestComplete<User> {
            override fun onSuccess(user: User) {
                // The user is saved before the attachment check, so the fresh account reaches
                // storage even if the sheet is already gone.
                AppPreferenceStorage.saveUserDetails(Gson().toJson(user)!!)

                if (isAttachedToActivity()) {
                    hideWaitDialog()
                    // The cast requires MainActivity as the host; any other activity type throws
                    // ClassCastException here.
                    dismiss()
                    (activity as MainActivity).checkUserSignUpSteps()
                }
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                if (isAttachedToActivity()) {
                    hideWaitDialog()
                }
                // Null or empty messages are skipped, as are messages once the fragment is no
                // longer attached.
                if (errorMessage.isNullOrEmpty().not() && isAttachedToActivity())
                    SneakerUtils.error(activity ?: throw NullPointerException(), errorMessage!!)

            }
        })
    }

    /**
     * Same flow as callAccountAPICheckSteps, but without the sign-up step check after dismissing.
     */
    fun callAccountAPI() {
        FenleLiaApplication.apiHelper!!.getAccount(object : BaseAPIHelperAuth.OnRequestComplete<User> {
            override fun onSuccess(user: User) {

                AppPreferenceStorage.saveUserDetails(Gson().toJson(user)!!)
                if (isAttachedToActivity()) {
                    hideWaitDialog()
                    dismiss()
                }

            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                if (isAttachedToActivity()) {
                    hideWaitDialog()
                }
                if (errorMessage.isNullOrEmpty().not() && isAttachedToActivity())
                    SneakerUtils.error(activity ?: throw NullPointerException(), errorMessage!!)
            }
        })
    }

    /* Loading Popup */

    fun showWaitDialog() {
        // Both wait-dialog helpers do nothing when detached, so callbacks may call them without
        // checking first.
        if (isAttachedToActivity())
            mWaitDialog?.show()
    }

    fun hideWaitDialog() {
        if (isAttachedToActivity())
            mWaitDialog?.dismiss()
    }

    fun resourceToString(resource: Int): CharSequence {
        // Returns an empty string when detached, rather than reading resources, which needs a host
        // context.
        return if (isAttachedToActivity())
            resources.getString(resource)
        else
            ""
    }

}
