/*
 * Shows a non-dismissable bottom sheet where the user enters a six-digit OTP for the mobile number
 * passed in its arguments, and can ask for the code to be sent again. onCreate keeps the host
 * activity and builds a wait dialog, onCreateDialog pins the sheet expanded, and onActivityCreated
 * wires the listeners that lead to validation and to Retrofit calls. Each callback hides the wait
 * dialog before acting on the result. A successful verification saves a verified flag and
 * dismisses the sheet, while a successful resend greys out the resend link until a 30-second timer
 * enables it again.
 */
package com.fenlelia.fragment

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.fenlelia.R
import com.fenlelia.activity.MainActivity
import com.fenlelia.api.APIHelper
import com.fenlelia.api.ApiInterface
import com.fenlelia.model.CommonResponse
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.AppPreferenceStorage
import com.fenlelia.util.SneakerUtils
import com.fenlelia.view.Button
import com.fenlelia.view.PinEntryEditText
import com.fenlelia.view.TextView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BTHomeVerifyOTPFragment :
    BottomSheetDialogFragment() {


    private var mFragment: Fragment? = null
    private var mWaitDialog: com.fenlelia.util.AppWaitDialog? = null
    /**
     * Replaced in setUpOnClickListener by the "mobile_number" argument, which can be null; both
     * network calls assert it non-null with !!.
     */
    private var mobileNumber: String? = ""
    /**
     * Starts as a new instance and is reassigned in onCreate to the real host, which the back-key
     * handler finishes.
     */
    private var mActivity: MainActivity = MainActivity()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws ClassCastException if the sheet is hosted by any activity other than
        // MainActivity.
        mActivity = activity as MainActivity
        mFragment = this
        mWaitDialog =
            com.fenlelia.util.AppWaitDialog(activity!!)
    }

    /**
     * mWaitDialog is only created in onCreate, so calls made before that show nothing.
     */
    fun showWaitDialog() {
        if (mWaitDialog != null) {
            mWaitDialog!!.show()
        }
    }

    fun hideWaitDialog() {
        mWaitDialog?.dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)

        val window = dialog.window
        // A transparent window background lets the inflated layout's own background define the
        // sheet's look, and clearing the dim flag leaves the screen behind it undimmed.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

        // Neither back nor a tap outside closes the sheet, so the only exit shown here is
        // dismiss() after a successful verification.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        dialog.setOnShowListener {
            // The design_bottom_sheet container exists only once the dialog is shown, which is why
            // this lookup runs in the show listener; if it is missing, the listener throws.
            val bottomSheet =
                dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) as? FrameLayout
                    ?: throw NullPointerException()
            val behavior: BottomSheetBehavior<FrameLayout> = BottomSheetBehavior.from(bottomSheet)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onSlide(bottomSheet: View, slideOffset: Float) {}
                // A drag is immediately overridden back to expanded, so the user cannot swipe the
                // sheet down or hide it.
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
    ): View? {
        return inflater.inflate(
            R.layout.bottom_sheet_verify_otp,
            container, false
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setUpOnClickListener()
    }

    private fun setUpOnClickListener() {
        // Read at view setup rather than in onCreate, and shared with both click handlers through
        // the field.
        mobileNumber = arguments?.getString("mobile_number")
        requireView().findViewById<TextView>(R.id.textViewMobileNumber)?.text = "+91 $mobileNumber "
        requireView().findViewById<TextView>(R.id.textViewChangeNumber)
            ?.setOnClickListener(object : View.OnClickListener {
                // The change-number link only hides the keyboard; it starts no request and does
                // not close the sheet.
                override fun onClick(v: View) {
                    AppAndroidUtils.hideKeyboard(activity as Activity)
                }
            })
        requireView().findViewById<TextView>(R.id.textViewResendOTP)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    AppAndroidUtils.hideKeyboard(activity as Activity)
                    postResendOTPInBackground(mobileNumber)
                }
            })
        requireView().findViewById<Button>(R.id.buttonVerifyOTP)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    AppAndroidUtils.hideKeyboard(activity as Activity)
                    // The network check repeats inside validatedVerifyOTPEnterData, so with no
                    // network nothing happens and no message is shown.
                    if (AppAndroidUtils.isNetWorkAvailable()) {
                        validatedVerifyOTPEnterData(mobileNumber)
                    }
                }
            })
        // Schedules the first enabling of the resend link 30 seconds after the views are set up.
        updateResendOTPButtonView()
        view?.setOnKeyListener(object :
            android.view.View.OnKeyListener {
            override fun onKey(v: android.view.View?, keyCode: Int, event: KeyEvent): Boolean {

                // Consumes the back key and finishes the whole host activity instead of just
                // closing the sheet.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mActivity.finish()
                    return true
                }

                return false
            }
        })
    }


    /**
     * Checks run in order on the trimmed text: empty gives error_user_otp, any length other than 6
     * gives error_valid_otp, otherwise the request is sent if the network is up. For example, "
     * 12345 " trims to "12345", length 5, so the valid-OTP error is shown and focus returns to the
     * field.
     */
    private fun validatedVerifyOTPEnterData(mobileNumber: String?) {
        val editTextOTP = requireView().findViewById<PinEntryEditText>(R.id.editTextOTP)
        val userOTP = editTextOTP.text.toString().trim()
        if (userOTP.isEmpty()) {
            SneakerUtils.error(mFragment ?: throw NullPointerException(),getString(R.string.error_user_otp))
            requireView().findViewById<PinEntryEditText>(R.id.editTextOTP)?.requestFocus()
        } else if (userOTP.length != 6) {
            SneakerUtils.error(mFragment ?: throw NullPointerException(),getString(R.string.error_valid_otp))
            requireView().findViewById<PinEntryEditText>(R.id.editTextOTP)?.requestFocus()
        } else if (AppAndroidUtils.isNetWorkAvailable()) {
            AppAndroidUtils.hideKeyboard(activity as Activity)
            processToVerifyOTP(
                userOTP,
                mobileNumber
            )

        }
    }

    /**
     * Shows the wait dialog, then enqueues an asynchronous verify request for the number and code.
     * A non-success HTTP status shows hint_mobile_verify_failed, while a transport failure only
     * prints the stack trace, so the user gets no message.
     */
    private fun processToVerifyOTP(userOTP: String, mobileNumber: String?) {
        showWaitDialog()
        val api = APIHelper.client!!.create(ApiInterface::class.java)
        val call = api.postOTPVerify(mobileNumber!!, userOTP)

        call.enqueue(object : Callback<CommonResponse> {
            override fun onResponse(
                call: Call<CommonResponse>,
                response: Response<CommonResponse>
            ) {
                hideWaitDialog()

                val requestUrl = response!!.raw().request()
                Log.d("requestUrl", "" + requestUrl)
                if (response!!.isSuccessful) {
                    // The flag is saved before dismiss() so it is already stored when the sheet
                    // closes.
                    AppPreferenceStorage.saveMobileNumberVerified(true)
                    dismiss()
                } else {
                    SneakerUtils.error(mFragment ?: throw NullPointerException(),getString(R.string.hint_mobile_verify_failed))
                }
            }

            override fun onFailure(call: Call<CommonResponse>, t: Throwable) {
                hideWaitDialog()

                t.printStackTrace()
            }
        })
    }

    /**
     * Shows the wait dialog and enqueues a resend request for the same number; like verification,
     * a transport failure only hides the dialog and logs.
     */
    private fun postResendOTPInBackground(mobileNumber: String?) {
        showWaitDialog()
        val api = APIHelper.client!!.create(ApiInterface::class.java)
        val call = api.postResendOTP(mobileNumber!!)

        call.enqueue(object : Callback<CommonResponse> {
            override fun onResponse(
                call: Call<CommonResponse>,
                responseDTO: Response<CommonResponse>
            ) {
                hideWaitDialog()
                // If the sheet's view is already gone, the callback stops here and touches no
                // widgets.
                if (view == null) return

                val requestUrl = responseDTO?.raw()?.request()
                Log.d("requestUrl", "" + requestUrl)
                if (responseDTO!!.isSuccessful) {
                    // On success the old code is cleared, the number is echoed in a success
                    // message, and the link is disabled and recoloured to the default text colour
                    // until the new timer fires.
                    requireView().findViewById<PinEntryEditText>(R.id.editTextOTP).setText("")
                    SneakerUtils.success(mFragment ?: throw NullPointerException(),getString(R.string.otp_send_sucess) + " +91 $mobileNumber")
                    requireView().findViewById<TextView>(R.id.textViewResendOTP)?.isEnabled = false
                    requireView().findViewById<TextView>(R.id.textViewResendOTP)?.setTextColor(
                        ContextCompat.getColor(
                            activity ?: throw NullPointerException(),
                            R.color.defaultAppTextColor
                        )
                    )
                    updateResendOTPButtonView()
                } else {
                    SneakerUtils.error(mFragment ?: throw NullPointerException(),getString(R.string.hint_we_apologize_for_the_inconvenience))
                }
            }

            override fun onFailure(call: Call<CommonResponse>, t: Throwable) {
                hideWaitDialog()
                t.printStackTrace()
            }
        })
    }


    /**
     * Handler() binds to the calling thread's looper, so the runnable runs on the UI thread when
     * this is called from the lifecycle or from a Retrofit callback. The delay is 30 * 1000 =
     * 30000 ms. Posted runnables are never cancelled, so each successful resend adds its own
     * independent timer.
     */
    private fun updateResendOTPButtonView() {
        Handler().postDelayed({
            // The sheet may already be dismissed when the delay ends
            val rootView = view ?: return@postDelayed
            // Enables the link and sets its colour to colorPrimary, undoing the grey state set
            // after a resend.
            rootView.findViewById<TextView>(R.id.textViewResendOTP)?.isEnabled = true
            rootView.findViewById<TextView>(R.id.textViewResendOTP)?.setTextColor(
                ContextCompat.getColor(
                    activity ?: throw NullPointerException(),
                    R.color.colorPrimary
                )
            )
        }, 30 * 1000)
    }

}
