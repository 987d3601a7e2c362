/*
 * Shows a login bottom sheet that checks a mobile number and password and then logs in through a
 * chain of network calls. After a successful login it fetches the account, then the enum lists,
 * then the global lists, saving each as JSON in AppPreferenceStorage. Once all of them succeed it
 * routes to one of three activities. One wait dialog covers the whole chain; each failure branch
 * hides it, and the last success hides it before navigating. A separate forgot-password path sends
 * an OTP request using the app signature hash and then opens the OTP-verification sheet.
 */
package com.fenlelia.fragment

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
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
import com.google.gson.Gson
import com.fenlelia.R
import com.fenlelia.activity.LauncherActivity
import com.fenlelia.activity.MainActivity
import com.fenlelia.activity.SignUpAstroActivity
import com.fenlelia.activity.SignUpGeneralActivity
import com.fenlelia.activity.WebViewActivity
import com.fenlelia.api.APIHelper
import com.fenlelia.api.ApiInterface
import com.fenlelia.api.BaseAPIHelperAuth
import com.fenlelia.base.FenleLiaApplication
import com.fenlelia.model.Authenticate
import com.fenlelia.model.EnumDTO
import com.fenlelia.model.GlobalDTO
import com.fenlelia.model.Login
import com.fenlelia.model.User
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.AppPreferenceStorage
import com.fenlelia.util.AppSignatureHelper
import com.fenlelia.util.AppWaitDialog
import com.fenlelia.util.SneakerUtils
import com.fenlelia.view.Button
import com.fenlelia.view.EditText
import com.fenlelia.view.ShowHidePasswordEditText
import com.fenlelia.view.TextView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Bottom sheet that can't be dismissed by back press or outside touch and stays fully expanded; it
 * leaves only through its own buttons or a completed flow.
 */
class BTLoginFragment : BottomSheetDialogFragment() {
    /**
     * First app signature, read in onActivityCreated; callSentOTPAPI unwraps it with !!, so a
     * forgot-password request depends on that step having run.
     */
    private var hashKey: String? = null
    private var mFragment: Fragment? = null
    /**
     * Single wait dialog shared by the login chain and the OTP request; each chain shows it once
     * and hides it on every exit path.
     */
    private var mWaitDialog: AppWaitDialog? = null
    private var mActivity: LauncherActivity  = LauncherActivity()

    /**
     * The host activity must be a LauncherActivity, or the cast throws; mActivity's fragment
     * manager is later used to show the register and OTP sheets.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = activity as LauncherActivity
        mFragment = this
        mWaitDialog = AppWaitDialog(activity!!)
    }

    /**
     * Null-checked so the show and hide helpers can be called from any callback without checking.
     */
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

    /**
     * Builds a transparent, undimmed, non-cancellable dialog and locks the sheet in the expanded
     * state.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        // Looked up in the show listener because the design_bottom_sheet container is only found
        // once the dialog is shown.
        dialog.setOnShowListener {
            val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet) as? FrameLayout
            val behavior: BottomSheetBehavior<FrameLayout?>? = BottomSheetBehavior.from<FrameLayout?>(bottomSheet!!)
            behavior?.state = BottomSheetBehavior.STATE_EXPANDED
            // Keep the sheet fully expanded whenever the user tries to drag it
            behavior?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // Any drag is answered by forcing STATE_EXPANDED again, so the user can't
                    // collapse or hide the sheet by dragging.
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        behavior?.state = BottomSheetBehavior.STATE_EXPANDED
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {}
            })
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.bottom_sheet_login, container, false)
    }

    /**
     * Reads the signature hash, then wires up the terms text and the click listeners once the view
     * exists.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val appSignatureHelper = AppSignatureHelper(activity!!)
        hashKey = appSignatureHelper.appSignatures[0]
        // Each thread only posts its setup back to the UI thread, so both setups touch views on
        // the main thread after this method returns.
        Thread(Runnable { activity?.runOnUiThread(Runnable { setUpTermAndCondition() }) }).start()
        Thread(Runnable { activity?.runOnUiThread(Runnable { setUpOnClickListener() }) }).start()
    }

    internal fun setUpOnClickListener() {
        // Checks the mobile field after each edit and rejects a number whose first digit is 0 to
        // 5.
        requireView().findViewById<EditText>(R.id.editTextMobileNoLogin)?.addTextChangedListener(object : TextWatcher {
            var len = 0
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                val editTextMobileNoLogin = requireView().findViewById<EditText>(R.id.editTextMobileNoLogin)
                len = editTextMobileNoLogin.text.toString().length
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                val editTextMobileNoLogin = requireView().findViewById<EditText>(R.id.editTextMobileNoLogin)
                val text = editTextMobileNoLogin.text.toString()
                // Only a one-character text is checked, so this rule applies to the first digit
                // only; for example, typing "4" into an empty field clears it and shows an error,
                // while "9" is kept.
                if (text.length == 1) {
                    when (text) {
                        "0", "1", "2", "3", "4", "5" -> updateEditTextLogin()
                    }
                }
            }
        })
        // Forgot password reuses the mobile field and asks for an OTP only after the same mobile
        // checks as login.
        requireView().findViewById<TextView>(R.id.textViewForgot)?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity!!)
            validatedEnterDataForForgot()
        }
        // Closes this sheet before showing the register sheet, so the two sheets are never open
        // together.
        requireView().findViewById<TextView>(R.id.textViewNewUser)?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity!!)
            dismiss()
            openRegisterBottomSheet()
        }
        requireView().findViewById<ImageView>(R.id.textViewBackLogin)?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity!!)
            dismiss()
        }
        requireView().findViewById<Button>(R.id.buttonLoginMain)?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity!!)
            validatedLoginEnterData()
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which shows an error and focuses
     * the failing field. The mobile must be non-empty and exactly 10 characters; the trimmed
     * password must be 4 to 100 characters.
     */
    private fun validatedLoginEnterData() {
        val editTextMobileNo= requireView().findViewById<EditText>(R.id.editTextMobileNoLogin)
        val mobile = editTextMobileNo.text.toString()
        val editTextPassword =requireView().findViewById<ShowHidePasswordEditText>(R.id.editTextPasswordLogin)
        // Trimming removes leading and trailing characters up to and including space, so "  abcd "
        // becomes "abcd" (length 4) and passes.
        val password = editTextPassword.text.toString().trim { it <= ' ' }
        if (mobile.isEmpty()) {
            SneakerUtils.error(mFragment!!, getString(R.string.error_mobile))
            requireView().findViewById<EditText>(R.id.editTextMobileNoLogin)?.requestFocus()
            return
        }
        if (mobile.length != 10) {
            SneakerUtils.error(mFragment!!, getString(R.string.error_mobile_validate))
            requireView().findViewById<EditText>(R.id.editTextMobileNoLogin)?.requestFocus()
            return
        }
        if (password.isEmpty()) {
            SneakerUtils.error(mFragment!!, getString(R.string.error_password))
            requireView().findViewById<ShowHidePasswordEditText>(R.id.editTextPasswordLogin)?.requestFocus()
            return
        }
        if (password.length < 4) {
            SneakerUtils.error(mFragment!!, getString(R.string.error_password_minimum))
            requireView().findViewById<ShowHidePasswordEditText>(R.id.editTextPasswordLogin)?.requestFocus()
            return
        }
        if (password.length > 100) {
            SneakerUtils.error(mFragment!!, getString(R.string.error_password_maximum))
            requireView().findViewById<ShowHidePasswordEditText>(R.id.editTextPasswordLogin)?.requestFocus()
            return
        }
        val login = Login()
        login.username = mobile
        login.password = password
        // The mobile number is saved before the network check, so it is stored even when no
        // request is sent.
        AppPreferenceStorage.saveMobileNumber(mobile)
        // Without a network nothing more happens here, and this method shows no message.
        if (AppAndroidUtils.isNetWorkAvailable()) {
            AppAndroidUtils.hideKeyboard(activity!!)
            callLoginAPI(login)
        }
    }

    /**
     * First link of the login chain; a success moves on to callAccountAPI with the wait dialog
     * still showing.
     */
    private fun callLoginAPI(login: Login) {
        showWaitDialog()
        val retrofit = APIHelper.client
        val apiInterface = retrofit!!.create(ApiInterface::class.java)
        val call = apiInterface.postLogin(login)
        call.enqueue(object : Callback<Authenticate?> {
            override fun onResponse(call: Call<Authenticate?>, response: Response<Authenticate?>) {
                Log.d("requestUrl", "" + response.raw().request())
                if (response.isSuccessful) {
                    val authenticate = response.body()
                    // The token is saved before callAccountAPI starts, so it is already in storage
                    // when the account request is made.
                    AppPreferenceStorage.saveUserToken(authenticate?.id_token)
                    callAccountAPI()
                } else {
                    // Any non-2xx login reply is reported as invalid credentials, whatever its
                    // status code.
                    hideWaitDialog()
                    SneakerUtils.error(mFragment!!, getString(R.string.hint_invalid_login_credentials))
                }
            }

            // On a transport failure the stack trace is printed and the generic apology is shown.
            override fun onFailure(call: Call<Authenticate?>, t: Throwable) {
                hideWaitDialog()
                t.printStackTrace()
                SneakerUtils.error(mFragment!!, getString(R.string.hint_we_apologize_for_the_inconvenience))
            }
        })
    }

    /**
     * Second link: fetches the user and stores it as JSON, and openHomeActivity later reads it
     * back from that stored copy.
     */
    private fun callAccountAPI() {
        val apiHelper = FenleLiaApplication.apiHelper
        apiHelper?.getAccount(object : BaseAPIHelperAuth.OnRequestComplete<User> {
            override fun onSuccess(response: User) {
                // An account that isn't activated ends the chain here: the dialog closes, no
                // message is shown, and the sheet stays open.
                if (response!!.activated!!) {
                    val userString = Gson().toJson(response)
                    AppPreferenceStorage.saveUserDetails(userString)
                    getEnumData()
                } else {
                    hideWaitDialog()
                }
            }

            // Same failure handling as the later links: hide the dialog and show the server
            // message only when it is non-empty.
            override fun onFailure(errorMessage: String?, errorCode: Int) {
                hideWaitDialog()
                if (!errorMessage.isNullOrEmpty()) {
                    SneakerUtils.error(mFragment!!, errorMessage)
                }
            }
        })
    }

    /**
     * Third link: stores the enum lists for later use and then starts the global-data request.
     */
    private fun getEnumData() {
        val apiHelper = FenleLiaApplication.apiHelper
        apiHelper?.getEnumsData(object : BaseAPIHelperAuth.OnRequestComplete<EnumDTO> {
            override fun onSuccess(response: EnumDTO) {
                // Each list gets the "select" hint inserted at index 0, shifting real values up by
                // one; for example, [A, B] becomes [hint, A, B]. The hint is saved as part of the
                // JSON, and every list must be non-null or !! throws.
                response!!.createdFor!!.add(0, getString(R.string.hint_select))
                response.genders!!.add(0, getString(R.string.hint_select))
                response.maritalStatus!!.add(0, getString(R.string.hint_select))
                response.horoscopes!!.add(0, getString(R.string.hint_select))
                response.manglik!!.add(0, getString(R.string.hint_select))
                response.bloodGroup!!.add(0, getString(R.string.hint_select))
                response.weight!!.add(0, getString(R.string.hint_select))
                response.bodyType!!.add(0, getString(R.string.hint_select))
                response.physicalDisability!!.add(0, getString(R.string.hint_select))
                response.spectacles!!.add(0, getString(R.string.hint_select))
                response.lens!!.add(0, getString(R.string.hint_select))
                response.complexions!!.add(0, getString(R.string.hint_select))
                response.nri!!.add(0, getString(R.string.hint_select))
                response.smoking!!.add(0, getString(R.string.hint_select))
                response.drinking!!.add(0, getString(R.string.hint_select))
                response.eatingHabits!!.add(0, getString(R.string.hint_select))
                response.income!!.add(0, getString(R.string.hint_select))
                response.brothers!!.add(0, getString(R.string.hint_select))
                response.sisters!!.add(0, getString(R.string.hint_select))
                response.fatherOccupation!!.add(0, getString(R.string.hint_select))
                response.montherOccupation!!.add(0, getString(R.string.hint_select))
                response.familyStatus!!.add(0, getString(R.string.hint_select))
                response.familyType!!.add(0, getString(R.string.hint_select))
                response.familyIncome!!.add(0, getString(R.string.hint_select))
                response.maleAge!!.add(0, getString(R.string.hint_select))
                response.femaleAge!!.add(0, getString(R.string.hint_select))
                response.motherTongues!!.add(0, getString(R.string.hint_select))
                // The list JSON, including the inserted hints, is saved before the chain moves on.
                val resultString = Gson().toJson(response)
                AppPreferenceStorage.saveEnumsDetails(resultString)
                getGlobalDataFromAPI()
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                hideWaitDialog()
                if (!errorMessage.isNullOrEmpty()) {
                    SneakerUtils.error(mFragment!!, errorMessage)
                }
            }
        })
    }

    /**
     * Last link: adds the same index-0 hint to five lists, saves them, and only then finishes
     * login.
     */
    private fun getGlobalDataFromAPI() {
        val apiHelper = FenleLiaApplication.apiHelper
        apiHelper?.getGlobalData(object : BaseAPIHelperAuth.OnRequestComplete<GlobalDTO> {
            override fun onSuccess(response: GlobalDTO) {
                response!!.educations.add(0, getString(R.string.hint_select))
                response.motherTongues.add(0, getString(R.string.hint_select))
                response.occupations.add(0, getString(R.string.hint_select))
                response.religions.add(0, getString(R.string.hint_select))
                response.states.add(0, getString(R.string.hint_select))
                val resultString = Gson().toJson(response)
                AppPreferenceStorage.saveGlobalDataDetails(resultString)
                // The dialog is hidden here rather than in openHomeActivity, which may start an
                // activity and finish this one.
                hideWaitDialog()
                openHomeActivity()
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                hideWaitDialog()
                if (!errorMessage.isNullOrEmpty()) {
                    SneakerUtils.error(mFragment!!, errorMessage)
                }
            }
        })
    }

    /**
     * Marks the user as logged in, then picks the next screen from two flags on the stored user.
     */
    private fun openHomeActivity() {
        AppPreferenceStorage.saveUserLoggedIn(true)
        // Reads the user saved by callAccountAPI, so this must run after that save.
        val user = User().stringToJson(AppPreferenceStorage.getUserModel()) as User
        // The flags are checked in order: gen false goes to general sign-up, even when ast is also
        // false; gen true with ast false goes to astro sign-up; both true goes to the main screen.
        when {
            !user.gen!! -> {
               openSignUpGeneralActivitySheet()
            }
            !user.ast!! -> {
                openSignUpAstroActivitySheet()
            }
            else -> {
                openMainActivityClearHistory()
            }
        }
    }

    /**
     * Applies the same two mobile checks as login (non-empty, exactly 10 characters) before asking
     * for a reset OTP.
     */
    private fun validatedEnterDataForForgot() {
        val editTextMobileNo  = requireView().findViewById<EditText>(R.id.editTextMobileNoLogin)
        val mobile = editTextMobileNo?.text.toString()
        if (mobile.isEmpty()) {
            SneakerUtils.error(mFragment!!, getString(R.string.error_mobile))
            requireView().findViewById<EditText>(R.id.editTextMobileNoLogin)?.requestFocus()
            return
        }
        if (mobile.length != 10) {
            SneakerUtils.error(mFragment!!, getString(R.string.error_mobile_validate))
            requireView().findViewById<EditText>(R.id.editTextMobileNoLogin)?.requestFocus()
            return
        }
        // Offline, the request is skipped and no message is shown.
        if (AppAndroidUtils.isNetWorkAvailable()) {
            AppAndroidUtils.hideKeyboard(activity!!)
            AppAndroidUtils.hideKeyboardFragment(activity!!, requireView().findViewById<TextView>(R.id.textViewForgot))
            callSentOTPAPI(mobile)
        }

    }

    /**
     * Sends the mobile number and the signature hash to the reset-password OTP endpoint.
     */
    private fun callSentOTPAPI(mNumber: String) {
        showWaitDialog()
        val retrofit = APIHelper.client
        val apiInterface = retrofit!!.create(ApiInterface::class.java)
        // The endpoint takes the number as a Long, so the 10-character text is parsed here.
        val mobileLong = mNumber.toLong()
        val call = apiInterface.postResetPasswordOTP(mobileLong, hashKey!!)
        call.enqueue(object : Callback<Void?> {
            override fun onResponse(call: Call<Void?>, response: Response<Void?>) {
                hideWaitDialog()
                Log.d("requestUrl", "" + response.raw().request())
                if (response.isSuccessful) {
                    // On success this sheet closes and the verify sheet gets the number, along
                    // with a flag saying it came from login.
                    dismiss()
                    openVerifyOTPBottomSheet(mNumber)
                } else {
                    // Any non-2xx reply is reported as an unregistered number.
                    SneakerUtils.error(mFragment!!, getString(R.string.hint_mobile_number_not_registered))
                }
            }

            // A transport failure only hides the dialog; no message is shown.
            override fun onFailure(call: Call<Void?>, t: Throwable) {
                hideWaitDialog()
                t.printStackTrace()
            }
        })
    }

    /**
     * Called from the text watcher: shows the leading-digit error, then clears the field so the
     * user starts again.
     */
    private fun updateEditTextLogin() {
        AppAndroidUtils.hideKeyboard(activity!!)
        SneakerUtils.error(mFragment!!, getString(R.string.error_mobile_length_character))
        requireView().findViewById<EditText>(R.id.editTextMobileNoLogin)?.requestFocus()
        requireView().findViewById<EditText>(R.id.editTextMobileNoLogin)?.setText("")
    }

    private fun openRegisterBottomSheet() {
        val btSheetRegister = BTRegisterFragment()
        btSheetRegister.show(mActivity.supportFragmentManager, btSheetRegister.tag)
    }

    /**
     * The verify sheet reads these two argument keys, so the key strings must match what that
     * sheet expects.
     */
    private fun openVerifyOTPBottomSheet(mNumber: String?) {
        val args = Bundle()
        args.putString("mobile_number", mNumber)
        args.putString("is_FROM", "is_from_login")
        val btSheetVerifyOTP = BTVerifyOTPFragment()
        btSheetVerifyOTP.arguments = args
        btSheetVerifyOTP.show(mActivity.supportFragmentManager, btSheetVerifyOTP.tag)
    }

    /**
     * Opens the main screen on its profile tab, but only when a network is available; otherwise it
     * only hides the keyboard and the user stays here.
     */
    private fun openMainActivityClearHistory() {
        AppAndroidUtils.hideKeyboard(activity!!)
        if (AppAndroidUtils.isNetWorkAvailable()) {
            val fwdIntent = Intent(activity, MainActivity::class.java)
            fwdIntent.putExtra("is_type", "fragment_profile")
            fwdIntent.putExtra("is_from_deep_linking", false)
            // CLEAR_TASK with NEW_TASK removes the launcher from the back stack, so Back from the
            // new screen doesn't return here.
            fwdIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(fwdIntent)
            activity?.finish()
            AppAndroidUtils.startFwdAnimation(activity!!)
        }
    }

    /**
     * Same task-clearing start as the main screen, but with no network check and no extras.
     */
    private fun openSignUpGeneralActivitySheet() {
        val fwdIntent = Intent(activity, SignUpGeneralActivity::class.java)
        fwdIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(fwdIntent)
        activity?.finish()
        AppAndroidUtils.startFwdAnimation(activity!!)
    }

    private fun openSignUpAstroActivitySheet() {
        val fwdIntent = Intent(activity, SignUpAstroActivity::class.java)
        fwdIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(fwdIntent)
        activity?.finish()
        AppAndroidUtils.startFwdAnimation(activity!!)
    }

    /**
     * Builds "<lead text> <terms> <and> <privacy>", with the terms and privacy parts tappable,
     * each opening its page in a WebView.
     */
    internal fun setUpTermAndCondition() {
        val ss = SpannableStringBuilder(getString(R.string.hint_by_signing_in_to_this_app))
        val clickableSpan1: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                openWebViewActivity(getString(R.string.hint_terms_of_service), getString(R.string.hint_url_terms_and_conditions))
            }
        }
        ss.append(" " + getString(R.string.hint_terms_of_service))
        // Each span covers just the text appended last, found by counting back from the end. For
        // example, a 20-character lead plus " " and a 16-character terms string gives length 37,
        // so the span covers 21 to 37, leaving out the space.
        ss.setSpan(clickableSpan1, ss.length - getString(R.string.hint_terms_of_service).length, ss.length, 0)
        ss.append(" " + (getString(R.string.hint_and) + " "))
        val clickableSpan2: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                openWebViewActivity(getString(R.string.hint_privacy_policy), getString(R.string.hint_url_privacy_policy))
            }
        }
        ss.append(getString(R.string.hint_privacy_policy))
        ss.setSpan(clickableSpan2, ss.length - getString(R.string.hint_privacy_policy).length, ss.length, 0)
        // LinkMovementMethod is required for the ClickableSpans to receive taps, and the text is
        // set as SPANNABLE so the spans are kept.
        requireView().findViewById<TextView>(R.id.textViewTermConditions)?.movementMethod = LinkMovementMethod.getInstance()
        requireView().findViewById<TextView>(R.id.textViewTermConditions)?.setText(ss, android.widget.TextView.BufferType.SPANNABLE)
    }

    /**
     * Opens the given URL in WebViewActivity on top of this screen; this sheet stays open behind
     * it.
     */
    private fun openWebViewActivity(title: String, mURL: String?) {
        AppAndroidUtils.hideKeyboard(activity!!)
        val bundle = Bundle()
        bundle.putString("URL", mURL)
        bundle.putString("title", title)
        val intent = Intent(activity, WebViewActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
        AppAndroidUtils.startFwdAnimation(activity!!)
    }
}
