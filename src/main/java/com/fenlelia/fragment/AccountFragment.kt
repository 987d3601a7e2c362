/*
 * Shows the signed-in user's account screen: name, contact details, plan, wallet, photo and
 * verification rows, and a list of rows that open other screens or actions. getUserDetails reads
 * the user from stored preferences in onCreate and onResume; when nothing is stored it runs the
 * logout cleanup and restarts at the launcher. setUpDataWithView copies that User into the views
 * on the UI thread, once the view exists and again when a child screen returns
 * AppConstants.RESULT_CODE. Every tappable row sends its clicks to onClick, which does nothing
 * without network and otherwise picks an action by view id. afterLogoutActivity in the companion
 * object clears notifications, the socket client and preferences, keeping the language and FCM
 * token.
 */
package com.fenlelia.fragment

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.fenlelia.R
import com.fenlelia.activity.ChangeLanguageActivity
import com.fenlelia.activity.ChangePasswordActivity
import com.fenlelia.activity.HelpSupportActivity
import com.fenlelia.activity.LauncherActivity
import com.fenlelia.activity.MainActivity
import com.fenlelia.activity.PartnerPreferencesActivity
import com.fenlelia.activity.ReferralActivity
import com.fenlelia.activity.UpdateProfileActivity
import com.fenlelia.api.BaseAPIHelperAuth
import com.fenlelia.base.BaseFragment
import com.fenlelia.base.FenleLiaApplication
import com.fenlelia.model.CommonResponse
import com.fenlelia.model.ProfileDTO
import com.fenlelia.model.User
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.AppConstants
import com.fenlelia.util.AppPreferenceStorage
import com.fenlelia.util.DownloadUtils
import com.fenlelia.util.ShareUtils
import com.fenlelia.util.SneakerUtils
import com.fenlelia.view.TextView

/**
 * The fragment is its own click listener for every row registered in setUpOnClickListener, so
 * onClick is the single place where taps are dispatched.
 */
class AccountFragment : BaseFragment(), View.OnClickListener {

    /**
     * Set in onCreate by casting the host activity, so the fragment can only be hosted by
     * MainActivity; the cast throws with any other host.
     */
    private var mMainActivity: MainActivity? = null
    /**
     * Starts as an empty User so the field always holds an object; getUserDetails replaces it from
     * preferences on every onCreate and onResume.
     */
    private var user: User = User()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_account, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fill the views from the UI thread once the activity is available
        Thread(Runnable {
            // The worker thread only hops back to the main thread. If the fragment is detached,
            // activity is null and nothing runs; if another tab has replaced it, its view is gone
            // and nothing is drawn.
            activity?.runOnUiThread(java.lang.Runnable {
                if (this@AccountFragment.view != null) setUpDataWithView()
            })
        }).start()

        // Listeners are attached right away because the view exists in onViewCreated; requireView
        // would throw if this ran from onCreate.
        setUpOnClickListener()
    }

    /**
     * Relies on requireView, so it must only run while the fragment has a view; it draws from the
     * in-memory user and does not reload preferences.
     */
    fun setUpDataWithView() {
        requireView().findViewById<TextView>(R.id.textViewName)?.let {
            it.text = "${user.firstName} ${user.lastName}"
        }

        requireView().findViewById<TextView>(R.id.textViewMobileNumber)?.let {
            it.text = "+91 ${user.mobile}"
        }

        requireView().findViewById<TextView>(R.id.textViewEmail)?.let {
            it.text = user.email
        }

        requireView().findViewById<TextView>(R.id.textViewAppVersion)?.let {
            it.text = "${resourceToString(R.string.hint_version)} 15.1.15"
        }

        // No plan is shown when paid is null or false, plan is null, or planName is null or empty.
        // For example, paid = true with planName "" still shows the not-subscribed text, hides
        // details and expiry, and shows Upgrade.
        if (user.paid == null || !user.paid!! || user.plan == null || user.plan?.planName.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.textViewPlanName)?.let {
                it.text = resourceToString(R.string.hint_you_havent_subscribe_any_plan)
            }

            requireView().findViewById<TextView>(R.id.textViewPlanDetails)?.let {
                it.visibility = View.GONE
            }

            requireView().findViewById<TextView>(R.id.textViewExpiry)?.let {
                it.visibility = View.GONE
            }

            requireView().findViewById<TextView>(R.id.textViewUpgrade)?.let {
                it.visibility = View.VISIBLE
            }
        } else {
            requireView().findViewById<TextView>(R.id.textViewPlanName)?.let {
                // In the subscribed branch the name row shows a fixed label and the plan's name
                // goes into the details row. onClick compares this row's text with the
                // not-subscribed string to decide whether a tap opens the plan screen, so the text
                // also acts as state.
                it.text = resourceToString(R.string.hint_plan_name)
            }

            requireView().findViewById<TextView>(R.id.textViewPlanDetails)?.let {
                it.text = user.plan?.planName
            }

            requireView().findViewById<TextView>(R.id.textViewExpiry)?.let {
                // This branch needs planEndDate to be non-null; the stored date passes through
                // AppAndroidUtils before it is shown after the expiry label.
                it.text = "${resourceToString(R.string.hint_expiry_on)} ${AppAndroidUtils.convertDDMMMYYYYToYYYYMMDD(user.planEndDate!!)}"
            }

            requireView().findViewById<TextView>(R.id.textViewPlanDetails)?.let {
                it.visibility = View.VISIBLE
            }

            requireView().findViewById<TextView>(R.id.textViewExpiry)?.let {
                it.visibility = View.VISIBLE
            }

            requireView().findViewById<TextView>(R.id.textViewUpgrade)?.let {
                it.visibility = View.GONE
            }
        }

        requireView().findViewById<TextView>(R.id.textViewAppVersion)?.let {
            it.text = "${resourceToString(R.string.hint_version)} 1.15"
        }

        // A null or empty wallet string shows the rupee symbol with 0 and offers invite-and-earn.
        // Any other value is shown exactly as stored, and the invite link is hidden.
        if (user.fenleliaWallet.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.textViewWalletAmount)?.let {
                it.text = "${resourceToString(R.string.hint_rupye_symbol)} 0"
            }

            requireView().findViewById<TextView>(R.id.textViewInviteAndEarn)?.let {
                it.visibility = View.VISIBLE
            }
        } else {
            requireView().findViewById<TextView>(R.id.textViewWalletAmount)?.let {
                it.text = "${resourceToString(R.string.hint_rupye_symbol)} ${user.fenleliaWallet}"
            }

            requireView().findViewById<TextView>(R.id.textViewInviteAndEarn)?.let {
                it.visibility = View.GONE
            }
        }

        // The upload-photo prompt is shown only when pic is false; pic must be non-null here.
        if (user.pic!!) {
            requireView().findViewById<RelativeLayout>(R.id.rlUpdateUploadPhoto)?.let {
                it.visibility = View.GONE
            }
        } else {
            requireView().findViewById<RelativeLayout>(R.id.rlUpdateUploadPhoto)?.let {
                it.visibility = View.VISIBLE
            }
        }

        // Only the verified badge depends on this check; both branches then hand the
        // upload-document row to updateUploadDocumentStatus.
        if (user.verified != null && user.verified!!) {
            requireView().findViewById<TextView>(R.id.imageViewVerified)?.let {
                it.visibility = View.VISIBLE
            }
            updateUploadDocumentStatus()
        } else {
            requireView().findViewById<TextView>(R.id.imageViewVerified)?.let {
                it.visibility = View.GONE
            }
            updateUploadDocumentStatus()
        }
    }

    /**
     * Two checks set the same row, and the govtId check runs second, so its result decides what
     * stays on screen. For example, verified = false with a stored govtId ends with the row
     * hidden. The first check needs verified to be non-null.
     */
    private fun updateUploadDocumentStatus() {
        if (!user.verified!!) {
            requireView().findViewById<RelativeLayout>(R.id.rlUploadDocument)?.let {
                it.visibility = View.VISIBLE
            }
        } else {
            requireView().findViewById<RelativeLayout>(R.id.rlUploadDocument)?.let {
                it.visibility = View.GONE
            }
        }

        if (user.govtId.isNullOrEmpty()) {
            requireView().findViewById<RelativeLayout>(R.id.rlUploadDocument)?.let {
                it.visibility = View.VISIBLE
            }
        } else {
            requireView().findViewById<RelativeLayout>(R.id.rlUploadDocument)?.let {
                it.visibility = View.GONE
            }
        }
    }

    /**
     * Registers this fragment on 21 views. The ?. skips any id the inflated layout does not
     * contain.
     */
    private fun setUpOnClickListener() {
        requireView().findViewById<RelativeLayout>(R.id.rlUpdateProfile)?.setOnClickListener(this@AccountFragment)
        requireView().findViewById<RelativeLayout>(R.id.rlUpdatePartnerPreference)?.setOnClickListener(this@AccountFragment)
        requireView().findViewById<RelativeLayout>(R.id.rlChangePassword)?.setOnClickListener(this@AccountFragment)
        requireView().findViewById<LinearLayout>(R.id.rlPlanDetails)?.setOnClickListener(this@AccountFragment)
        requireView().findViewById<TextView>(R.id.textViewFeedback)?.setOnClickListener(this@AccountFragment)
        requireView().findViewById<TextView>(R.id.textViewInvite)?.setOnClickListener(this@AccountFragment)
        requireView().findViewById<TextView>(R.id.textViewRateView)?.setOnClickListener(this@AccountFragment)
        requireView().findViewById<TextView>(R.id.textViewHelpSupport)?.setOnClickListener(this@AccountFragment)
        requireView().findViewById<TextView>(R.id.textViewAboutUs)?.setOnClickListener(this@AccountFragment)
        requireView().findViewById<TextView>(R.id.textViewPrivacyPolicy)?.setOnClickListener(this@AccountFragment)
        requireView().findViewById<TextView>(R.id.textViewTermsCondition)?.setOnClickListener(this@AccountFragment)
        requireView().findViewById<TextView>(R.id.textViewLogout)?.setOnClickListener(this@AccountFragment)
        requireView().findViewById<TextView>(R.id.textViewPlanName)?.setOnClickListener(this@AccountFragment)
        requireView().findViewById<TextView>(R.id.textViewUpgrade)?.setOnClickListener(this@AccountFragment)
        requireView().findViewById<RelativeLayout>(R.id.rlChangeLanguage)?.setOnClickListener(this@AccountFragment)
        requireView().findViewById<RelativeLayout>(R.id.rlUpdateViewAsPublicProfile)?.setOnClickListener(this@AccountFragment)
        requireView().findViewById<TextView>(R.id.textViewInviteAndEarn)?.setOnClickListener(this@AccountFragment)
        requireView().findViewById<RelativeLayout>(R.id.rlShareProfile)?.setOnClickListener(this@AccountFragment)
        requireView().findViewById<RelativeLayout>(R.id.rlUpdateUploadPhoto)?.setOnClickListener(this@AccountFragment)
        requireView().findViewById<RelativeLayout>(R.id.rlDownloadProfile)?.setOnClickListener(this@AccountFragment)
        requireView().findViewById<RelativeLayout>(R.id.rlUploadDocument)?.setOnClickListener(this@AccountFragment)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads mMainActivity and loads the user before any view exists; getUserDetails skips view
        // work at this point.
        setHasOptionsMenu(true)
        mMainActivity = activity as MainActivity
        getUserDetails()
    }

    private fun getUserDetails() {
        // An empty stored user model is treated as signed out: the full logout cleanup runs and
        // the launcher replaces the current task.
        if (AppPreferenceStorage.getUserModel().isNullOrEmpty()) {
            afterLogoutActivity(activity)
        } else {
            // Builds the User from the stored string. Only the upload-document row is redrawn
            // here; the other rows change when setUpDataWithView runs next.
            user = User().stringToJson(AppPreferenceStorage.getUserModel())
            // From onCreate there is no view yet; setUpDataWithView updates the row once there is.
            if (view != null) updateUploadDocumentStatus()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the app's RESULT_CODE triggers a redraw; any other result from a child screen
        // leaves the views as they are. The worker thread only posts back to the UI thread.
        if (resultCode == AppConstants.RESULT_CODE) {
            Thread(Runnable {
                activity?.runOnUiThread(java.lang.Runnable {
                    setUpDataWithView()
                })
            }).start()
        }
    }

    override fun onClick(view: View?) {
        // Hides the keyboard before the network check, then returns silently when offline, so no
        // row responds without network, including logout and the web pages.
        AppAndroidUtils.hideKeyboard(mMainActivity)
        if (!AppAndroidUtils.isNetWorkAvailable()) {
            return
        }

        // Android passes the tapped view to onClick, and ids not listed here are ignored.
        when (view!!.id) {
            R.id.rlUpdateProfile -> openUpdateProfileActivity()
            R.id.rlChangePassword -> openChangePasswordActivity()
            R.id.rlUpdatePartnerPreference -> openUpdatePartnerPreferenceActivity()

            R.id.textViewAboutUs -> openAboutUsActivity()
            R.id.textViewPrivacyPolicy -> openPrivacyPolicyActivity()
            R.id.textViewTermsCondition -> openTermsConditionActivity()
            R.id.textViewInvite -> openInvite()
            R.id.textViewLogout -> openLogout()
            R.id.textViewRateView -> openRateOnPlayStore()
            R.id.textViewHelpSupport -> openHelpSupportActivity()
            R.id.textViewFeedback -> openFeedback()
            // For a subscribed user the name row holds the plan label, the comparison fails, and
            // the tap does nothing; only the not-subscribed text leads to the plan screen.
            R.id.rlPlanDetails, R.id.textViewPlanName -> {
                if (requireView().findViewById<TextView>(R.id.textViewPlanName)?.text.toString() == getString(R.string.hint_you_havent_subscribe_any_plan)) {
                    mMainActivity?.openPlanActivity()
                }
            }
            R.id.textViewUpgrade -> mMainActivity?.openPlanActivity()
            R.id.rlChangeLanguage -> openChangeLanguageActivity()
            // The upload-photo row reuses the update-profile flow, including its sign-up-step
            // gate.
            R.id.rlUpdateUploadPhoto -> openUpdateProfileActivity()
            R.id.rlDownloadProfile -> {
                if (AppAndroidUtils.isNetWorkAvailable()) {
                    // Downloads the biodata for the current user's profileId through MainActivity.
                    DownloadUtils.downloadBiodata(
                            mainActivity = mMainActivity,
                            profileID = user.profileId
                    )
                }
            }
            R.id.rlShareProfile -> ShareUtils.shareYourProfile(mMainActivity)
            R.id.rlUpdateViewAsPublicProfile -> {
                // Builds a ProfileDTO carrying only the user's own profileId, so the profile
                // screen shows this user as others would see them; 9999 is passed on unchanged.
                val profile = ProfileDTO()
                profile.profileId = user.profileId
                openUserProfileDetailsActivity(profile, 9999)
            }
            R.id.textViewInviteAndEarn -> {
                if (AppAndroidUtils.isNetWorkAvailable()) {
                    startActivity(Intent(mMainActivity, ReferralActivity::class.java))
                    AppAndroidUtils.startFwdAnimation(mMainActivity)
                }
            }

            R.id.rlUploadDocument -> {
                if (AppAndroidUtils.isNetWorkAvailable()) {
                    mMainActivity?.openUploadDocumentsActivity()
                }
            }
        }
    }

    /**
     * Opens the language screen without extras and plays the forward transition.
     */
    private fun openChangeLanguageActivity() {
        val intent = Intent(mMainActivity, ChangeLanguageActivity::class.java)
        startActivity(intent)
        AppAndroidUtils.startFwdAnimation(activity)
    }

    /**
     * The wait dialog covers the server call. Local sign-out runs only on success; on failure the
     * user stays signed in and sees the server's message, or a generic apology when it is null or
     * empty.
     */
    private fun openLogout() {
        showWaitDialog()
        FenleLiaApplication.apiHelper!!.getLogout(object : BaseAPIHelperAuth.OnRequestComplete<CommonResponse> {
            override fun onSuccess(response: CommonResponse) {
                hideWaitDialog()
                afterLogoutActivity(mMainActivity)
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                hideWaitDialog()
                if (!errorMessage.isNullOrEmpty()) {
                    SneakerUtils.error(mMainActivity!!, errorMessage)
                } else {
                    SneakerUtils.error(mMainActivity!!, mMainActivity?.getString(R.string.hint_we_apologize_for_the_inconvenience))
                }
            }
        })
    }

    /**
     * Opens the terms URL from string resources in the browser through AppAndroidUtils; privacy
     * policy and about us below follow the same steps with their own URLs. Needs the fragment to
     * be attached because of activity!!.
     */
    private fun openTermsConditionActivity() {
        val bundle = Bundle()
        bundle.putString("URL", getString(R.string.hint_url_terms_and_conditions))
        bundle.putString("title", getString(R.string.hint_terms_and_privacy))
        AppAndroidUtils.openAppInChrome(activity!!, getString(R.string.hint_url_terms_and_conditions))
    }

    private fun openPrivacyPolicyActivity() {
        val bundle = Bundle()
        bundle.putString("URL", getString(R.string.hint_url_privacy_policy))
        bundle.putString("title", getString(R.string.hint_terms_and_privacy))
        AppAndroidUtils.openAppInChrome(activity!!, getString(R.string.hint_url_privacy_policy))
    }

    private fun openAboutUsActivity() {
        val bundle = Bundle()
        bundle.putString("URL", getString(R.string.hint_url_about_us))
        bundle.putString("title", getString(R.string.hint_about_us))
        AppAndroidUtils.openAppInChrome(activity!!, getString(R.string.hint_url_about_us))
    }

    /**
     * Starts the help screen with the host as context and plays the forward transition.
     */
    private fun openHelpSupportActivity() {
        startActivity(Intent(mMainActivity, HelpSupportActivity::class.java))
        AppAndroidUtils.startFwdAnimation(activity)
    }

    /**
     * Delegates to AppAndroidUtils.rateApp with the current activity, which may be null if the
     * fragment is detached.
     */
    private fun openRateOnPlayStore() {
        AppAndroidUtils.rateApp(activity)
    }

    /**
     * Sends plain text through the system chooser so the user picks the app; the message embeds
     * the user's referralCode as loaded from preferences.
     */
    private fun openInvite() {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_TEXT, "I would like to invite you to join FenleLia - Shaadi & Matrimony app. It\' helping " +
                "me to find better life partner. Install " +
                "from https://play.google.com/store/apps/details?id=com.fenlelia to register for free & use my invite code " +
                "\'${user.referralCode}\' to get a Cash Price of Rs.100 per referral")
        startActivity(Intent.createChooser(sendIntent, "Share via"))
    }

    private fun openFeedback() {
        // Delegates to AppAndroidUtils.sendFeedback with the current activity.
        AppAndroidUtils.sendFeedback(activity)
    }

    private fun openUpdateProfileActivity() {
        // If either gen or ast is false, the host's checkUserSignUpSteps takes over and the
        // profile editor does not open; both flags must be non-null.
        if (!user.gen!! || !user.ast!!) {
            (activity as MainActivity).checkUserSignUpSteps()
            return
        }
        val intent = Intent(mMainActivity!!, UpdateProfileActivity::class.java)
        // Marks this launch as a normal in-app open rather than one from a deep link.
        intent.putExtra("is_from_deep_linking", false)
        startActivity(intent)
        AppAndroidUtils.startFwdAnimation(mMainActivity)
    }

    private fun openUpdatePartnerPreferenceActivity() {
        // Applies the same gen and ast gate as profile editing before partner preferences can be
        // edited.
        if (!user.gen!! || !user.ast!!) {
            (activity as MainActivity).checkUserSignUpSteps()
            return
        }
        val intent = Intent(mMainActivity!!, PartnerPreferencesActivity::class.java)
        startActivity(intent)
        AppAndroidUtils.startFwdAnimation(mMainActivity)
    }

    private fun openChangePasswordActivity() {
        val intent = Intent(mMainActivity, ChangePasswordActivity::class.java)
        // Passes the stored mobile number so the password screen knows which account it is
        // changing.
        intent.putExtra("mobile_number", user.mobile)
        startActivity(intent)
        AppAndroidUtils.startFwdAnimation(mMainActivity)
    }

    companion object {
        /**
         * Runs on logout success and when no user is stored. The socket client is disconnected and
         * set to null so a later sign-in does not reuse it.
         */
        fun afterLogoutActivity(context: Context?) {
            (context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
            MainActivity.mStompClient?.disconnect()
            MainActivity.mStompClient = null
            // Keep language and FCM token across the preference wipe
            val language = AppPreferenceStorage.getUserLanguage()
            val token = AppPreferenceStorage.getFcmToken()
            // The reads above must come before this wipe, and the saves below must come after it,
            // or the language and token would be lost.
            AppPreferenceStorage.removePreference()
            AppPreferenceStorage.saveUserLanguage(language)
            AppPreferenceStorage.saveFCMToken(token)
            val intent = Intent(context, LauncherActivity::class.java)
            // NEW_TASK allows starting from a non-activity context, and CLEAR_TASK removes the old
            // screens so Back cannot return to the account screen after sign-out.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            context!!.startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads the user each time the screen resumes, but this path redraws only the
        // upload-document row; the other rows keep what setUpDataWithView last drew.
        getUserDetails()
        // The host's toolbar is set up for this screen on each resume: toolbar shown, filter icon
        // hidden, and the account title set.
        mMainActivity?.toolbarLayout?.visibility = View.VISIBLE
        mMainActivity?.imageViewFilter?.visibility = View.GONE
        mMainActivity?.toolbarTitle?.text = resources.getString(R.string.menu_account)
    }
}
