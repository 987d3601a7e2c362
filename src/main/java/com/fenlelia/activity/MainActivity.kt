/*
 * Runs the signed-in user's main screen. A bottom navigation bar swaps between home, search,
 * profiles, inbox and account fragments, and onCreate picks the first one from the "is_type"
 * extra. On creation it reads the stored user JSON, starts background tasks that register device
 * details and check the server version, may show upgrade, upload, suspension or OTP dialogs, and
 * opens a STOMP chat socket. The version check can chain into fetching enum lists and then global
 * lists, each saved as JSON in preferences. The socket client lives in the companion, so one
 * reference is shared by every instance in the process.
 */
package com.fenlelia.activity

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.fenlelia.R
import com.fenlelia.api.APIHelper
import com.fenlelia.api.ApiInterface
import com.fenlelia.api.BaseAPIHelperAuth
import com.fenlelia.base.AppBaseActivity
import com.fenlelia.base.FenleLiaApplication
import com.fenlelia.chat.NotificationUtils
import com.fenlelia.fragment.AccountFragment
import com.fenlelia.fragment.HomeFragment
import com.fenlelia.fragment.InboxFragment
import com.fenlelia.fragment.ProfilesFragment
import com.fenlelia.fragment.SearchFragment
import com.fenlelia.model.ChatHistory
import com.fenlelia.model.CommonResponse
import com.fenlelia.model.DeviceDetailsDTO
import com.fenlelia.model.EnumDTO
import com.fenlelia.model.ForceUpdate
import com.fenlelia.model.GlobalDTO
import com.fenlelia.model.User
import com.fenlelia.stomp.Stomp
import com.fenlelia.stomp.StompClient
import com.fenlelia.stomp.dto.StompHeader
import com.fenlelia.stomp.dto.StompMessage
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.AppPreferenceStorage
import com.fenlelia.util.VersionComprator
import com.fenlelia.view.Button
import com.fenlelia.view.PinEntryEditText
import com.fenlelia.view.TextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds the parsed user, the chosen start screen and the back-press state; tab fragments are
 * created lazily by the navigation listener and then reused.
 */
class MainActivity : AppBaseActivity() {

    var toolbarLayout: View? = null
    var toolbarTitle: TextView? = null
    var imageViewFilter: ImageView? = null
    /**
     * Replaced in onCreate only when a stored user model exists; otherwise it stays a freshly
     * constructed User for the checks that follow.
     */
    var user: User = User()
    /**
     * Start screen key, overwritten from the "is_type" extra in onCreate; an empty value falls
     * back to "fragment_profile".
     */
    private var type: String = "fragment_profile"
    var navigation: BottomNavigationView? = null
    private var isDeepLinking: Boolean = false
    /**
     * Set by the first back press on the home tab and cleared by onExit's handler 2000 ms later; a
     * second press inside that window finishes the activity.
     */
    private var doubleBackToExitPressedOnce: Boolean = false

    companion object {

        var TAG: String = MainActivity::class.java.simpleName
        /**
         * Process-wide client; each onlyConnectSocket run disconnects the previous client before
         * this reference is replaced.
         */
        var mStompClient: StompClient? = null
        var compositeDisposable: CompositeDisposable? = null

        /**
         * Opens the chat socket for the stored user and subscribes to that user's notification
         * topic. It does nothing when no user model is stored, and any exception thrown during
         * setup is printed and swallowed, so callers never see it.
         */
        fun onlyConnectSocket(context: Context) {

            try {
                if (!AppPreferenceStorage.getUserModel().isNullOrEmpty()) {

                    //set recent chat UUID is empty for show notification
                    AppPreferenceStorage.saveRecentChatUserUUID("")

                    // Disconnects the previous client, if there is one, before a new client is
                    // built below.
                    mStompClient?.disconnect();

                    val user = User().stringToJson(AppPreferenceStorage.getUserModel())

                    // These headers (bearer-style token, vendor code and profile id) are only used
                    // by connect further down, after the topic subscription is set up.
                    val headers: MutableList<StompHeader> = ArrayList()
                    headers.add(StompHeader(BaseAPIHelperAuth.KEY_AUTHORIZATION, BaseAPIHelperAuth.KEY_AUTHORIZATION_PREFIX + AppPreferenceStorage.getUserToken()))
                    headers.add(StompHeader(BaseAPIHelperAuth.KEY_VENDOR_CODE, AppAndroidUtils.getVendorCode()))
                    headers.add(StompHeader("X-Profile-Id", user.profileId))
                    // A "fenlelia.chat.url" system property overrides the URL; when it is unset
                    // the CHAT_URL string resource is used, and a null appContext throws here.
                    mStompClient = Stomp.over(Stomp.ConnectionProvider.OKHTTP, System.getProperty("fenlelia.chat.url", FenleLiaApplication.appContext!!.getString(R.string.CHAT_URL)))

                    // The topic ends with the profile id, so a profile id of "42" subscribes to
                    // "/topic/user.notification.42".
                    val path = mStompClient?.topic("/topic/user.notification." + user.profileId)!!

                    // Subscription work runs on the io scheduler and results arrive on the main
                    // thread, so the notification call below runs there; errors are logged by
                    // doOnError and again by the error consumer.
                    path.subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnError { throwable ->
                                Log.e(TAG, "Throwable " + throwable.message)
                            }
                            .subscribe({ response: StompMessage ->
                                val chatHistory = Gson().fromJson(response.payload, ChatHistory::class.java)

                                // Only a user whose paid flag is true sees the message text;
                                // unpaid users and users with a null paid flag get the generic
                                // text.
                                val showMessage = if (user.paid != null && user.paid!!) chatHistory.message else "You received a new message"

                                // A positive chat id becomes the notification id, so id 57 gives
                                // 57, while a null, zero or negative id gives 1001.
                                val notificationId: Int = if (chatHistory.id != null && chatHistory.id!! > 0) chatHistory.id!! else 1001

                                //show notification only user is not in the chat window
                                if (AppPreferenceStorage.getRecentChatUserUUID() != null && AppPreferenceStorage.getRecentChatUserUUID() != chatHistory.uuid) {
                                    // Shown only when the stored recent UUID is non-null and
                                    // differs from the message's uuid; since this method stored ""
                                    // above, every message passes until some other UUID is saved.
                                    NotificationUtils.showInAppChatNotification(context, notificationId, chatHistory.fromUser, showMessage)
                                }
                            }, { e ->
                                Log.e(TAG, "Error on subscribe topic", e)
                            })

                    // Connect comes after the subscription is built, then client and server
                    // heartbeats are both set to 1000 on the object returned by
                    // withClientHeartbeat.
                    mStompClient?.connect(headers)
                    val ret = mStompClient?.withClientHeartbeat(1000)
                    ret?.withServerHeartbeat(1000)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    /**
     * Steps run in a fixed order: load the user or log out, read extras, bind views, place the
     * start fragment, start background tasks, show dialogs, open the socket and finally check OTP
     * verification.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        if (!AppPreferenceStorage.getUserModel().isNullOrEmpty()) {
            user = User().stringToJson(AppPreferenceStorage.getUserModel())
        } else {
            // onCreate keeps going after this call, using the default User for the checks below.
            AccountFragment.afterLogoutActivity(this)
        }
        val extras = intent?.extras
        // A null extras bundle throws here through !!; a missing key only yields false from
        // getBoolean.
        isDeepLinking = extras?.getBoolean("is_from_deep_linking")!!
        // A missing "is_type" string throws through !!, so callers must always supply it.
        type = extras!!.getString("is_type")!!


        toolbarLayout = findViewById(R.id.toolbarLayout)
        toolbarTitle = findViewById(R.id.toolbarTitle)
        imageViewFilter = findViewById(R.id.imageViewFilter)


        navigation = findViewById(R.id.navigation)
        navigation?.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // An unknown non-empty type matches no branch below, so no fragment is placed at start.
        if (type.isEmpty()) {
            type = "fragment_profile"
        }

        when (type) {
            "fragment_profile" -> replaceWithProfilesFragment(1)

            "fragment_home" -> replaceWithHomeFragment()

            "fragment_search" -> replaceWithSearchFragmentFragment()

            "fragment_chat_recent" -> replaceWithInboxFragment()

        }

        // Device details are sent only while the saved flag is false; the task's success callback
        // sets it to true, so later launches skip this call.
        if (!AppPreferenceStorage.isFCMTokenChange()!!) {
            CallUpdatedFCMTokenAPI(this).execute()
        }

        // The version check runs on every creation, with no throttling.
        CallForCheckLatestUpdated(this).execute()


        if (!AppPreferenceStorage.getUserModel().isNullOrEmpty() && !user.createdDate.isNullOrEmpty()) {
            // Day difference between now and the account's createdDate, computed by the shared
            // date helper.
            val daysSinceCreated = AppAndroidUtils.getTwoDateTimeDiffInDays(AppAndroidUtils.getCurrentDateTime(), user.createdDate)

            // Needs an unpaid user, an account at least 2 days old and a verified phone; e.g. an
            // unpaid account created 3 days ago with a verified number reaches the 5-hour throttle
            // in showDailyUpgradeDialog. A null paid flag throws here.
            if (!user.paid!! && daysSinceCreated >= 2 && AppPreferenceStorage.getMobileNumberVerified()!!) {
                showDailyUpgradeDialog()
            }

            // Requires verified to be explicitly false (null skips the dialog), the show-once flag
            // still unset, an empty govtId and a verified phone number.
            if (user.verified != null && !user.verified!! && !AppPreferenceStorage.getShowUploadDialogOnce()!! && user.govtId.isNullOrEmpty() && AppPreferenceStorage.getMobileNumberVerified()!!) {

                val handler = Handler()
                // The upload dialog is posted 600 ms later instead of being shown at once.
                handler.postDelayed({
                    showUploadDocumentDialog()
                }, 600)

            }
        }

        // A false activated flag shows the suspension dialog; a null flag throws through !!.
        if (!user.activated!!) {
            showAccountSuspendDialog()
        }

        // Passes this activity as the context used for in-app chat notifications.
        onlyConnectSocket(this)

        checkMobileNumberIsVerifiedOrNot()
    }

    /**
     * Re-parses the stored user rather than reading the user field. The dialog opens only when the
     * model says the mobile number is unverified and the local verified flag is false, so a
     * successful OTP stops this dialog even while the stored model still says unverified.
     */
    private fun checkMobileNumberIsVerifiedOrNot() {
        val user = User().stringToJson(AppPreferenceStorage.getUserModel())
        if (!user.mobileVerified!!) {
            if (!AppPreferenceStorage.getMobileNumberVerified()!!) {
                openVerifyOTPDialog(AppPreferenceStorage.getMobileNumber()!!)
            }
        }
    }

    /**
     * The dialog cannot be cancelled by back or by touching outside; the only dismiss in this code
     * is on successful verification.
     */
    private fun openVerifyOTPDialog(mobileNumber: String) {

        val dialog = Dialog(this, R.style.MyAppDialog)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_verify_otp)

        val editTextOTP = dialog.findViewById<View>(R.id.editTextOTP) as PinEntryEditText
        val textViewMobileNumber = dialog.findViewById<View>(R.id.textViewMobileNumber) as TextView
        val textViewResendOTP = dialog.findViewById<View>(R.id.textViewResendOTP) as TextView
        val textViewVerifyOTP = dialog.findViewById<View>(R.id.textViewVerifyOTP) as Button

        // The number is shown with the fixed "+91 " prefix and a trailing space.
        textViewMobileNumber.text = "+91 " + mobileNumber + " "

        textViewResendOTP.setOnClickListener {
            AppAndroidUtils.hideKeyboard(this)
            // On success the resend link is disabled and turned back on 30 seconds later by
            // updateResendOTPButtonView.
            postResendOTPInBackground(mobileNumber, editTextOTP, textViewResendOTP)
        }

        textViewVerifyOTP.setOnClickListener {
            AppAndroidUtils.hideKeyboard(this)
            // Without a network connection the tap does nothing more here; validation repeats the
            // network check before calling the API.
            if (AppAndroidUtils.isNetWorkAvailable()) {
                validatedVerifyOTPEnterData(mobileNumber, editTextOTP, dialog)
            }
        }
        dialog.show()
    }

    /**
     * A missing stored time counts as a first showing. Otherwise the dialog needs a gap of at
     * least 5 hours, so a 4-hour gap skips it and a 5-hour gap shows it. The new time is saved
     * before the dialog is shown.
     */
    private fun showDailyUpgradeDialog() {
        if (AppPreferenceStorage.getDailyUpgradeDialogDateTime().isNullOrEmpty()) {
            AppPreferenceStorage.saveDailyUpgradeDialogLastDateTime(AppAndroidUtils.getCurrentDateTime())
            showUpgradeDialog()
        } else {
            if (AppAndroidUtils.getTwoDateTimeDiffInHours(AppAndroidUtils.getCurrentDateTime(), AppPreferenceStorage.getDailyUpgradeDialogDateTime()!!) >= 5) {
                AppPreferenceStorage.saveDailyUpgradeDialogLastDateTime(AppAndroidUtils.getCurrentDateTime())
                showUpgradeDialog()
            }
        }
    }

    /**
     * Only forwards to the superclass; no request codes are handled here.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

    }

    /**
     * Refreshes the home fragment if it exists, then opens the sheet for the first missing sign-up
     * step in fixed order: photo, personal, education, family, partner, social media. One sheet at
     * most opens per call; when every flag is true none opens, and a null flag throws through !!.
     */
    fun checkUserSignUpSteps() {
        if (homeFragment != null) {
            homeFragment!!.updateVisibilityUI()
        }
        if (!AppPreferenceStorage.getUserModel().isNullOrEmpty()) {
            val user = User().stringToJson(AppPreferenceStorage.getUserModel())
            if (!user.pic!!) {
                openClosePhotoBottomSheet()
            } else if (!user.per!!) {
                openPersonalBottomSheet()
            } else if (!user.edu!!) {
                openEductionBottomSheet()
            } else if (!user.fam!!) {
                openFamilyBottomSheet()
            } else if (!user.dsp!!) {
                openPartnerBottomSheet()
            } else if (!user.socialMedia!!) {
                openSocialMediaBottomSheet()
            }
        }
    }

    /**
     * An unknown item id leaves fragment null and returns false, which tells BottomNavigationView
     * not to select that item.
     */
    private val mOnNavigationItemSelectedListener = object : BottomNavigationView.OnNavigationItemSelectedListener {

        override fun onNavigationItemSelected(item: MenuItem): Boolean {

            // Marks exactly the tapped item as checked and unchecks every other menu item.
            for (i in 0 until navigation!!.menu.size()) {
                navigation!!.menu.getItem(i)!!.isChecked = item.itemId == navigation!!.menu.getItem(i)!!.itemId
            }

            var fragment: Fragment? = null

            when (item.itemId) {

                R.id.navigation_home -> {
                    if (homeFragment == null) homeFragment = HomeFragment()
                    fragment = homeFragment
                }

                R.id.navigation_search -> {
                    if (searchFragment == null) searchFragment = SearchFragment()
                    fragment = searchFragment
                }

                R.id.navigation_profiles -> {
                    if (profilesFragment == null) profilesFragment = ProfilesFragment()
                    fragment = profilesFragment
                }

                R.id.navigation_chat -> {
                    if (inboxFragment == null) inboxFragment = InboxFragment()
                    fragment = inboxFragment
                }

                R.id.navigation_accounts -> {
                    if (accountFragment == null) accountFragment = AccountFragment()
                    fragment = accountFragment
                }
            }

            if (fragment != null) {
                // The tag is the class's toString form, e.g. "class
                // com.fenlelia.fragment.HomeFragment", so each tab type gets its own tag.
                replaceFragment(fragment, fragment.javaClass.toString())
                return true
            }
            return false
        }
    }

    /**
     * On the home tab back goes to the double-press exit; on any other tab it selects home, which
     * runs the navigation listener. A null navigation view makes back do nothing.
     */
    override fun onBackPressed() {
        AppAndroidUtils.hideKeyboard(this)
        if (navigation != null && navigation!!.selectedItemId == R.id.navigation_home) {
            onExit()
        } else if (navigation != null) {
            navigation!!.selectedItemId = R.id.navigation_home
        }
    }


    private fun onExit() {
        try {
            if (doubleBackToExitPressedOnce) {
                finish()
                return
            }
            // The first press only arms the flag and shows the hint toast; finishing needs a
            // second press.
            doubleBackToExitPressedOnce = true
            Toast.makeText(this, resources.getString(R.string.hint_press_again), Toast.LENGTH_SHORT).show()

            val handler = Handler()
            handler.postDelayed({ doubleBackToExitPressedOnce = false }, 2000) // 2 seconds
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Checks run in order: empty input, then a length other than 6, then the network. For example
     * "12345" shows the invalid-OTP message and "123456" goes on to the API; surrounding spaces
     * are trimmed first.
     */
    private fun validatedVerifyOTPEnterData(mobileNumber: String, editTextOTP: PinEntryEditText, dialog: Dialog) {
        val userOTP = editTextOTP.text.toString().trim()

        if (userOTP.isEmpty()) {
            AppAndroidUtils.showLongToastMessage(getString(R.string.error_user_otp))
            editTextOTP.requestFocus()
        } else if (userOTP.length != 6) {
            AppAndroidUtils.showLongToastMessage(getString(R.string.error_valid_otp))
            editTextOTP.requestFocus()
        } else if (AppAndroidUtils.isNetWorkAvailable()) {
            AppAndroidUtils.hideKeyboard(this)
            processToVerifyOTP(userOTP, mobileNumber, dialog);
        }
    }

    /**
     * The wait dialog is hidden on every callback path. On success the local verified flag is
     * saved before the dialog closes and the screen reopens; a network failure is only printed,
     * with no message to the user.
     */
    private fun processToVerifyOTP(userOTP: String, mobileNumber: String, dialog: Dialog) {
        showWaitDialog()
        val apiService = APIHelper.getClient()!!.create(ApiInterface::class.java)

        apiService.postOTPVerify(mobileNumber, userOTP).enqueue(object : Callback<CommonResponse> {
            override fun onResponse(call: Call<CommonResponse>, response: Response<CommonResponse>) {
                hideWaitDialog()
                Log.d("requestUrl", "" + response.raw().request())
                if (response.isSuccessful) {
                    AppPreferenceStorage.saveMobileNumberVerified(true)
                    dialog.dismiss()
                    openMainActivityClearHistory()
                } else {
                    AppAndroidUtils.showLongToastMessage(getString(R.string.hint_mobile_verify_failed))
                }
            }

            override fun onFailure(call: Call<CommonResponse>, t: Throwable) {
                hideWaitDialog()
                t.printStackTrace()
            }
        })
    }

    /**
     * On success the OTP field is cleared, a toast confirms the number, and the resend link is
     * greyed and disabled until the 30-second timer re-enables it; a non-success response only
     * shows an apology toast.
     */
    private fun postResendOTPInBackground(mobileNumber: String, editTextOTP: PinEntryEditText, textViewResendOTP: TextView) {
        showWaitDialog()

        val apiService = APIHelper.getClient()!!.create(ApiInterface::class.java)

        apiService.postResendOTP(mobileNumber).enqueue(object : Callback<CommonResponse> {
            override fun onResponse(call: Call<CommonResponse>, responseDTO: Response<CommonResponse>) {
                hideWaitDialog()
                Log.d("requestUrl", "" + responseDTO.raw().request())

                if (responseDTO.isSuccessful) {
                    editTextOTP.setText("")
                    AppAndroidUtils.showLongToastMessage(getString(R.string.otp_send_sucess) + " +91 " + mobileNumber)
                    textViewResendOTP.isEnabled = false
                    textViewResendOTP.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.defaultAppTextColor))
                    updateResendOTPButtonView(textViewResendOTP)
                } else {
                    AppAndroidUtils.showLongToastMessage(getString(R.string.hint_we_apologize_for_the_inconvenience))
                }
            }

            override fun onFailure(call: Call<CommonResponse>, t: Throwable) {
                hideWaitDialog()
                t.printStackTrace()
            }
        })
    }

    private fun updateResendOTPButtonView(textViewResendOTP: TextView) {

        val handler = Handler()
        val runnableCode = object : Runnable {
            override fun run() {
                textViewResendOTP.isEnabled = true
                textViewResendOTP.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.colorPrimary))
            }
        }
        // 30000 ms is the resend lockout; afterwards the link is enabled again in the primary
        // colour.
        handler.postDelayed(runnableCode, 30000)
    }


    /**
     * Builds a DeviceDetailsDTO from Build fields, the stored FCM token and the ANDROID_ID
     * setting, and posts it when a network is available. It returns null and has no post-execute
     * step, so results arrive only through the callback.
     */
    class CallUpdatedFCMTokenAPI(private val mContext: Context)
        : AsyncTask<Void, Void, String>() {

        override fun doInBackground(vararg params: Void): String? {
            if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
                val createDeviceDetails = DeviceDetailsDTO()
                createDeviceDetails.deviceId = Build.ID
                createDeviceDetails.deviceOS = Build.VERSION.RELEASE
                createDeviceDetails.fcmToken = AppPreferenceStorage.getFcmToken()
                createDeviceDetails.imeiNumber = Settings.System.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID)
                createDeviceDetails.manufacturer = Build.MANUFACTURER
                createDeviceDetails.model = Build.MODEL
                FenleLiaApplication.getApiHelper()!!.createDeviceDetails(object : BaseAPIHelperAuth.OnRequestComplete<DeviceDetailsDTO> {
                    override fun onSuccess(response: DeviceDetailsDTO) {
                        // Saving true here is what stops onCreate from starting this task again.
                        AppPreferenceStorage.saveIsFCMTokenChange(true)
                        Log.d("Token", "Success")
                    }

                    override fun onFailure(errorMessage: String?, errorCode: Int) {
                        if (!errorMessage.isNullOrEmpty()) {
                            Log.d("Failed token", errorMessage)
                        }
                    }
                }, createDeviceDetails)
            }
            return null
        }

    }


    /**
     * Asks the server for its latest version info. A true enumVersion starts the enum and
     * global-data refresh chain, and a server appversion greater than the hard-coded version
     * string shows the update dialog.
     */
    class CallForCheckLatestUpdated(private val mContext: MainActivity) : AsyncTask<Void, Void, String>() {

        override fun doInBackground(vararg params: Void): String? {
            if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
                FenleLiaApplication.getApiHelper()!!.getLatestVersion(object : BaseAPIHelperAuth.OnRequestComplete<ForceUpdate> {
                    override fun onSuccess(response: ForceUpdate) {
                        // A null enumVersion throws here through !!.
                        if (response.enumVersion!!) {
                            GetLatestEnumsData(mContext).execute()
                        }
                        //a newer version on the server shows the update dialog; forceUpdate decides whether cancelling closes the app
                        val latestVersion = VersionComprator().compare(response.appversion, "1.15")

                        // This branch and the next differ only in forceUpdate's value and make the
                        // same call, so any newer server version shows the dialog; a null
                        // forceUpdate throws at this check.
                        if (latestVersion > 0 && response.forceUpdate!!) {
                            try {
                                showForceUpdateDialog(response.forceUpdate)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        if (latestVersion > 0 && !response.forceUpdate!!) {
                            try {
                                showForceUpdateDialog(response.forceUpdate)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }

                    override fun onFailure(errorMessage: String?, errorCode: Int) {
                        if (!errorMessage.isNullOrEmpty()) {
                            Log.d("Failed token", errorMessage)
                        }
                    }
                })
            }
            return null
        }

        /**
         * The dialog cannot be cancelled. Update tries to open the store link, prints any failure,
         * then finishes the activity either way; Cancel finishes only when forceUpdate is true,
         * and a null value throws there.
         */
        private fun showForceUpdateDialog(forceUpdate: Boolean?) {

            val builder = AlertDialog.Builder(mContext, R.style.MyAppDialog)
            builder.setTitle(mContext.getString(R.string.hint_new_update_available))
            builder.setMessage(mContext.getString(R.string.hint_please_update_your_app_to_new_version))
            builder.setCancelable(false)

            builder.setPositiveButton(mContext.getString(R.string.hint_update)) { dialog, which ->

                try {
                    mContext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(mContext.getString(R.string.app_play_store_link))))
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                dialog.dismiss()
                mContext.finish()
            }

            builder.setNegativeButton(mContext.getString(R.string.hint_cancel)) { dialog, which ->
                dialog.dismiss()
                if (forceUpdate!!) {
                    mContext.finish()
                }
            }
            builder.create().show()
        }
    }

    /**
     * Inserts the select hint at index 0 of every enum list, so real values start at index 1, then
     * saves the DTO as JSON.
     */
    class GetLatestEnumsData(private val mContext: MainActivity) : AsyncTask<Void, Void, String>() {

        override fun doInBackground(vararg params: Void): String? {
            if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
                FenleLiaApplication.getApiHelper()!!.getEnumsData(object : BaseAPIHelperAuth.OnRequestComplete<EnumDTO> {
                    override fun onSuccess(response: EnumDTO) {

                        response.createdFor.add(0, mContext.getString(R.string.hint_select))
                        response.genders.add(0, mContext.getString(R.string.hint_select))
                        response.maritalStatus.add(0, mContext.getString(R.string.hint_select))
                        response.horoscopes.add(0, mContext.getString(R.string.hint_select))
                        response.manglik.add(0, mContext.getString(R.string.hint_select))
                        response.bloodGroup.add(0, mContext.getString(R.string.hint_select))
                        response.weight.add(0, mContext.getString(R.string.hint_select))
                        response.bodyType.add(0, mContext.getString(R.string.hint_select))
                        response.physicalDisability.add(0, mContext.getString(R.string.hint_select))
                        response.spectacles.add(0, mContext.getString(R.string.hint_select))
                        response.lens.add(0, mContext.getString(R.string.hint_select))
                        response.complexions.add(0, mContext.getString(R.string.hint_select))
                        response.nri.add(0, mContext.getString(R.string.hint_select))
                        response.smoking.add(0, mContext.getString(R.string.hint_select))
                        response.drinking.add(0, mContext.getString(R.string.hint_select))
                        response.eatingHabits.add(0, mContext.getString(R.string.hint_select))
                        response.income.add(0, mContext.getString(R.string.hint_select))

                        response.brothers.add(0, mContext.getString(R.string.hint_select))
                        response.sisters.add(0, mContext.getString(R.string.hint_select))
                        response.fatherOccupation.add(0, mContext.getString(R.string.hint_select))
                        response.montherOccupation.add(0, mContext.getString(R.string.hint_select))
                        response.familyStatus.add(0, mContext.getString(R.string.hint_select))
                        response.familyType.add(0, mContext.getString(R.string.hint_select))
                        response.familyIncome.add(0, mContext.getString(R.string.hint_select))

                        response.maleAge.add(0, mContext.getString(R.string.hint_select))
                        response.femaleAge.add(0, mContext.getString(R.string.hint_select))
                        response.motherTongues.add(0, mContext.getString(R.string.hint_select))

                        val gson = Gson()
                        val jsonString = gson.toJson(response)
                        AppPreferenceStorage.saveEnumsDetails(jsonString)

                        // The global-data refresh starts only after a successful enum fetch; an
                        // enum failure just logs and stops the chain.
                        GetLatestGlobalData(mContext).execute()
                    }

                    override fun onFailure(errorMessage: String?, errorCode: Int) {
                        if (!errorMessage.isNullOrEmpty()) {
                            Log.d("MainActivity", errorMessage)
                        }
                    }
                })
            }
            return null
        }
    }

    /**
     * Last step of the chain: puts the select hint at index 0 of the five global lists and saves
     * the result as JSON, with no further task started.
     */
    class GetLatestGlobalData(private val mContext: MainActivity) : AsyncTask<Void, Void, String>() {

        override fun doInBackground(vararg params: Void): String? {
            if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
                FenleLiaApplication.getApiHelper()!!.getGlobalData(object : BaseAPIHelperAuth.OnRequestComplete<GlobalDTO> {
                    override fun onSuccess(response: GlobalDTO) {

                        response.educations.add(0, mContext.getString(R.string.hint_select))
                        response.motherTongues.add(0, mContext.getString(R.string.hint_select))
                        response.occupations.add(0, mContext.getString(R.string.hint_select))
                        response.religions.add(0, mContext.getString(R.string.hint_select))
                        response.states.add(0, mContext.getString(R.string.hint_select))


                        val gson = Gson()
                        val jsonString = gson.toJson(response)
                        AppPreferenceStorage.saveGlobalDataDetails(jsonString)
                    }

                    override fun onFailure(errorMessage: String?, errorCode: Int) {
                        if (!errorMessage.isNullOrEmpty()) {
                            Log.d("MainActivity", errorMessage)
                        }
                    }
                })
            }
            return null
        }
    }
}
