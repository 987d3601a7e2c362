/*
 * Shows one member's full profile, loaded by id from the ProfileDTO passed in the intent under
 * "model", and lets the logged-in user act on it. onCreate parses the stored user, then
 * getBundleData starts getUserProfileById; its success callback stores the response in
 * userProfileDTO and calls updateDataToView, which builds the photo pagers, the four-tab fragment
 * pager, the header and the connection buttons. Connect, accept, decline, cancel, remove and
 * shortlist actions switch the buttons or menu items at once, fire an AppCommonAPI call and record
 * a label in isUpdateFor. onBackPressed returns profileDTO, that label and position to the caller
 * through setResult.
 */
package com.fenlelia.activity

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.PopupMenu
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.tabs.TabLayout
import com.fenlelia.R
import com.fenlelia.adapter.GalleryImageAdapter
import com.fenlelia.adapter.UserProfileDetailImage
import com.fenlelia.adapter.UserProfileDetailsImageAdapter
import com.fenlelia.api.AppCommonAPI
import com.fenlelia.api.BaseAPIHelperAuth
import com.fenlelia.base.AppBaseActivity
import com.fenlelia.base.FenleLiaApplication
import com.fenlelia.fragment.UserProfileAboutFragment
import com.fenlelia.fragment.UserProfileAstroFragment
import com.fenlelia.fragment.UserProfileDesiredPartnerFragment
import com.fenlelia.fragment.UserProfileFamilyFragment
import com.fenlelia.model.ChatProfileDTO
import com.fenlelia.model.PhotosLarge
import com.fenlelia.model.PrivateChat
import com.fenlelia.model.PrivateChatResult
import com.fenlelia.model.ProfileConnections
import com.fenlelia.model.ProfileDTO
import com.fenlelia.model.ProfileShortlist
import com.fenlelia.model.User
import com.fenlelia.model.UserProfileDTO
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.AppAndroidUtils.getCurrentDateTime
import com.fenlelia.util.AppAndroidUtils.getGenderShortForm
import com.fenlelia.util.AppAndroidUtils.getTwoDateTimeDiffInDays
import com.fenlelia.util.AppAndroidUtils.getTwoDateTimeDiffInMinutes
import com.fenlelia.util.AppAndroidUtils.hideKeyboard
import com.fenlelia.util.AppAndroidUtils.isNetWorkAvailable
import com.fenlelia.util.AppAndroidUtils.openCallDialer
import com.fenlelia.util.AppAndroidUtils.startFwdAnimation
import com.fenlelia.util.AppAndroidUtils.startTopToBottomAnimation
import com.fenlelia.util.AppConstants
import com.fenlelia.util.AppPreferenceStorage
import com.fenlelia.util.CustomViewPager
import com.fenlelia.util.ShareUtils.shareUserProfile
import com.fenlelia.util.SneakerUtils
import com.fenlelia.view.Button

class UserProfileDetailsActivity : AppBaseActivity(), UserProfileDetailImage {

    /**
     * Behavior of the full-size photo sheet; set in onCreate after getBundleData, so it is still
     * null if getBundleData backs out early. Image taps toggle it, the back arrow and back key
     * collapse it.
     */
    private var bottomSheetBehaviorPhoto: BottomSheetBehavior<*>? = null

    /**
     * The four tab fragments are created once in onCreate and handed out by
     * MyTabLayoutAdapter.getItem; its !! throws if a page is requested before onCreate assigns
     * them.
     */
    private var aboutFragment: UserProfileAboutFragment? = null

    private var astroFragment: UserProfileAstroFragment? = null

    private var familyFragment: UserProfileFamilyFragment? = null

    private var desiredPartnerFragment: UserProfileDesiredPartnerFragment? = null

    private var tabAdopter: MyTabLayoutAdapter? = null

    /**
     * Must match the four cases in getItem and getPageTitle: with 5, page 4 would reuse
     * aboutFragment and have a null title.
     */
    private val tabSize = 4

    /**
     * Full profile from the server, replaced on each successful getUserProfileById; most view
     * setup reads it with !!, so missing basic or photos fields throw there.
     */
    var userProfileDTO = UserProfileDTO()

    /**
     * Label of the last action taken here ("connect", "ACCEPTED", "remove", "decline",
     * "delete_connection_request", "short_list", "remove_short_list"), sent back as the "status"
     * extra; stays empty if nothing was done.
     */
    private var isUpdateFor = ""

    /**
     * Read from the intent extra "position" (0 when absent) and echoed back in the result; the
     * chat button also compares it with 959595.
     */
    private var position = 0

    private var menuItemShortList: MenuItem? = null

    private var menuItemRemoveShortList: MenuItem? = null

    /**
     * Summary model from the intent; its profileId drives every fetch, and it is returned to the
     * caller on back, with connections.status changed only by the accept action.
     */
    var profileDTO = ProfileDTO()

    /**
     * Logged-in user parsed from preferences in onCreate; read for paid status, account age and to
     * detect the viewer's own profile.
     */
    private var user = User()

    /**
     * From the "is_from_deep_linking" extra; when true, back opens the main screen with cleared
     * history instead of returning a result.
     */
    internal var isDeepLinking = false

    /**
     * Kept so setUpActionBar can detach the previous listener; updateDataToView runs again after
     * each refetch, and without removal listeners would pile up on the app bar.
     */
    private var offsetChangedListener: AppBarLayout.OnOffsetChangedListener? = null

    /**
     * Order matters: getBundleData starts the profile fetch before the sheet behavior and
     * fragments exist, so those fields must be assigned before updateDataToView or
     * setUpTabViewPager run.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile_details)
        AppAndroidUtils.changeStatusBarColor(this)
        val userDetails = AppPreferenceStorage.getUserModel()
        // With no stored user the screen finishes and returns before any further setup.
        if (userDetails.isNullOrEmpty()) {
            finish()
            return
        } else {
            user = User().stringToJson(AppPreferenceStorage.getUserModel())
        }
        // On a bad or missing bundle this calls onBackPressed, but onCreate still continues to the
        // lines below.
        getBundleData()

        // BottomSheetBehavior.from throws IllegalArgumentException unless the view's layout params
        // are CoordinatorLayout params carrying a BottomSheetBehavior.
        bottomSheetBehaviorPhoto = BottomSheetBehavior.from<CoordinatorLayout>(this.findViewById(R.id.bottom_sheet_layout_profile))
        aboutFragment = UserProfileAboutFragment()
        astroFragment = UserProfileAstroFragment()
        familyFragment = UserProfileFamilyFragment()
        desiredPartnerFragment = UserProfileDesiredPartnerFragment()
        tabAdopter = MyTabLayoutAdapter(supportFragmentManager)
    }

    /**
     * Wires the bottom action bar; called at the end of every updateDataToView, and
     * setOnClickListener replaces earlier listeners rather than adding more. Each network action
     * does nothing at all while offline.
     */
    private fun setUpViewListener() {
        findViewById<LinearLayout>(R.id.linearLayoutConnect).setOnClickListener {
            if (isNetWorkAvailable) {
                isUpdateFor = "connect"
                // The row switches to the outgoing "cancel request" layout before the request is
                // sent; the call's result does not switch it back here.
                findViewById<LinearLayout>(R.id.linearLayoutConnect).visibility = View.GONE
                findViewById<View>(R.id.viewConnect).visibility = View.GONE
                findViewById<LinearLayout>(R.id.linearLayoutDeleteRequest).visibility = View.VISIBLE
                findViewById<View>(R.id.viewDeleteRequest).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.linearLayoutRemoveConnection).visibility = View.GONE
                findViewById<View>(R.id.viewRemoveConnection).visibility = View.GONE
                findViewById<LinearLayout>(R.id.linearLayoutAcceptRequest).visibility = View.GONE
                findViewById<View>(R.id.viewAcceptRequest).visibility = View.GONE
                findViewById<LinearLayout>(R.id.linearLayoutDeclineRequest).visibility = View.GONE
                findViewById<View>(R.id.viewDeclineRequest).visibility = View.GONE
                // Only toProfileId is set; the sender is not filled in on this object.
                val profileConnections = ProfileConnections()
                profileConnections.toProfileId = userProfileDTO.profileId
                AppCommonAPI.callSentConnectionRequestAPI(profileConnections)
            }
        }

        findViewById<LinearLayout>(R.id.linearLayoutRemoveConnection).setOnClickListener {
            if (isNetWorkAvailable) {
                showConfirmDialogRemoveConnection()
            }
        }

        // Accept switches straight to the connected layout (only "remove connection" visible);
        // profileId!! throws if the fetched profile has no id.
        findViewById<LinearLayout>(R.id.linearLayoutAcceptRequest).setOnClickListener {
            if (isNetWorkAvailable) {
                isUpdateFor = "ACCEPTED"
                AppCommonAPI.callAcceptConnectionRequestAPI(userProfileDTO.profileId!!)
                findViewById<LinearLayout>(R.id.linearLayoutConnect).visibility = View.GONE
                findViewById<View>(R.id.viewConnect).visibility = View.GONE
                findViewById<LinearLayout>(R.id.linearLayoutDeleteRequest).visibility = View.GONE
                findViewById<View>(R.id.viewDeleteRequest).visibility = View.GONE
                findViewById<LinearLayout>(R.id.linearLayoutRemoveConnection).visibility = View.VISIBLE
                findViewById<View>(R.id.viewRemoveConnection).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.linearLayoutAcceptRequest).visibility = View.GONE
                findViewById<View>(R.id.viewAcceptRequest).visibility = View.GONE
                findViewById<LinearLayout>(R.id.linearLayoutDeclineRequest).visibility = View.GONE
                findViewById<View>(R.id.viewDeclineRequest).visibility = View.GONE
                // Written into profileDTO so the caller sees the new status in the returned model;
                // nothing changes if connections is null, because of the safe call.
                profileDTO.connections?.status = "ACCEPTED"
            }
        }

        findViewById<LinearLayout>(R.id.linearLayoutDeclineRequest).setOnClickListener {
            if (isNetWorkAvailable) {
                showConfirmDialogDeclineRequest()
            }
        }

        findViewById<LinearLayout>(R.id.linearLayoutDeleteRequest).setOnClickListener {
            if (isNetWorkAvailable) {
                showConfirmDialogForCancelRequest()
            }
        }

        findViewById<LinearLayout>(R.id.linearLayoutContact).setOnClickListener {
            hideKeyboard(this)
            openContactDialog()
        }

        // Hides the keyboard even when offline; with position 959595 the screen just goes back,
        // any other value opens or creates a chat first.
        findViewById<LinearLayout>(R.id.linearLayoutChat).setOnClickListener {
            hideKeyboard(this)
            if (isNetWorkAvailable) {
                if (position == 959595) {
                    onBackPressed()
                } else {
                    callConnectionEstablishedAPI()
                }
            }
        }
    }

    /**
     * Re-reads the user from preferences rather than using the user field. Paid and verified opens
     * contact details; paid, unverified with a govtId shows the pending notice; paid, unverified
     * without one asks for a document; unpaid shows the upgrade dialog. paid!! or verified!!
     * throws if either is null.
     */
    private fun openContactDialog() {
        val user = User().stringToJson(AppPreferenceStorage.getUserModel())
        // Face image first, else the first small photo; small!![0] throws if that list is null or
        // empty.
        val imageUrl = if (userProfileDTO.photos?.faceImage.isNullOrEmpty()) {
            userProfileDTO.photos?.small!![0].path!!
        } else {
            userProfileDTO.photos?.faceImage!![0].path!!
        }
        if (user.paid!!) {
            if (user.verified!!) {
                // Looks up contacts by profileDTO.profileId from the intent, while the name and
                // image come from the fetched userProfileDTO.
                getContactDetailsByProfileId(profileDTO.profileId, userProfileDTO.basic?.displayName!!, imageUrl)
            } else if (!user.verified!! && !user.govtId.isNullOrEmpty()) {
                showPendingForVerification()
            } else {
                showUploadDocumentDialog()
            }
        } else {
            showUserUpgradeDialog(userProfileDTO.basic?.displayName!!, imageUrl)
        }
    }

    /**
     * Requests a chat session between the two profiles and opens ChatActivity with the returned
     * uuid; the wait dialog is hidden on both success and failure.
     */
    private fun callConnectionEstablishedAPI() {
        showWaitDialog()
        val user = User().stringToJson(AppPreferenceStorage.getUserModel())
        val privateChat = PrivateChat()
        // fromUser is the viewed profile and toUser the logged-in one.
        privateChat.fromUser = profileDTO.profileId
        privateChat.toUser = user.profileId
        FenleLiaApplication.apiHelper!!.putConnectionEstablishedAPI(object : BaseAPIHelperAuth.OnRequestComplete<PrivateChatResult> {
            override fun onSuccess(response: PrivateChatResult) {
                hideWaitDialog()
                openChatActivity(response)
            }

            // A null or empty message leaves the failure silent apart from closing the wait
            // dialog.
            override fun onFailure(errorMessage: String?, errorCode: Int) {
                hideWaitDialog()
                if (!errorMessage.isNullOrEmpty()) {
                    SneakerUtils.error(this@UserProfileDetailsActivity, errorMessage)
                }
            }
        }, privateChat)
    }

    /**
     * Packs the viewed profile into a ChatProfileDTO passed as the "model" extra with the session
     * "uuid"; online is always false here.
     */
    private fun openChatActivity(privateChatResult: PrivateChatResult) {
        val chat = ChatProfileDTO()
        chat.displayName = userProfileDTO.basic?.displayName
        // Same face-then-small choice as openContactDialog, but the path itself may be null here.
        chat.photo = if (userProfileDTO.photos?.faceImage.isNullOrEmpty()) {
            userProfileDTO.photos?.small!![0].path
        } else {
            userProfileDTO.photos?.faceImage!![0].path
        }
        chat.online = false
        chat.profileId = userProfileDTO.profileId
        chat.email = userProfileDTO.basic?.email
        chat.mobile = userProfileDTO.basic?.mobileNo
        val i = Intent(this, ChatActivity::class.java)
        i.putExtra("uuid", privateChatResult.uuid)
        i.putExtra("model", chat)
        startActivity(i)
        startFwdAnimation(this)
    }

    /**
     * This and the three other confirm dialogs share dialog_are_you_sure; only title, message and
     * the OK action differ. OK dismisses first, then acts; Cancel only dismisses.
     */
    private fun showConfirmDialogRemoveShortlist() {
        val dialog = Dialog(this, R.style.MyAppDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_are_you_sure)
        val textViewCancel = dialog.findViewById(R.id.textViewCancel) as TextView
        val textViewOk = dialog.findViewById(R.id.textViewOk) as TextView
        val textViewTitle = dialog.findViewById(R.id.textViewTitle) as TextView
        val textViewMessage = dialog.findViewById(R.id.textViewMessage) as TextView

        textViewTitle.text = getString(R.string.hint_remove_shortlist)
        textViewMessage.text = getString(R.string.hint_do_you_want_remove_shortlist)

        textViewCancel.setOnClickListener { dialog.dismiss() }

        textViewOk.setOnClickListener {
            dialog.dismiss()
            callRemoveShortlistAPI()
        }
        dialog.show()
    }

    /**
     * Menu items swap back to "shortlist" before the call; its outcome is not checked here.
     */
    private fun callRemoveShortlistAPI() {
        isUpdateFor = "remove_short_list"
        menuItemRemoveShortList?.isVisible = false
        menuItemShortList?.isVisible = true
        val profileRemoveShortList = ProfileShortlist()
        profileRemoveShortList.otherProfileId = userProfileDTO.profileId
        AppCommonAPI.callProfileRemoveShortListAPI(profileRemoveShortList)
    }

    /**
     * Confirms withdrawing an outgoing request before callDeleteConnectRequestAPI runs.
     */
    private fun showConfirmDialogForCancelRequest() {
        val dialog = Dialog(this, R.style.MyAppDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_are_you_sure)
        val textViewCancel = dialog.findViewById(R.id.textViewCancel) as TextView
        val textViewOk = dialog.findViewById(R.id.textViewOk) as TextView
        val textViewTitle = dialog.findViewById(R.id.textViewTitle) as TextView
        val textViewMessage = dialog.findViewById(R.id.textViewMessage) as TextView

        textViewTitle.text = getString(R.string.hint_cancel_request)
        textViewMessage.text = getString(R.string.hint_do_you_really_want_to_cancel_request)

        textViewCancel.setOnClickListener { dialog.dismiss() }

        textViewOk.setOnClickListener {
            dialog.dismiss()
            callDeleteConnectRequestAPI()
        }
        dialog.show()
    }

    /**
     * Unlike remove and decline, this stays on the screen and shows the "connect" row again.
     */
    private fun callDeleteConnectRequestAPI() {
        isUpdateFor = "delete_connection_request"
        AppCommonAPI.callRemoveConnectionRequestAPI(userProfileDTO.profileId!!)
        findViewById<LinearLayout>(R.id.linearLayoutConnect).visibility = View.VISIBLE
        findViewById<View>(R.id.viewConnect).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.linearLayoutDeleteRequest).visibility = View.GONE
        findViewById<View>(R.id.viewDeleteRequest).visibility = View.GONE
        findViewById<LinearLayout>(R.id.linearLayoutRemoveConnection).visibility = View.GONE
        findViewById<View>(R.id.viewRemoveConnection).visibility = View.GONE
        findViewById<LinearLayout>(R.id.linearLayoutAcceptRequest).visibility = View.GONE
        findViewById<View>(R.id.viewAcceptRequest).visibility = View.GONE
        findViewById<LinearLayout>(R.id.linearLayoutDeclineRequest).visibility = View.GONE
        findViewById<View>(R.id.viewDeclineRequest).visibility = View.GONE
    }

    /**
     * Confirms dropping an accepted connection; OK leads to removeConnection, which leaves the
     * screen.
     */
    private fun showConfirmDialogRemoveConnection() {
        val dialog = Dialog(this, R.style.MyAppDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_are_you_sure)
        val textViewCancel = dialog.findViewById(R.id.textViewCancel) as TextView
        val textViewOk = dialog.findViewById(R.id.textViewOk) as TextView
        val textViewTitle = dialog.findViewById(R.id.textViewTitle) as TextView
        val textViewMessage = dialog.findViewById(R.id.textViewMessage) as TextView

        textViewTitle.text = getString(R.string.hint_remove_connection)
        textViewMessage.text = getString(R.string.hint_do_you_want_remove_connection)

        textViewCancel.setOnClickListener { dialog.dismiss() }

        textViewOk.setOnClickListener {
            dialog.dismiss()
            removeConnection()
        }
        dialog.show()
    }

    /**
     * Uses the same reject endpoint as declineRequest; only the isUpdateFor label, "remove" versus
     * "decline", tells the caller which happened.
     */
    private fun removeConnection() {
        isUpdateFor = "remove"
        AppCommonAPI.callRejectConnectionRequestAPI(userProfileDTO.profileId!!)
        findViewById<LinearLayout>(R.id.linearLayoutConnect).visibility = View.VISIBLE
        findViewById<View>(R.id.viewConnect).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.linearLayoutRemoveConnection).visibility = View.GONE
        findViewById<View>(R.id.viewRemoveConnection).visibility = View.GONE
        findViewById<LinearLayout>(R.id.linearLayoutAcceptRequest).visibility = View.GONE
        findViewById<View>(R.id.viewAcceptRequest).visibility = View.GONE
        findViewById<LinearLayout>(R.id.linearLayoutDeclineRequest).visibility = View.GONE
        findViewById<View>(R.id.viewDeclineRequest).visibility = View.GONE
        // Leaves the screen with the result unless the photo sheet is expanded, in which case
        // onBackPressed only collapses it.
        onBackPressed()
    }

    /**
     * Confirms refusing an incoming request; OK leads to declineRequest.
     */
    private fun showConfirmDialogDeclineRequest() {
        val dialog = Dialog(this, R.style.MyAppDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_are_you_sure)
        val textViewCancel = dialog.findViewById(R.id.textViewCancel) as TextView
        val textViewOk = dialog.findViewById(R.id.textViewOk) as TextView
        val textViewTitle = dialog.findViewById(R.id.textViewTitle) as TextView
        val textViewMessage = dialog.findViewById(R.id.textViewMessage) as TextView

        textViewTitle.text = getString(R.string.hint_decline_request)
        textViewMessage.text = getString(R.string.hint_do_you_want_decline_connection)

        textViewCancel.setOnClickListener { dialog.dismiss() }

        textViewOk.setOnClickListener {
            dialog.dismiss()
            declineRequest()
        }
        dialog.show()
    }

    /**
     * Resets the row to "connect" and then leaves through onBackPressed, returning "decline" as
     * the status.
     */
    private fun declineRequest() {
        isUpdateFor = "decline"
        AppCommonAPI.callRejectConnectionRequestAPI(userProfileDTO.profileId!!)
        findViewById<LinearLayout>(R.id.linearLayoutConnect).visibility = View.VISIBLE
        findViewById<View>(R.id.viewConnect).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.linearLayoutDeleteRequest).visibility = View.GONE
        findViewById<View>(R.id.viewDeleteRequest).visibility = View.GONE
        findViewById<LinearLayout>(R.id.linearLayoutRemoveConnection).visibility = View.GONE
        findViewById<View>(R.id.viewRemoveConnection).visibility = View.GONE
        findViewById<LinearLayout>(R.id.linearLayoutAcceptRequest).visibility = View.GONE
        findViewById<View>(R.id.viewAcceptRequest).visibility = View.GONE
        findViewById<LinearLayout>(R.id.linearLayoutDeclineRequest).visibility = View.GONE
        findViewById<View>(R.id.viewDeclineRequest).visibility = View.GONE
        onBackPressed()
    }

    /**
     * Any request code counts: returning with AppConstants.RESULT_CODE while online refetches the
     * profile, which rebuilds all views and listeners through updateDataToView.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == AppConstants.RESULT_CODE && isNetWorkAvailable) {
            getUserProfileById(profileDTO)
        }
    }

    /**
     * A missing bundle (bundle!!), a missing or wrongly typed "model" (the cast) or a null
     * profileId inside getUserProfileById each throw here and are caught, sending the user back.
     * Offline, no fetch starts and the views are never filled.
     */
    private fun getBundleData() {
        try {
            val intent = intent
            val bundle = intent.extras
            // getBoolean and getInt return false and 0 when the keys are absent.
            isDeepLinking = bundle!!.getBoolean("is_from_deep_linking")
            position = bundle.getInt("position")
            profileDTO = bundle.getParcelable<Parcelable>("model") as ProfileDTO
            if (isNetWorkAvailable) {
                getUserProfileById(profileDTO)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // bottomSheetBehaviorPhoto is still null at this point, so this either opens the main
            // screen (deep link) or sets the result and finishes.
            onBackPressed()
        }
    }

    /**
     * After 100 ms, an expanded sheet collapses and any other state (collapsed, hidden, settling)
     * expands. Handler() binds to the calling thread's looper, here the main thread.
     */
    private fun openCloseUserProfileBottomSheet() {
        Handler().postDelayed({
            if (bottomSheetBehaviorPhoto != null && bottomSheetBehaviorPhoto!!.state == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehaviorPhoto?.state = BottomSheetBehavior.STATE_COLLAPSED
            } else {
                bottomSheetBehaviorPhoto?.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }, 100)
    }

    /**
     * Rebuilds the whole screen from userProfileDTO; runs after each successful fetch. basic!!,
     * gender!! and photos.large!! throw if the server omits them.
     */
    internal fun updateDataToView() {
        setUpTabViewPager()
        findViewById<TextView>(R.id.textViewUserName).text = userProfileDTO.basic!!.displayName
        // For age 27 and city "Pune" this reads "<gender short form>, 27, Pune"; a null age or
        // city is appended as the text "null".
        findViewById<TextView>(R.id.textViewUserGenderAge).text = StringBuilder().append(getGenderShortForm(userProfileDTO.basic!!.gender!!)).append(", ").append(userProfileDTO.basic!!.age).append(", ").append(userProfileDTO.basic!!.currentCity).toString()

        setUpActionBar(userProfileDTO)

        setUpImageViewPager(userProfileDTO.photos?.large, userProfileDTO)

        setUpFullImageViewPager()

        // Each badge shows only when its flag is exactly true; null counts as not verified.
        if (userProfileDTO.verified != null && userProfileDTO.verified!!) {
            findViewById<ImageView>(R.id.imageViewVerified).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.imageViewVerified).visibility = View.GONE
        }

        if (userProfileDTO.mobileVerified != null && userProfileDTO.mobileVerified!!) {
            findViewById<ImageView>(R.id.imageViewMobileVerified).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.imageViewMobileVerified).visibility = View.GONE
        }


        // Each tap builds a fresh popup anchored on the badge; the menu only displays text, with
        // no item click handling.
        findViewById<ImageView>(R.id.imageViewVerified).setOnClickListener {
            val wrapper = ContextThemeWrapper(this, R.style.PopupMenuOverlapAnchor)
            //Creating the instance of PopupMenu
            val popup = PopupMenu(wrapper, findViewById(R.id.imageViewVerified))
            //Inflating the Popup using xml file
            popup.inflate(R.menu.menu_document_verified)
            popup.show()
        }

        findViewById<ImageView>(R.id.imageViewMobileVerified).setOnClickListener {
            val wrapper = ContextThemeWrapper(this, R.style.PopupMenuOverlapAnchor)
            //Creating the instance of PopupMenu
            val popup = PopupMenu(wrapper, findViewById(R.id.imageViewMobileVerified))
            //Inflating the Popup using xml file
            popup.inflate(R.menu.menu_mobile_verified)
            popup.show()
        }

        // Connect and cancel rows are hidden first; the independent checks below then pick a
        // layout. If connections is null none match, so only these two rows change and the rest
        // keep their current visibility.
        findViewById<LinearLayout>(R.id.linearLayoutConnect).visibility = View.GONE
        findViewById<LinearLayout>(R.id.linearLayoutDeleteRequest).visibility = View.GONE
        findViewById<View>(R.id.viewConnect).visibility = View.GONE
        findViewById<View>(R.id.viewDeleteRequest).visibility = View.GONE
        // Incoming pending request: accept and decline shown. Status and type compare
        // case-sensitively, so "sent" would match nothing.
        if (userProfileDTO.connections != null && userProfileDTO.connections?.status.equals("SENT") && userProfileDTO.connections?.type.equals("INCOMING")) {
            findViewById<LinearLayout>(R.id.linearLayoutConnect).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linearLayoutDeleteRequest).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linearLayoutRemoveConnection).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linearLayoutAcceptRequest).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.linearLayoutDeclineRequest).visibility = View.VISIBLE
            findViewById<View>(R.id.viewConnect).visibility = View.GONE
            findViewById<View>(R.id.viewDeleteRequest).visibility = View.GONE
            findViewById<View>(R.id.viewRemoveConnection).visibility = View.GONE
            findViewById<View>(R.id.viewAcceptRequest).visibility = View.VISIBLE
            findViewById<View>(R.id.viewDeclineRequest).visibility = View.VISIBLE
        }

        // Accepted, whatever the type: only "remove connection" shown.
        if (userProfileDTO.connections != null && userProfileDTO.connections?.status.equals("ACCEPTED")) {
            findViewById<LinearLayout>(R.id.linearLayoutConnect).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linearLayoutDeleteRequest).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linearLayoutRemoveConnection).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.linearLayoutAcceptRequest).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linearLayoutDeclineRequest).visibility = View.GONE
            findViewById<View>(R.id.viewConnect).visibility = View.GONE
            findViewById<View>(R.id.viewDeleteRequest).visibility = View.GONE
            findViewById<View>(R.id.viewRemoveConnection).visibility = View.VISIBLE
            findViewById<View>(R.id.viewAcceptRequest).visibility = View.GONE
            findViewById<View>(R.id.viewDeclineRequest).visibility = View.GONE
        }

        // Outgoing pending request: only "cancel request" shown. A "SENT" status with any other
        // type matches no branch.
        if (userProfileDTO.connections != null && userProfileDTO.connections?.status.equals("SENT") && userProfileDTO.connections?.type.equals("OUTGOING")) {
            findViewById<LinearLayout>(R.id.linearLayoutConnect).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linearLayoutDeleteRequest).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.linearLayoutRemoveConnection).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linearLayoutAcceptRequest).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linearLayoutDeclineRequest).visibility = View.GONE
            findViewById<View>(R.id.viewConnect).visibility = View.GONE
            findViewById<View>(R.id.viewDeleteRequest).visibility = View.VISIBLE
            findViewById<View>(R.id.viewRemoveConnection).visibility = View.GONE
            findViewById<View>(R.id.viewAcceptRequest).visibility = View.GONE
            findViewById<View>(R.id.viewDeclineRequest).visibility = View.GONE
        }

        // A connections object without a status means no relation yet, so "connect" is shown.
        if (userProfileDTO.connections != null && userProfileDTO.connections?.status == null) {
            findViewById<LinearLayout>(R.id.linearLayoutConnect).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.linearLayoutDeleteRequest).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linearLayoutRemoveConnection).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linearLayoutAcceptRequest).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linearLayoutDeclineRequest).visibility = View.GONE
            findViewById<View>(R.id.viewConnect).visibility = View.VISIBLE
            findViewById<View>(R.id.viewDeleteRequest).visibility = View.GONE
            findViewById<View>(R.id.viewRemoveConnection).visibility = View.GONE
            findViewById<View>(R.id.viewAcceptRequest).visibility = View.GONE
            findViewById<View>(R.id.viewDeclineRequest).visibility = View.GONE
        }

        // Elvis binds tighter than ==, so a null status becomes "" and does not match; "REMOVED"
        // shows "connect" again.
        if (userProfileDTO.connections != null && userProfileDTO.connections?.status ?: "" == "REMOVED") {
            findViewById<LinearLayout>(R.id.linearLayoutConnect).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.linearLayoutDeleteRequest).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linearLayoutRemoveConnection).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linearLayoutAcceptRequest).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linearLayoutDeclineRequest).visibility = View.GONE
            findViewById<View>(R.id.viewConnect).visibility = View.VISIBLE
            findViewById<View>(R.id.viewDeleteRequest).visibility = View.GONE
            findViewById<View>(R.id.viewRemoveConnection).visibility = View.GONE
            findViewById<View>(R.id.viewAcceptRequest).visibility = View.GONE
            findViewById<View>(R.id.viewDeclineRequest).visibility = View.GONE
        }

        // Listeners are attached after the visibility pass, so they act on the final layout.
        setUpViewListener()

        // Only unpaid accounts created two or more days ago reach the throttled dialog.
        // user.paid!! throws if paid is null.
        val todayNumDays = getTwoDateTimeDiffInDays(getCurrentDateTime(), user.createdDate)
        if (!user.paid!! && todayNumDays >= 2) {
            showProfileOpenUpgradeDialog()
        }

        // The content and tab pager are made visible only once the data is bound.
        findViewById<CoordinatorLayout>(R.id.parentView).visibility = View.VISIBLE
        findViewById<CustomViewPager>(R.id.viewPager).visibility = View.VISIBLE

        // On the viewer's own profile the action bar is removed and the pager gets no padding.
        if (user.profileId == userProfileDTO.profileId) {
            findViewById<LinearLayout>(R.id.llBottomAction).visibility = View.GONE
            findViewById<View>(R.id.viewBottom).visibility = View.GONE
            findViewById<CustomViewPager>(R.id.viewPager).setPadding(0, 0, 0, 0)
        } else {
            findViewById<LinearLayout>(R.id.llBottomAction).visibility = View.VISIBLE
            findViewById<View>(R.id.viewBottom).visibility = View.VISIBLE
            // setPadding takes raw pixels, so this 150 is not scaled by screen density.
            findViewById<CustomViewPager>(R.id.viewPager).setPadding(0, 0, 0, 150)
        }
    }

    /**
     * Throttles the upgrade dialog through a timestamp in preferences, saved before the dialog
     * shows. No timestamp yet: save and show. Otherwise show only after 250 minutes; saved at
     * 10:00, a profile opened at 13:30 (210 min) shows nothing, one at 14:15 (255 min) shows it
     * and saves 14:15.
     */
    private fun showProfileOpenUpgradeDialog() {
        if (AppPreferenceStorage.getProfileOpenUpgradeDialogDateTime().isNullOrEmpty()) {
            AppPreferenceStorage.saveProfileOpenUpgradeDialogLastDateTime(getCurrentDateTime())
            showUpgradeDialog()
        } else {
            val dateTimeDiffInMinutes = getTwoDateTimeDiffInMinutes(getCurrentDateTime(), AppPreferenceStorage.getProfileOpenUpgradeDialogDateTime()!!)
            if (dateTimeDiffInMinutes >= 250) {
                AppPreferenceStorage.saveProfileOpenUpgradeDialogLastDateTime(getCurrentDateTime())
                showUpgradeDialog()
            }
        }
    }

    /**
     * photos!! throws if there is no large list. The true flag makes the dot tabs follow later
     * adapter changes. Taps reach onClickOnUserProfileDetailImage, which the activity implements
     * for UserProfileDetailImage.
     */
    private fun setUpImageViewPager(photos: ArrayList<PhotosLarge>?, userProfileDTO: UserProfileDTO) {
        findViewById<TabLayout>(R.id.tabLayoutViewPager).setupWithViewPager(findViewById(R.id.viewPagerImages), true)

        findViewById<CustomViewPager>(R.id.viewPagerImages).adapter = UserProfileDetailsImageAdapter(this, this, photos!!, userProfileDTO)

        // Every rebuild adds another listener to this pager; its callbacks do nothing.
        findViewById<CustomViewPager>(R.id.viewPagerImages).addOnPageChangeListener(ImagePageChangeListener())
    }

    /**
     * All three callbacks are empty, so page changes trigger no extra behavior.
     */
    private inner class ImagePageChangeListener : ViewPager.OnPageChangeListener {

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageSelected(position: Int) {

        }

        override fun onPageScrollStateChanged(state: Int) {

        }
    }

    /**
     * Fed the same photos.large list as the header pager, so a tapped index there selects the same
     * photo here.
     */
    private fun setUpFullImageViewPager() {
        findViewById<TabLayout>(R.id.tabLayoutViewPagerFullImage).setupWithViewPager(findViewById(R.id.viewPagerProfilePhoto), true)

        findViewById<ViewPager>(R.id.viewPagerProfilePhoto).adapter = GalleryImageAdapter(userProfileDTO.photos?.large!!, this)

        findViewById<ViewPager>(R.id.viewPagerProfilePhoto).addOnPageChangeListener(FullImagePageChangeListener())
        // The back arrow inside the sheet only collapses it, leaving the activity as it is.
        findViewById<ImageView>(R.id.textViewBackPhoto).setOnClickListener { closeFullImageBottomSheet() }
    }

    /**
     * After 100 ms, collapses the sheet only if it is expanded; any other state is left unchanged.
     */
    private fun closeFullImageBottomSheet() {
        Handler().postDelayed({
            if (bottomSheetBehaviorPhoto != null && bottomSheetBehaviorPhoto!!.state == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehaviorPhoto?.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }, 100)
    }

    /**
     * Empty callbacks, as with ImagePageChangeListener.
     */
    private inner class FullImagePageChangeListener : ViewPager.OnPageChangeListener {

        override fun onPageSelected(position: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageScrollStateChanged(state: Int) {

        }
    }

    /**
     * Installs the toolbar and a listener that shows the display name only while the app bar is
     * fully collapsed.
     */
    private fun setUpActionBar(userProfileDTO: UserProfileDTO) {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(true)
        // A single space keeps the expanded header free of a title text.
        findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).title = " "

        // Drops the listener from the previous rebuild before adding the new one.
        offsetChangedListener?.let { findViewById<AppBarLayout>(R.id.appbarLayout).removeOnOffsetChangedListener(it) }
        val listener = object : AppBarLayout.OnOffsetChangedListener {
            internal var isShow = false
            internal var scrollRange = -1

            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                // The scroll range is cached from the first callback and not read again.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.totalScrollRange
                }
                // verticalOffset runs from 0 down to minus the range; with range 300, offset -300
                // gives 0 and shows the name. Any other offset after that blanks the title once,
                // and isShow prevents blanking it on every scroll event.
                if (scrollRange + verticalOffset == 0) {
                    findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).title = userProfileDTO.basic!!.displayName
                    isShow = true
                } else if (isShow) {
                    findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).title = " "
                    isShow = false
                }
            }
        }
        offsetChangedListener = listener
        findViewById<AppBarLayout>(R.id.appbarLayout).addOnOffsetChangedListener(listener)
    }

    /**
     * Shows the wait dialog, then on success replaces userProfileDTO and rebuilds the views; on
     * failure shows the not-found dialog. profileDTO.profileId!! throws if the id is null.
     */
    fun getUserProfileById(profileDTO: ProfileDTO) {
        showWaitDialog()
        FenleLiaApplication.apiHelper!!.getUserProfileDetailsById(object : BaseAPIHelperAuth.OnRequestComplete<UserProfileDTO> {
            override fun onSuccess(response: UserProfileDTO) {
                hideWaitDialog()
                userProfileDTO = response
                updateDataToView()
            }

            // The server message may be null, leaving the dialog text empty.
            override fun onFailure(errorMessage: String?, errorCode: Int) {
                hideWaitDialog()
                showProfileNotFoundDialog(errorMessage)
            }
        }, profileDTO.profileId!!)
    }

    /**
     * Its only way forward is OK, which closes the dialog and leaves the screen through
     * onBackPressed.
     */
    internal fun showProfileNotFoundDialog(message: String?) {
        val dialog = Dialog(this, R.style.MyAppDialog)
        // Only outside touches are blocked; the back key can still cancel the dialog, since Dialog
        // stays cancelable.
        dialog.setCanceledOnTouchOutside(false)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_profile_not_found)
        val textViewMessage = dialog.findViewById(R.id.textViewMessage) as TextView
        val buttonOk = dialog.findViewById(R.id.buttonOk) as Button

        textViewMessage.text = message

        buttonOk.setOnClickListener {
            dialog.dismiss()
            onBackPressed()
        }

        dialog.show()
    }

    /**
     * A new adapter is installed on every rebuild and the pager jumps to the About tab without
     * animation.
     */
    private fun setUpTabViewPager() {
        findViewById<CustomViewPager>(R.id.viewPager).adapter = MyTabLayoutAdapter(supportFragmentManager)
        findViewById<CustomViewPager>(R.id.viewPager).setCurrentItem(0, false)
        // Linking the tabs is posted to the TabLayout's queue, so it runs after the pager and
        // adapter are in place.
        findViewById<TabLayout>(R.id.tabLayout).post { findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById(R.id.viewPager)) }
        findViewById<CustomViewPager>(R.id.viewPager).setPagingEnabled(true)
    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible tab's fragment reaches RESUMED;
     * the others stop at STARTED.
     */
    private inner class MyTabLayoutAdapter internal constructor(fm: FragmentManager) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * Positions 0 to 3 map to About, Astro, Family and Partner; any other position falls back
         * to the About fragment.
         */
        override fun getItem(position: Int): Fragment {
            var fragment: Fragment
            fragment = when (position) {
                0 -> aboutFragment!!
                1 -> astroFragment!!
                2 -> familyFragment!!
                3 -> desiredPartnerFragment!!
                else -> aboutFragment!!
            }
            return fragment
        }

        override fun getCount(): Int {
            return tabSize
        }

        /**
         * Titles follow the same order as getItem; positions outside 0 to 3 get no title.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            return when (position) {
                0 -> resources.getString(R.string.hint_about)
                1 -> resources.getString(R.string.hint_astro)
                2 -> resources.getString(R.string.hint_family)
                3 -> resources.getString(R.string.hint_partner)
                else -> null
            }
        }
    }

    /**
     * Moves the full-size pager to the tapped index with a smooth scroll, then toggles the sheet
     * after 100 ms.
     */
    override fun onClickOnUserProfileDetailImage(position: Int, photosDTO: PhotosLarge) {
        findViewById<ViewPager>(R.id.viewPagerProfilePhoto).setCurrentItem(position, true)
        openCloseUserProfileBottomSheet()
    }

    /**
     * References to both shortlist items are kept so later actions can swap them without
     * rebuilding the menu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_profile_details, menu)
        menuItemRemoveShortList = menu.findItem(R.id.action_remove_shortlist)
        menuItemShortList = menu.findItem(R.id.action_shortlist)
        updateShortListIcon()
        return true
    }

    /**
     * Shows "remove" only when shortlists.shortList is exactly true, otherwise "shortlist".
     * updateDataToView does not call this, so after a refetch the items change only through the
     * shortlist actions.
     */
    private fun updateShortListIcon() {
        if (userProfileDTO.shortlists != null && userProfileDTO.shortlists!!.shortList != null && userProfileDTO.shortlists!!.shortList!!) {
            menuItemRemoveShortList?.isVisible = true
            menuItemShortList?.isVisible = false
        } else {
            menuItemRemoveShortList?.isVisible = false
            menuItemShortList?.isVisible = true
        }
        // On the viewer's own profile both items are hidden, whatever the shortlist flag says.
        if (user.profileId == userProfileDTO.profileId) {
            menuItemRemoveShortList?.isVisible = false
            menuItemShortList?.isVisible = false
        }
    }

    /**
     * Handled items return true; anything else goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            // user.paid!! throws if paid is null; a paid user dials the profile's mobile number,
            // others see the upgrade dialog.
            R.id.action_call -> if (user.paid!!) {
                openCallDialer(this, userProfileDTO.basic?.mobileNo)
            } else {
                showUpgradeDialog()
            }
            R.id.action_share -> {
                shareUserProfile(this, userProfileDTO.profileId)
            }
            // Swaps to the "remove" item before the request; offline, the tap does nothing.
            R.id.action_shortlist -> {
                if (isNetWorkAvailable) {
                    isUpdateFor = "short_list"
                    menuItemRemoveShortList?.isVisible = true
                    menuItemShortList?.isVisible = false
                    val profileShortList = ProfileShortlist()
                    profileShortList.otherProfileId = userProfileDTO.profileId
                    AppCommonAPI.callProfileShortListAPI(this, profileShortList)
                }
            }
            R.id.action_remove_shortlist -> {
                if (isNetWorkAvailable) {
                    showConfirmDialogRemoveShortlist()
                }
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Three outcomes: an expanded photo sheet collapses after 100 ms and the screen stays; a
     * deep-linked visit opens the main screen with cleared history; otherwise the result is set
     * and the activity finishes.
     */
    override fun onBackPressed() {
        if (bottomSheetBehaviorPhoto != null && bottomSheetBehaviorPhoto!!.state == BottomSheetBehavior.STATE_EXPANDED) {
            // The collapse is delayed through a Handler, so the sheet still reports STATE_EXPANDED
            // until it runs, and a second quick press posts another collapse.
            Handler().postDelayed({ bottomSheetBehaviorPhoto?.state = BottomSheetBehavior.STATE_COLLAPSED }, 100)
        } else if (isDeepLinking) {
            openMainActivityClearHistory()
        } else {

            // The caller receives the possibly updated profileDTO, the isUpdateFor label and the
            // original position together with AppConstants.RESULT_CODE.
            val returnIntent = Intent()
            returnIntent.putExtra("model", profileDTO as Parcelable)
            returnIntent.putExtra("status", isUpdateFor)
            returnIntent.putExtra("position", position)
            setResult(AppConstants.RESULT_CODE, returnIntent)
            finish()
            startTopToBottomAnimation(this)
        }
    }
}
