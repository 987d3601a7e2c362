/*
 * An open base activity holding shared screen behaviour behind the AppIActivity interface.
 * onCreate sets the title from the manifest label, creates the wait dialog and registers a
 * connectivity receiver, which onDestroy unregisters, while attachBaseContext applies the stored
 * locale before any of that runs. The dialog helpers show DialogFragments whose callbacks dismiss
 * them and sometimes open the plan or upload screen. The open* helpers start other activities with
 * intent extras; most first check the network, and the clear-history ones replace the whole task.
 * The replaceWith* methods reuse cached fragment fields and pass them to replaceFragment, which
 * uses back-stack tags to avoid stacking a screen twice.
 */
package com.fenlelia.base

import android.app.AlertDialog
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.TextUtils

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.fenlelia.R
import com.fenlelia.activity.CheckoutActivity
import com.fenlelia.activity.LanguageActivity
import com.fenlelia.activity.LauncherActivity
import com.fenlelia.activity.MainActivity
import com.fenlelia.activity.PlanListActivity
import com.fenlelia.activity.SignUpAstroActivity
import com.fenlelia.activity.SignUpGeneralActivity
import com.fenlelia.activity.UpdateProfileActivity
import com.fenlelia.activity.UploadDocumentsActivity
import com.fenlelia.activity.UploadPhotoActivity
import com.fenlelia.activity.UserProfileDetailsActivity
import com.fenlelia.activity.WebViewActivity
import com.fenlelia.api.BaseAPIHelperAuth
import com.fenlelia.background.NetworkChangeReceiver
import com.fenlelia.dialog.DialogPendingForVerification
import com.fenlelia.dialog.DialogUpgradeNow
import com.fenlelia.dialog.DialogUploadDocument
import com.fenlelia.dialog.DialogUserContactDetails
import com.fenlelia.dialog.DialogUserUpgradeNow
import com.fenlelia.fragment.AccountFragment
import com.fenlelia.fragment.BTHomeVerifyOTPFragment
import com.fenlelia.fragment.BTLoginFragment
import com.fenlelia.fragment.BTMatchesFiltersFragment
import com.fenlelia.fragment.BTRegisterFragment
import com.fenlelia.fragment.BTSUEducationFragment
import com.fenlelia.fragment.BTSUFamilyFragment
import com.fenlelia.fragment.BTSUPartnerFragment
import com.fenlelia.fragment.BTSUPersonalFragment
import com.fenlelia.fragment.BTSUPhotosFragment
import com.fenlelia.fragment.BTSUSocialMediaFragment
import com.fenlelia.fragment.ConnectedFragment
import com.fenlelia.fragment.HomeFragment
import com.fenlelia.fragment.InboxFragment
import com.fenlelia.fragment.ProfilesFragment
import com.fenlelia.fragment.RequestsFragment
import com.fenlelia.fragment.SearchFragment
import com.fenlelia.fragment.ShortlistedFragment
import com.fenlelia.model.ContactViewDTO
import com.fenlelia.model.PaymentDTO
import com.fenlelia.model.PlanDTO
import com.fenlelia.model.ProfileDTO
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.AppConstants
import com.fenlelia.util.AppLocaleManager
import com.fenlelia.util.AppPreferenceStorage
import com.fenlelia.util.AppWaitDialog
import com.fenlelia.util.SneakerUtils

open class AppBaseActivity : AppCompatActivity(), AppIActivity {

    /**
     * Null until onCreate runs, so showWaitDialog and hideWaitDialog do nothing if called before
     * that; afterwards one instance is reused for every show and hide.
     */
    private var mWaitDialog: AppWaitDialog? = null
    /**
     * Registered in onCreate and unregistered in onDestroy, so it receives broadcasts for the
     * whole life of the activity, not only while it is in the foreground.
     */
    private var mNetworkReceiver: BroadcastReceiver? = null

    /**
     * Cached fragment instances, created on first use by the replaceWith* methods and then reused,
     * so repeated navigation to a screen passes the same object to replaceFragment rather than a
     * new one.
     */
    var homeFragment: HomeFragment? = null
    var requestsFragment: RequestsFragment? = null
    var shortlistedFragment: ShortlistedFragment? = null
    var connectedFragment: ConnectedFragment? = null
    var searchFragment: SearchFragment? = null
    var profilesFragment: ProfilesFragment? = null
    var accountFragment: AccountFragment? = null
    var inboxFragment: InboxFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, so the manifest label replaces whatever title the framework
        // set up.
        resetTitles()
        mWaitDialog = AppWaitDialog(this)
        // Registering here pairs with the unregister in onDestroy; moving one without the other
        // leaves the receiver registered or unregisters one that was never added.
        initDetectNetworkStateChange()
    }

    //------------------------------------------------------------------------------------------------------
    // region ::Init Detect Network State Change
    //------------------------------------------------------------------------------------------------------

    private fun initDetectNetworkStateChange() {
        mNetworkReceiver = NetworkChangeReceiver()
        registerNetworkBroadcast()
    }

    private fun registerNetworkBroadcast() {
        // Runtime registration with a filter on connectivity-change broadcasts; the receiver is
        // bound to this activity's context.
        registerReceiver(mNetworkReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    private fun unregisterNetworkChanges() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // for example if onCreate failed before registering; catching it lets onDestroy still
        // reach super.onDestroy.
        try {
            unregisterReceiver(mNetworkReceiver)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }
    //endregion

    //------------------------------------------------------------------------------------------------------

    //region ::Dialog Action
    fun showWaitDialog() {
        // A destroyed activity's window can no longer show or dismiss a dialog, and API callbacks
        // such as those in getContactDetailsByProfileId may arrive after destruction, so the call
        // is skipped then.
        if (!this.isDestroyed) {
            if (mWaitDialog != null) {
                mWaitDialog!!.show()
            }
        }
    }

    fun hideWaitDialog() {
        if (!this.isDestroyed) {
            if (mWaitDialog != null) {
                mWaitDialog!!.dismiss()
            }
        }
    }
    //endregion

    //------------------------------------------------------------------------------------------------------

    //region ::Dialog Action

    fun showUpgradeDialog() {
        // A new dialog is built on every call, so two calls in a row show two stacked dialogs. The
        // save callback dismisses first and then opens the plan list, which does nothing when
        // offline.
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
        // A null tag means the dialog can't be looked up later by tag; only the callback's
        // reference to dialogFragment can dismiss it.
        dialogFragment.show(supportFragmentManager, null)
    }

    /**
     * Same flow as showUpgradeDialog, with the other user's name and photo passed to the dialog.
     */
    fun showUserUpgradeDialog(displayName: String?, profilePhoto: String?) {
        val dialogFragment = DialogUserUpgradeNow(displayName, profilePhoto)
        dialogFragment.setCallback(object : DialogUserUpgradeNow.Callback {
            override fun onClickSaveDetails() {
                dialogFragment.dismiss()
                openPlanActivity()
            }

            override fun onCancel() {
                dialogFragment.dismiss()
            }
        })
        dialogFragment.show(supportFragmentManager, null)
    }

    /**
     * Display only: both callbacks just dismiss, and nothing else happens whichever button is
     * used.
     */
    fun showUserContactDetailsDialog(
        displayName: String,
        profilePhoto: String,
        email: String,
        mobileNumber: String
    ) {
        val dialogFragment =
            DialogUserContactDetails(displayName, profilePhoto, email, mobileNumber)
        dialogFragment.setCallback(object : DialogUserContactDetails.Callback {
            override fun onClickSaveDetails() {
                dialogFragment.dismiss()
            }

            override fun onCancel() {
                dialogFragment.dismiss()
            }
        })
        dialogFragment.show(supportFragmentManager, null)
    }

    /**
     * Both callbacks only dismiss; the dialog leads to no further screen.
     */
    fun showPendingForVerification() {
        val dialogFragment = DialogPendingForVerification()
        dialogFragment.setCallback(object : DialogPendingForVerification.Callback {
            override fun onClickSaveDetails() {
                dialogFragment.dismiss()
            }

            override fun onCancel() {
                dialogFragment.dismiss()
            }
        })
        dialogFragment.show(supportFragmentManager, null)
    }


    fun showUploadDocumentDialog() {
        // The preference is written before the dialog appears, so it is already true even when the
        // user then cancels.
        AppPreferenceStorage.saveUploadDocumentDialog(true)
        val dialogFragment = DialogUploadDocument()
        dialogFragment.setCallback(object : DialogUploadDocument.Callback {
            override fun onClickSaveDetails(documentType: String) {
                dialogFragment.dismiss()

                openUploadDocumentsActivity()
            }

            override fun onCancel() {
                dialogFragment.dismiss()
            }
        })
        dialogFragment.show(supportFragmentManager, null)
    }
    //endregion

    //------------------------------------------------------------------------------------------------------

    //region ::Open Activity
    fun openMainActivityClearHistory() {
        // The keyboard is hidden even when there is no network; in that case nothing else happens
        // and this activity stays open.
        AppAndroidUtils.hideKeyboard(this)
        if (AppAndroidUtils.isNetWorkAvailable()) {
            val intent = Intent(this, MainActivity::class.java)
            // Fixed extras for MainActivity: the type is always "fragment_profile" and the
            // deep-link flag is false, unlike the WithDeepLink variant below.
            intent.putExtra("is_type", "fragment_profile")
            intent.putExtra("is_from_deep_linking", false)
            // NEW_TASK with CLEAR_TASK removes every activity in the task and makes MainActivity
            // the new root, so Back from it leaves the app; finish() ends this instance as well.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
            AppAndroidUtils.startFwdAnimation(this)
        }
    }

    /**
     * Same as openMainActivityClearHistory except that the caller chooses "is_type" and the
     * deep-link flag is true.
     */
    fun openMainActivityClearHistoryWithDeepLink(type: String) {
        AppAndroidUtils.hideKeyboard(this)
        if (AppAndroidUtils.isNetWorkAvailable()) {
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("is_type", type)
            intent.putExtra("is_from_deep_linking", true)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
            AppAndroidUtils.startFwdAnimation(this)
        }
    }

    /**
     * No task clearing and no finish, so the upload screen sits on top of this one and Back
     * returns here; the keyboard is not hidden on this path.
     */
    fun openUploadDocumentsActivity() {
        if (AppAndroidUtils.isNetWorkAvailable()) {
            val intent = Intent(this, UploadDocumentsActivity::class.java)
            intent.putExtra("is_from_deep_linking", false)
            startActivity(intent)
            AppAndroidUtils.startFwdAnimation(this)
        }
    }

    /**
     * Deep-link variant: the upload screen becomes the only activity in the task, so Back from it
     * leaves the app.
     */
    fun openUploadDocumentsActivityDeepLink() {
        if (AppAndroidUtils.isNetWorkAvailable()) {
            val intent = Intent(this, UploadDocumentsActivity::class.java)
            intent.putExtra("is_from_deep_linking", true)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
            AppAndroidUtils.startFwdAnimation(this)
        }
    }

    fun openLauncherActivityClearHistory() {
        // Preferences are wiped before the network check, so when offline the stored data is still
        // cleared but the launcher is not opened and this screen stays.
        AppPreferenceStorage.removePreference()
        AppAndroidUtils.hideKeyboard(this)
        if (AppAndroidUtils.isNetWorkAvailable()) {
            val intent = Intent(this, LauncherActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
            AppAndroidUtils.startFwdAnimation(this)
        }
    }

    /**
     * Plain forward navigation: the plan list stacks on top of this activity with the deep-link
     * flag false.
     */
    fun openPlanActivity() {
        AppAndroidUtils.hideKeyboard(this)
        if (AppAndroidUtils.isNetWorkAvailable()) {
            val intent = Intent(this, PlanListActivity::class.java)
            intent.putExtra("is_from_deep_linking", false)
            startActivity(intent)
            AppAndroidUtils.startFwdAnimation(this)
        }
    }

    fun openUploadActivity() {
        AppAndroidUtils.hideKeyboard(this)
        if (AppAndroidUtils.isNetWorkAvailable()) {
            val intent = Intent(this, UploadPhotoActivity::class.java)
            intent.putExtra("is_from_home", false)
            // The result comes back to this activity's onActivityResult under
            // AppConstants.RESULT_CODE; this class doesn't override that, so handling it is left
            // to the running activity class.
            startActivityForResult(intent, AppConstants.RESULT_CODE)
            AppAndroidUtils.startFwdAnimation(this)
        }
    }

    /**
     * The coupon travels under "content" and may be null; the plan list then becomes the task's
     * only activity with the deep-link flag true.
     */
    fun openPlanActivityClearHistory(coupan: String?) {
        AppAndroidUtils.hideKeyboard(this)
        if (AppAndroidUtils.isNetWorkAvailable()) {
            val intent = Intent(this, PlanListActivity::class.java)
            intent.putExtra("content", coupan)
            intent.putExtra("is_from_deep_linking", true)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
            AppAndroidUtils.startFwdAnimation(this)
        }
    }

    /**
     * Unlike the other clear-history helpers, this one neither hides the keyboard nor checks the
     * network, so it always navigates.
     */
    fun openUpdateProfileActivityClearHistory() {
        val intent = Intent(this, UpdateProfileActivity::class.java)
        intent.putExtra("is_from_deep_linking", true)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
        AppAndroidUtils.startFwdAnimation(this)
    }

    /**
     * The profile is put in the intent as an object extra, which needs ProfileDTO to be Parcelable
     * or Serializable; the list position is passed alongside and the result returns under
     * AppConstants.RESULT_CODE.
     */
    fun openUserProfileDetailsActivity(profileDTO: ProfileDTO, position: Int) {
        AppAndroidUtils.hideKeyboard(this)
        if (AppAndroidUtils.isNetWorkAvailable()) {
            val intent = Intent(this, UserProfileDetailsActivity::class.java)
            intent.putExtra("model", profileDTO)
            intent.putExtra("position", position)
            intent.putExtra("is_from_deep_linking", false)
            startActivityForResult(intent, AppConstants.RESULT_CODE)
            AppAndroidUtils.startFwdAnimation(this)
        }
    }

    /**
     * Deep-link variant: the position is always 0, no result is requested, and the task is
     * cleared.
     */
    fun openUserProfileDetailsActivityClearHistory(profileDTO: ProfileDTO) {
        AppAndroidUtils.hideKeyboard(this)
        if (AppAndroidUtils.isNetWorkAvailable()) {
            val intent = Intent(this, UserProfileDetailsActivity::class.java)
            intent.putExtra("model", profileDTO)
            intent.putExtra("position", 0)
            intent.putExtra("is_from_deep_linking", true)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
            AppAndroidUtils.startFwdAnimation(this)
        }
    }

    /**
     * This helper and the next three always clear the task and finish, with no network check and
     * no keyboard hiding.
     */
    fun openLanguageActivity() {
        val intent = Intent(this, LanguageActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
        AppAndroidUtils.startFwdAnimation(this)
    }

    fun openSignUpGeneralActivitySheet() {
        val intent = Intent(this, SignUpGeneralActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
        AppAndroidUtils.startFwdAnimation(this)
    }

    fun openSignUpAstroActivitySheet() {
        val intent = Intent(this, SignUpAstroActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
        AppAndroidUtils.startFwdAnimation(this)
    }

    /**
     * Unlike openLauncherActivityClearHistory, this leaves stored preferences in place and does
     * not check the network.
     */
    fun openLauncherActivity() {
        val intent = Intent(this, LauncherActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
        AppAndroidUtils.startFwdAnimation(this)
    }

    /**
     * No network check and no task clearing; plan, payment and promo code go under "model",
     * "model_more" and "content", and the promo code may be null.
     */
    fun openCheckoutActivity(planDTO: PlanDTO, paymentDTO: PaymentDTO, promocode: String?) {
        val intent = Intent(this, CheckoutActivity::class.java)
        intent.putExtra("model", planDTO)
        intent.putExtra("model_more", paymentDTO)
        intent.putExtra("content", promocode)
        startActivity(intent)
        AppAndroidUtils.startFwdAnimation(this)
    }

    fun openWebViewActivity(title: String, url: String) {
        // The URL and title go in a Bundle under "URL" and "title", which the web view screen must
        // read with the same keys.
        val bundle = Bundle()
        bundle.putString("URL", url)
        bundle.putString("title", title)
        val intent = Intent(this, WebViewActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
        AppAndroidUtils.startFwdAnimation(this)
    }
    //endregion

    //------------------------------------------------------------------------------------------------------

    //region ::Action Bar Setup
    override fun setNavigationView(resId: Int) {
    }

    /**
     * supportActionBar is null when the theme gives no action bar and none was set, in which case
     * the title is dropped silently.
     */
    override fun setActionBarTitle(actionbarTitle: String) {
        if (supportActionBar != null) {
            supportActionBar!!.title = actionbarTitle
        }
    }
    //endregion

    //------------------------------------------------------------------------------------------------------

    fun getContactDetailsByProfileId(profileId: String?, displayName: String?, photoUrl: String?) {
        // The wait dialog opens before the request and is hidden first thing in both callbacks, so
        // it closes whether the call succeeds or fails.
        showWaitDialog()

        val contactViewDTO = ContactViewDTO()
        // Only the target profile id is filled in; the helper sends this object as the request.
        contactViewDTO.toProfileId = profileId

        // The non-null assertion throws NullPointerException if the application's apiHelper has
        // not been set.
        FenleLiaApplication.apiHelper!!.getContactDetailsById(object :
            BaseAPIHelperAuth.OnRequestComplete<ContactViewDTO> {
            override fun onSuccess(response: ContactViewDTO) {
                hideWaitDialog()
                // Showing a DialogFragment after the state is saved throws IllegalStateException,
                // and a finishing or destroyed activity can't host it, so a late response is
                // dropped after the wait dialog is hidden.
                if (isFinishing || isDestroyed || supportFragmentManager.isStateSaved) {
                    return
                }
                // Missing email or mobile become empty strings, because
                // showUserContactDetailsDialog takes non-null values.
                val email = response.email ?: ""
                val mobile = response.mobile ?: ""

                // displayName and photoUrl are nullable parameters but are asserted non-null here,
                // so the caller must supply both or a successful response throws
                // NullPointerException.
                showUserContactDetailsDialog(
                    displayName!!,
                    photoUrl!!,
                    email,
                    mobile
                )
            }

            override fun onFailure(errorMessage: String?, errorCode: Int) {
                hideWaitDialog()
                // The server's message is never shown; a fixed apology appears only when the
                // message is non-null and non-empty, otherwise the failure only closes the wait
                // dialog.
                if (!errorMessage.isNullOrEmpty()) {
                    SneakerUtils.error(
                        this@AppBaseActivity,
                        getString(R.string.hint_we_apologize_for_the_inconvenience)
                    )
                }
            }

        }, contactViewDTO)
    }

    //------------------------------------------------------------------------------------------------------

    //region ::Replace Fragment
    override fun replaceFragment(fragment: Fragment, backStackTag: String) {
        AppAndroidUtils.hideKeyboard(this@AppBaseActivity)
        // An empty tag falls back to the class name. For example, "" becomes
        // "com.fenlelia.fragment.HomeFragment". The replaceWith* methods pass
        // javaClass.toString() instead, "class com.fenlelia.fragment.HomeFragment", so both paths
        // give the same fragment different tags.
        var tag = backStackTag
        if (TextUtils.isEmpty(tag)) {
            tag = fragment.javaClass.name
        }
        // With flags 0 the pop keeps the named entry and removes everything above it. For example,
        // with a stack Home, Requests, Search, asking for Requests pops Search, returns true, and
        // no new transaction is made.
        if (!(supportFragmentManager.popBackStackImmediate(tag, 0))) {
            // If the tag is not on the back stack but a fragment with that tag is already
            // attached, nothing is added, which avoids a second copy under the same tag.
            if (supportFragmentManager.findFragmentByTag(tag) == null) {
                val ts = supportFragmentManager.beginTransaction()
                // The tag is used for both the fragment and its back-stack entry, so a later
                // popBackStackImmediate with the same tag finds this entry.
                ts.replace(R.id.frame_container, fragment, tag)
                ts.addToBackStack(tag)
                // commit() runs asynchronously, so the new fragment is in place only after the
                // current message finishes.
                ts.commit()
            }
        }
        // Runs on every call, including when the pop or the tag check left the fragments
        // unchanged.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    override fun replaceWithHomeFragment() {
        // Created once and cached, so later calls reuse the instance; when it is already on the
        // back stack, replaceFragment just pops back to it.
        if (this.homeFragment == null) {
            this.homeFragment = HomeFragment()
        }
        replaceFragment(this.homeFragment!!, this.homeFragment!!.javaClass.toString())
    }


    override fun replaceWithRequestFragment() {
        if (this.requestsFragment == null) {
            this.requestsFragment = RequestsFragment()
        }
        replaceFragment(this.requestsFragment!!, this.requestsFragment!!.javaClass.toString())
    }

    override fun replaceWithShortlistedFragment() {
        if (this.shortlistedFragment == null) {
            this.shortlistedFragment = ShortlistedFragment()
        }
        replaceFragment(
            this.shortlistedFragment!!,
            this.shortlistedFragment!!.javaClass.toString()
        )
    }

    override fun replaceWithConnectedFragment() {
        if (this.connectedFragment == null) {
            this.connectedFragment = ConnectedFragment()
        }
        replaceFragment(this.connectedFragment!!, this.connectedFragment!!.javaClass.toString())
    }

    override fun replaceWithSearchFragmentFragment() {
        if (this.searchFragment == null) {
            this.searchFragment = SearchFragment()
        }
        replaceFragment(this.searchFragment!!, this.searchFragment!!.javaClass.toString())
    }

    /**
     * The cached instance gets a fresh arguments Bundle on every call, before replaceFragment
     * looks it up on the back stack.
     */
    override fun replaceWithProfilesFragment(type: Int) {
        if (this.profilesFragment == null) {
            this.profilesFragment = ProfilesFragment()
        }
        val bundle = Bundle()
        bundle.putInt("is_type", type)
        this.profilesFragment!!.arguments = bundle
        replaceFragment(this.profilesFragment!!, this.profilesFragment!!.javaClass.toString())
    }

    override fun replaceWithInboxFragment() {
        if (this.inboxFragment == null) {
            this.inboxFragment = InboxFragment()
        }
        replaceFragment(this.inboxFragment!!, this.inboxFragment!!.javaClass.toString())
    }
    //endregion

    //------------------------------------------------------------------------------------------------------

    //region ::Bottom Sheet functions
    fun openLoginBottomSheet() {
        val bottomSheetFragment = BTLoginFragment()
        // Fragment.tag is null until the fragment is added, so the sheet is always shown with a
        // null tag; each call creates a new sheet, so repeated taps can stack several.
        bottomSheetFragment.show(supportFragmentManager, bottomSheetFragment.tag)
    }

    fun openRegisterBottomSheet() {
        val bottomSheetFragment = BTRegisterFragment()
        bottomSheetFragment.show(supportFragmentManager, bottomSheetFragment.tag)
    }

    fun openVerifyOTPBottomSheet(mobileNumber: String?) {
        val bundle = Bundle()
        // The number is passed under "mobile_number" and may be null.
        bundle.putString("mobile_number", mobileNumber)

        val bottomSheetFragment = BTHomeVerifyOTPFragment()
        bottomSheetFragment.arguments = bundle
        bottomSheetFragment.show(supportFragmentManager, bottomSheetFragment.tag)
    }

    fun openClosePhotoBottomSheet() {
        val bottomSheetFragment = BTSUPhotosFragment()
        bottomSheetFragment.show(supportFragmentManager, bottomSheetFragment.tag)
    }

    fun openPersonalBottomSheet() {
        val bottomSheetFragment = BTSUPersonalFragment()
        bottomSheetFragment.show(supportFragmentManager, bottomSheetFragment.tag)
    }

    fun openEductionBottomSheet() {
        val bottomSheetFragment = BTSUEducationFragment()
        bottomSheetFragment.show(supportFragmentManager, bottomSheetFragment.tag)
    }

    fun openFamilyBottomSheet() {
        val bottomSheetFragment = BTSUFamilyFragment()
        bottomSheetFragment.show(supportFragmentManager, bottomSheetFragment.tag)
    }

    fun openPartnerBottomSheet() {
        val bottomSheetFragment = BTSUPartnerFragment()
        bottomSheetFragment.show(supportFragmentManager, bottomSheetFragment.tag)
    }

    fun openSocialMediaBottomSheet() {
        val bottomSheetFragment = BTSUSocialMediaFragment()
        bottomSheetFragment.show(supportFragmentManager, bottomSheetFragment.tag)
    }

    fun openMatchesFiltersBottomSheet() {
        val bottomSheetFragment = BTMatchesFiltersFragment()
        bottomSheetFragment.show(supportFragmentManager, bottomSheetFragment.tag)
    }
    //endregion

    //------------------------------------------------------------------------------------------------------

    //region ::Change Language Over Application
    override fun attachBaseContext(base: Context) {
        // attachBaseContext runs before onCreate, so the title set by resetTitles and every string
        // loaded later come from the context returned by AppLocaleManager.
        val context = AppLocaleManager.setLocale(base)
        super.attachBaseContext(context)
    }
    //endregion

    //------------------------------------------------------------------------------------------------------

    //region ::Show Account Suspend Dialog
    fun showAccountSuspendDialog() {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Removes every notification this app has posted, not only those from this screen.
        notificationManager.cancelAll()

        if (MainActivity.mStompClient != null) {
            // The socket client is a static field on MainActivity; it is disconnected and then
            // cleared, so later code sees no connection.
            MainActivity.mStompClient!!.disconnect()
        }
        MainActivity.mStompClient = null

        // The language and FCM token are read before the wipe and written back after it, so they
        // are the only stored values kept; reading them after removePreference would lose them.
        val userLanguage = AppPreferenceStorage.getUserLanguage()
        val fcmToken = AppPreferenceStorage.getFcmToken()
        AppPreferenceStorage.removePreference()
        AppPreferenceStorage.saveUserLanguage(userLanguage)
        AppPreferenceStorage.saveFCMToken(fcmToken)

        val builder = AlertDialog.Builder(this, R.style.MyAppDialog)
        builder.setTitle(getString(R.string.hint_account_suspended))
        builder.setMessage(getString(R.string.hint_account_suspended_description))
        // Not cancelable, so Back or an outside touch can't close it; OK finishes only this
        // activity, not the whole task.
        builder.setCancelable(false)
        builder.setPositiveButton(getString(R.string.hint_ok)) { di, _ ->
            di.dismiss()
            finish()
        }
        val dialog = builder.create()
        dialog.show()
    }
    //endregion

    //------------------------------------------------------------------------------------------------------

    //region ::ResetTitles
    private fun resetTitles() {
        try {
            // Reads this activity's own manifest entry; GET_META_DATA also loads its meta-data,
            // which is not used here.
            val info =
                packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA)
            // labelRes is 0 when the activity element has no label resource, and the title is then
            // left as the framework set it.
            if (info.labelRes != 0) {
                setTitle(info.labelRes)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }
    //endregion

    override fun onDestroy() {
        // Unregistering before super.onDestroy keeps the receiver from outliving the activity; the
        // try inside unregisterNetworkChanges keeps a failure from skipping super.onDestroy.
        unregisterNetworkChanges()
        super.onDestroy()
    }
}
