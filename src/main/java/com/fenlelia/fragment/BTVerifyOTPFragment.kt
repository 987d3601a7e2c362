/*
 * Shows a bottom sheet where the user enters a six-digit OTP sent to a mobile number, checks it
 * through the API, and sends the user on to the next step. The mobile number and the source flow
 * come from the fragment arguments once the view exists. The verify button checks the input before
 * calling postOTPVerify. The resend link calls postResendOTP and is re-enabled by a Handler task
 * 30 seconds later. Both network calls show the shared wait dialog, which their callbacks hide.
 * After a successful check, the login flow opens the change-password sheet and the sign-up flow
 * restarts MainActivity as a fresh task.
 */
package com.fenlelia.fragment

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.annotation.NonNull
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.fenlelia.R
import com.fenlelia.activity.LauncherActivity
import com.fenlelia.activity.MainActivity
import com.fenlelia.api.APIHelper
import com.fenlelia.api.ApiInterface
import com.fenlelia.model.CommonResponse
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.AppPreferenceStorage
import com.fenlelia.util.AppWaitDialog
import com.fenlelia.util.SneakerUtils
import com.fenlelia.view.Button
import com.fenlelia.view.PinEntryEditText
import com.fenlelia.view.TextView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BTVerifyOTPFragment : BottomSheetDialogFragment() {

    /**
     * Set to this fragment in onCreate and passed to SneakerUtils, which shows the error and
     * success messages.
     */
    private var mFragment: Fragment? = null
    private var mWaitDialog: AppWaitDialog? = null
    /**
     * Replaced in onCreate by the host activity, which must be a LauncherActivity or the cast
     * throws; its fragment manager shows the change-password sheet.
     */
    private var mActivity: LauncherActivity = LauncherActivity()

    /**
     * Both start empty and are overwritten from the arguments in setUpOnClickListener; they become
     * null if a key is missing.
     */
    private var mobileNumber: String? = ""
    private var isFrom: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = getActivity() as LauncherActivity
        mFragment = this
        // activity!! throws if the fragment is not yet attached when onCreate runs.
        mWaitDialog = AppWaitDialog(activity!!)
    }

    fun showWaitDialog() {
        if (mWaitDialog != null) {
            mWaitDialog!!.show()
        }
    }

    fun hideWaitDialog() {
        if (mWaitDialog != null) {
            mWaitDialog!!.dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A transparent window background and no dim layer behind the sheet, so only the inflated
        // layout is visible.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        // Back and outside touches do not close the sheet, so only the back icon in the login flow
        // or a successful verify dismisses it.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        // The Material container with id design_bottom_sheet only exists once the dialog is shown,
        // so the behavior is looked up here.
        dialog.setOnShowListener {
            val bottomSheetInternal = dialog.findViewById<View>(R.id.design_bottom_sheet) as? FrameLayout
            val behavior = BottomSheetBehavior.from(bottomSheetInternal!!)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            // Keep the sheet expanded instead of letting it be dragged down
            behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // Setting the state back to expanded as soon as a drag starts stops the user
                    // from swiping the sheet closed.
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        behavior.state = BottomSheetBehavior.STATE_EXPANDED
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {}
            })
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottom_sheet_verify_otp, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This runs after the view and the activity exist, which the requireView lookups and the
        // activity references below depend on.
        setUpOnClickListener()
    }

    private fun setUpOnClickListener() {
        mobileNumber = arguments?.getString("mobile_number")
        isFrom = arguments?.getString("is_FROM")
        // For an argument of 9876543210 this shows "+91 9876543210 "; a missing argument shows
        // "+91 null ".
        requireView().findViewById<TextView?>(R.id.textViewMobileNumber)?.text = "+91 $mobileNumber "
        requireView().findViewById<TextView?>(R.id.textViewChangeNumber)?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity)
        }
        requireView().findViewById<TextView?>(R.id.textViewResendOTP)?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity)
            postResendOTPInBackground(mobileNumber)
        }
        requireView().findViewById<ImageView?>(R.id.textViewBackVerifyOTP)?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity)
            // The back icon only dismisses the sheet when it was opened from login; for any other
            // source it just hides the keyboard.
            when (isFrom) {
                "is_from_login" -> {
                    dismiss()
                }
            }

        }
        requireView().findViewById<Button?>(R.id.buttonVerifyOTP)?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity)
            // When offline, the click does nothing, with no message.
            if (AppAndroidUtils.isNetWorkAvailable()) {
                validatedVerifyOTPEnterData(mobileNumber)
            }
        }
        // Starts the first 30-second timer; until it fires, the resend link keeps whatever enabled
        // state the layout gives it.
        updateResendOTPButtonView()
    }

    private fun validatedVerifyOTPEnterData(mobileNumber: String?) {
        val userOTP: String = requireView().findViewById<PinEntryEditText>(R.id.editTextOTP).text.toString()
        val checkUserOTP = userOTP.trim()
        // Input is trimmed first, then checked for empty, then for a length of exactly six; for
        // example "  12345 " trims to "12345" and gets the error_valid_otp message.
        if (checkUserOTP.isEmpty()) {
            SneakerUtils.error(mFragment!!, getString(R.string.error_user_otp))
            requireView().findViewById<PinEntryEditText?>(R.id.editTextOTP)?.requestFocus()
        } else if (checkUserOTP.length != 6) {
            SneakerUtils.error(mFragment!!, getString(R.string.error_valid_otp))
            requireView().findViewById<PinEntryEditText?>(R.id.editTextOTP)?.requestFocus()
        } else {
            if (AppAndroidUtils.isNetWorkAvailable()) {
                AppAndroidUtils.hideKeyboard(activity)
                processToVerifyOTP(checkUserOTP, mobileNumber)
            }
        }
    }

    private fun processToVerifyOTP(userOTP: String, mobileNumber: String?) {
        showWaitDialog()
        // Throws if APIHelper.client is null.
        val apiService = APIHelper.client!!.create(ApiInterface::class.java)
        // mobileNumber!! throws if the mobile_number argument was missing.
        apiService.postOTPVerify(
            mobileNumber!!,
            userOTP
        ).enqueue(
            object : Callback<CommonResponse> {
                override fun onResponse(
                    @NonNull call: Call<CommonResponse>,
                    @NonNull response: Response<CommonResponse>
                ) {
                    hideWaitDialog()
                    val requestUrl = "" + response.raw().request()
                    Log.d("requestUrl", requestUrl)
                    // Only the HTTP status decides success; the CommonResponse body is not read.
                    // The verified flag is saved before the sheet closes.
                    if (response.isSuccessful) {
                        AppPreferenceStorage.saveMobileNumberVerified(true)
                        // The next sheet is shown through mActivity's fragment manager, so it does
                        // not depend on this fragment, which has just been dismissed.
                        dismiss()
                        when (isFrom) {
                            "is_from_login" -> {
                                openChangePasswordBottomSheet(mobileNumber)
                            }
                            "is_from_sign_up" -> {
                                openMainActivityClearHistory()
                            }
                        }
                    } else
                        SneakerUtils.error(mFragment!!,getString(R.string.hint_mobile_verify_failed))
                }

                // A network or conversion failure only hides the wait dialog and prints the stack
                // trace; the user sees no message.
                override fun onFailure(@NonNull call: Call<CommonResponse>, @NonNull t: Throwable) {
                    hideWaitDialog()
                    t.printStackTrace()
                }
            })
    }

    private fun openMainActivityClearHistory() {
        AppAndroidUtils.hideKeyboard(activity)
        // When offline, the user is not moved on, even though verification has already succeeded.
        if (AppAndroidUtils.isNetWorkAvailable()) {
            val intent = Intent(activity, MainActivity::class.java)
            intent.putExtra("is_type", "fragment_profile")
            intent.putExtra("is_from_deep_linking", false)
            // CLEAR_TASK with NEW_TASK removes the launcher activities, so MainActivity becomes
            // the root and opens on the profile screen.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            activity?.finish()
            AppAndroidUtils.startFwdAnimation(activity)
        }
    }

    private fun postResendOTPInBackground(mobileNumber: String?) {
        showWaitDialog()
        val apiService = APIHelper.client!!.create(ApiInterface::class.java)
        apiService.postResendOTP(
            mobileNumber!!
        ).enqueue(
            object : Callback<CommonResponse> {
                override fun onResponse(
                    @NonNull call: Call<CommonResponse>,
                    @NonNull responseDTO: Response<CommonResponse>
                ) {
                    hideWaitDialog()
                    val requestUrl = "" + responseDTO.raw().request()
                    Log.d("requestUrl", requestUrl)
                    // The callback can arrive after the sheet has closed; it returns here, after
                    // hiding the dialog, so requireView does not throw.
                    if (view == null) return
                    if (responseDTO.isSuccessful) {
                        // Clears the old entry, then disables the resend link and greys it out
                        // until the new 30-second timer re-enables it.
                        requireView().findViewById<PinEntryEditText>(R.id.editTextOTP).setText("")
                        SneakerUtils.success(mFragment!!,(getString(R.string.otp_send_sucess)) + " +91 " + mobileNumber)
                        requireView().findViewById<TextView?>(R.id.textViewResendOTP)?.isEnabled = false
                        requireView().findViewById<TextView?>(R.id.textViewResendOTP)?.setTextColor(ContextCompat.getColor(activity!!, R.color.defaultAppTextColor))
                        updateResendOTPButtonView()
                    } else
                        SneakerUtils.error(mFragment!!,getString(R.string.hint_we_apologize_for_the_inconvenience))
                }

                override fun onFailure(@NonNull call: Call<CommonResponse>, @NonNull t: Throwable) {
                    hideWaitDialog()
                    t.printStackTrace()
                }
            })
    }

    /**
     * Passes the same mobile number on to BTChangePasswordFragment under the same argument key.
     */
    fun openChangePasswordBottomSheet(mobileNumber: String?) {
        val bundle = Bundle()
        bundle.putString("mobile_number", mobileNumber)
        val changePasswordBottomSheet = BTChangePasswordFragment()
        changePasswordBottomSheet.arguments = bundle
        changePasswordBottomSheet.show(mActivity.supportFragmentManager, changePasswordBottomSheet.tag)
    }

    private fun updateResendOTPButtonView() {
        // A Handler with no arguments uses the calling thread's looper, which is the main thread
        // for these click and callback paths. Each call posts a separate delayed task.
        val handler = Handler()
        //30 Second Resend OTP Button
        handler.postDelayed({
            // The view?. calls make the task do nothing if the sheet's view is gone when it fires.
            view?.findViewById<TextView?>(R.id.textViewResendOTP)?.isEnabled = true
            view?.findViewById<TextView?>(R.id.textViewResendOTP)?.setTextColor(ContextCompat.getColor(activity!!, R.color.colorPrimary))
        }, 30000)
    }
}
