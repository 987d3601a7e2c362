/*
 * Shows a bottom sheet where the user enters a new password twice, checks both entries in a fixed
 * order, and posts the password with the "mobile_number" argument through Retrofit. onCreate
 * caches the host activity and a wait dialog. onCreateDialog builds a sheet that cannot be
 * cancelled, does not dim the screen and stays expanded, and onActivityCreated wires the two
 * buttons. A valid entry reaches callChangePasswordAPI, which shows the wait dialog until the
 * async callback hides it. On success it dismisses this sheet and opens BTLoginFragment, while
 * validation and server errors go to SneakerUtils.error with this fragment as the target.
 */
package com.fenlelia.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.fenlelia.R
import com.fenlelia.activity.LauncherActivity
import com.fenlelia.api.APIHelper
import com.fenlelia.api.ApiInterface
import com.fenlelia.model.ChangePassword
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.AppWaitDialog
import com.fenlelia.util.SneakerUtils
import com.fenlelia.view.Button
import com.fenlelia.view.ShowHidePasswordEditText

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BTChangePasswordFragment : BottomSheetDialogFragment() {
    /**
     * Null until onCreate, so showWaitDialog and hideWaitDialog do nothing if called earlier.
     */
    private var mWaitDialog: AppWaitDialog? = null
    /**
     * Holds a directly constructed instance until onCreate replaces it with the host;
     * openLoginBottomSheet uses its supportFragmentManager, so it depends on that replacement.
     */
    private var mActivity: LauncherActivity = LauncherActivity()
    private var mFragment: Fragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws ClassCastException if the host activity is not a LauncherActivity.
        mActivity = activity as LauncherActivity
        // Inside the Retrofit callback, this refers to the anonymous Callback, so the callbacks
        // use this field to pass the fragment to SneakerUtils.error.
        mFragment = this
        this.mWaitDialog = AppWaitDialog(this.activity as Context)
    }

    /**
     * Funtion to open wait dialog.
     */
    fun showWaitDialog() {
        if (null != this.mWaitDialog) {
            this.mWaitDialog!!.show()
        }
    }

    /**
     * Function to close wait dialog when complete the required job
     */
    fun hideWaitDialog() {
        if (null != this.mWaitDialog) {
            this.mWaitDialog!!.dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A transparent window background means only the inflated layout draws the sheet's look.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        // Back presses and outside taps do not close the sheet; it closes through dismiss() from
        // the back image or after a successful call.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        // The design_bottom_sheet container exists only once the dialog is shown, so the behavior
        // is looked up here; the !! throws if that id is absent.
        dialog.setOnShowListener { _ ->
            val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet) as? FrameLayout
            val behavior: BottomSheetBehavior<out View?> = BottomSheetBehavior.from(bottomSheet!!).apply {
                state = BottomSheetBehavior.STATE_EXPANDED
            }
            behavior.setBottomSheetCallback(object :
                BottomSheetBehavior.BottomSheetCallback() {
                override fun onSlide(bottomSheet: View, slideOffset: Float) {}
                // Any drag is forced back to STATE_EXPANDED, so the user cannot swipe the sheet
                // down or away.
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        behavior.state = BottomSheetBehavior.STATE_EXPANDED
                    }
                }
            })
        }

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.bottom_sheet_change_password, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView has returned the view, so requireView and the lookups in
        // setUpOnClickListener do not throw.
        setUpOnClickListener()
    }

    /**
     * Function to the click listener on screen buttons and images
     */
    private fun setUpOnClickListener() {

        requireView().findViewById<ImageView>(R.id.textViewBackChangePassword)?.setOnClickListener {
            // Hides the keyboard before the sheet is dismissed so it does not stay open over the
            // activity.
            AppAndroidUtils.hideKeyboard(activity as Activity?)
            dismiss()
        }

        requireView().findViewById<Button>(R.id.buttonChangePassword)?.setOnClickListener {
            validatedChangePasswordEnterData()
        }

    }

    /**
     * Function to validate and get the data which the user has entered on the ChangePassword screen.
     */
    private fun validatedChangePasswordEnterData() {
        /**
         * @param getReset Password To Get password which user has entered.
         * @param getResetConfirmPassword To Get password confirm which user has entered.
         */
        val getReset = requireView().findViewById<ShowHidePasswordEditText>(R.id.editTextNewPassword).text.toString()
        // The checks below stop at the first failure, show its message and focus the offending
        // field. For example, "abc" fails the new-password minimum before the confirm field is
        // checked. The allowed lengths are 4 to 100 inclusive, so "abcd" passes.
        val getResetConfirmPassword = requireView().findViewById<ShowHidePasswordEditText>(R.id.editTextPasswordConfirm).text.toString()

        // Created before validation but filled only once every check passes.
        val resetPassword = ChangePassword()

        /**
         * To Check for reset password which user has entered is empty.
         */
        if (getReset.isEmpty()) {
            SneakerUtils.error(mFragment!!, getString(R.string.error_password))
            requireView().findViewById<ShowHidePasswordEditText>(R.id.editTextNewPassword)?.requestFocus()
        } else {

            /**
             * To Check for reset password which user has entered is less than minimum length.
             */
            if (getReset.length < 4) {
                SneakerUtils.error(mFragment!!, getString(R.string.error_password_minimum))
                requireView().findViewById<ShowHidePasswordEditText>(R.id.editTextNewPassword)?.requestFocus()
            } else {

                /**
                 * To Check for reset password which user has entered is greater than maximum length.
                 */
                if (getReset.length > 100) {
                    SneakerUtils.error(mFragment!!, getString(R.string.error_password_maximum))
                    requireView().findViewById<ShowHidePasswordEditText>(R.id.editTextNewPassword)?.requestFocus()
                } else {

                    /**
                     * To Check for reset confirm password which user has entered is empty.
                     */
                    if (getResetConfirmPassword.isEmpty()) {
                        SneakerUtils.error(mFragment!!, getString(R.string.error_password_confirm))
                        requireView().findViewById<ShowHidePasswordEditText>(R.id.editTextPasswordConfirm)?.requestFocus()
                    } else {

                        /**
                         * To Check for reset confirm password which user has entered is less than minimum length.
                         */
                        if (getResetConfirmPassword.length < 4) {
                            SneakerUtils.error(mFragment!!, getString(R.string.error_password_minimum_confirm))
                            requireView().findViewById<ShowHidePasswordEditText>(R.id.editTextPasswordConfirm)?.requestFocus()
                        } else {

                            /**
                             * To Check for reset confirm password which user has entered is greater than maximum length.
                             */
                            if (getResetConfirmPassword.length > 100) {
                                SneakerUtils.error(mFragment!!, getString(R.string.error_password_maximum_confirm))
                                requireView().findViewById<ShowHidePasswordEditText>(R.id.editTextPasswordConfirm)?.requestFocus()
                            } else {

                                /**
                                 * To Check for reset confirm password which user has entered is equals with reset password.
                                 */
                                if (getResetConfirmPassword != getReset) {
                                    SneakerUtils.error(mFragment!!, getString(R.string.error_password_password_confirm))
                                    requireView().findViewById<ShowHidePasswordEditText>(R.id.editTextPasswordConfirm)?.requestFocus()
                                } else {

                                    /**
                                     * Check For Internet Connection
                                     */
                                    resetPassword.mobile = arguments?.getString("mobile_number")
                                    // The mobile number comes from the fragment arguments and is
                                    // null if the caller did not supply "mobile_number".
                                    resetPassword.newPassword =  getReset

                                    // When this returns false, this method shows no message itself
                                    // and makes no call.
                                    if (AppAndroidUtils.isNetWorkAvailable()) {
                                        AppAndroidUtils.hideKeyboard(activity as Activity?)
                                        callChangePasswordAPI(resetPassword)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Function To Call Change Password API
     */
    private fun callChangePasswordAPI(resetPassword: ChangePassword) {
        // The dialog stays up until onResponse or onFailure calls hideWaitDialog.
        showWaitDialog()
        val callChangePassWord: Call<Void>?
        /**
         * Create the instance of API interface
         */
        val apiServiceDeleteData: ApiInterface? = APIHelper.getClient()?.create(ApiInterface::class.java)
        if (apiServiceDeleteData != null) {
            // The response type is Void, so the outcome is judged by HTTP status alone and no body
            // is parsed.
            callChangePassWord = apiServiceDeleteData.postResetPassword(resetPassword)
            callChangePassWord?.enqueue(object :
                Callback<Void?> {
                override fun onResponse(call: Call<Void?>, response: Response<Void?>) {
                    hideWaitDialog()
                    // Logs the raw OkHttp request, which shows the method and URL that were sent.
                    Log.d("requestUrl",  "" + response.raw().request())
                    // isSuccessful means a 2xx status; any other status falls through to the
                    // generic apology message.
                    if (response.isSuccessful) {
                        AppAndroidUtils.showLongToastMessage(getString(R.string.hint_password_successfully))
                        // Dismisses this sheet first, then shows the login sheet through the
                        // cached activity's fragment manager.
                        dismiss()
                        openLoginBottomSheet()
                    } else {
                        SneakerUtils.error(mFragment!!, getString(R.string.hint_we_apologize_for_the_inconvenience))
                    }
                }
                // Runs for network errors or request failures where no HTTP response was received,
                // and shows the same message as a non-2xx status.
                override fun onFailure(call: Call<Void?>, t: Throwable) {
                    hideWaitDialog()
                    t.printStackTrace()
                    SneakerUtils.error(mFragment!!, getString(R.string.hint_we_apologize_for_the_inconvenience))
                }
            })
        }
    }

     fun openLoginBottomSheet() {
         // A fragment that has not been added yet has a null tag, so the login sheet is shown
         // without a tag.
         val fragment = BTLoginFragment()
         fragment.show(mActivity.supportFragmentManager, fragment.tag)
     }
}
