/*
 * Robolectric tests for the account tab of MainActivity and for the settings, help and log-in
 * screens reached from it, run against StandIn's user store. Most tests create a user with
 * StandIn, build an activity from the sign-in Intent, click views and assert on text, visibility,
 * the intents the activity started, DownloadManager requests and the store's state. Started
 * activities are only queued on the shadow, not launched, so a test that goes further builds the
 * next activity from the captured intent itself. The helpers signedIn, login and changePassword
 * share the mobile and profileId fields, so signedIn must run first.
 */
package com.fenlelia

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.fenlelia.activity.AboutUsActivity
import com.fenlelia.activity.ChangeLanguageActivity
import com.fenlelia.activity.ChangePasswordActivity
import com.fenlelia.activity.ContactUsActivity
import com.fenlelia.activity.HelpSupportActivity
import com.fenlelia.activity.LauncherActivity
import com.fenlelia.activity.MainActivity
import com.fenlelia.activity.PartnerPreferencesActivity
import com.fenlelia.activity.PlanListActivity
import com.fenlelia.activity.ReferralActivity
import com.fenlelia.activity.UpdateProfileActivity
import com.fenlelia.activity.UploadDocumentsActivity
import com.fenlelia.activity.UserProfileDetailsActivity
import com.fenlelia.activity.WebViewActivity
import com.fenlelia.fragment.BTLoginFragment
import com.fenlelia.model.ProfileDTO
import com.fenlelia.util.AppAndroidUtils
import com.fenlelia.util.AppConstants
import com.fenlelia.util.AppPreferenceStorage
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The account tab with its rows and log out, and the settings screens it leads to. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * Rule from StandIn.settle(), applied around every test.
     */
    @get:Rule
    val settle = StandIn.settle()


    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Filled by signedIn; tests that sign in some other way leave both empty.
     */
    private var mobile = ""
    private var profileId = ""

    private fun signedIn(first: String): Intent {
        mobile = StandIn.newUser(first, "Female")
        // The profile id is looked up through the store by the user's bearer token, the same way
        // the server side resolves it.
        profileId = StandIn.store.profileIdForToken("Bearer " + StandIn.store.tokenFor(mobile))
        return StandIn.signIn(mobile)
    }

    /** Home as log-in opens it, switched to the account tab; every screen started so far is dropped. */
    private fun accountTab(first: String): MainActivity {
        // setup() runs the activity through create, start and resume, with the sign-in intent as
        // its launch intent.
        val main = Robolectric.buildActivity(MainActivity::class.java, signedIn(first)).setup().get()
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_accounts
        // The name row reading "<first> Tester" shows that the account data has loaded and been
        // bound.
        StandIn.waitUntil("the account tab") { main.findViewById<TextView>(R.id.textViewName)?.text == "$first Tester" }
        // Drains the queue of started intents, so that tap() in later steps sees only what the tap
        // itself started.
        while (shadowOf(main).nextStartedActivity != null) Unit
        return main
    }

    private fun text(activity: android.app.Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * True when the store accepts mobile with this password; a RuntimeException from authenticate
     * counts as a rejected log-in.
     */
    private fun login(password: String): Boolean = try {
        StandIn.store.authenticate(JsonObject().apply { addProperty("username", mobile); addProperty("password", password) })
        true
    } catch (e: RuntimeException) {
        false
    }

    @Test
    fun theAccountTabShowsTheStoredUser() {
        val main = accountTab("Indu")
        assertEquals("+91 $mobile", text(main, R.id.textViewMobileNumber))
        // The expected mobile and email follow from how StandIn.newUser builds the user.
        assertEquals("indu.$mobile@mail.example", text(main, R.id.textViewEmail))
        assertEquals(main.getString(R.string.hint_you_havent_subscribe_any_plan), text(main, R.id.textViewPlanName))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.textViewUpgrade).visibility)
        // no ID document yet: the upload row shows; a photo exists: the photo row does not
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.rlUploadDocument).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.rlUpdateUploadPhoto).visibility)
    }

    @Test
    fun aPaidUsersTabShowsThePlanAndItsExpiry() {
        // This local mobile hides the field, which stays empty because signedIn is not called
        // here.
        val mobile = StandIn.newUser("Jaya", "Female")
        StandIn.store.setPaid(StandIn.store.profileIdForToken("Bearer " + StandIn.store.tokenFor(mobile)), true)
        val main = Robolectric.buildActivity(MainActivity::class.java, StandIn.signIn(mobile)).setup().get()
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_accounts
        // The plan details showing "Silver" is the sign that the paid account data has arrived.
        StandIn.waitUntil("the account tab") { main.findViewById<TextView>(R.id.textViewPlanDetails)?.text == "Silver" }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.textViewExpiry).visibility)
        assertTrue(text(main, R.id.textViewExpiry).startsWith(main.getString(R.string.hint_expiry_on)))
        assertEquals(View.GONE, main.findViewById<View>(R.id.textViewUpgrade).visibility)
    }

    @Test
    fun eachRowOpensItsScreen() {
        val main = accountTab("Kavya")
        fun tap(id: Int): Intent {
            main.findViewById<View>(id).performClick()
            // A click that starts nothing fails with the view's resource name, for example
            // "rlUpdateProfile opened nothing".
            return shadowOf(main).nextStartedActivity ?: throw AssertionError("${main.resources.getResourceEntryName(id)} opened nothing")
        }
        // Share and mail actions are wrapped in a chooser; the real intent is carried in its
        // EXTRA_INTENT.
        fun shared(chooser: Intent) = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val screens = mapOf(
                R.id.rlUpdateProfile to UpdateProfileActivity::class.java,
                R.id.rlUpdatePartnerPreference to PartnerPreferencesActivity::class.java,
                R.id.rlChangeLanguage to ChangeLanguageActivity::class.java,
                R.id.textViewUpgrade to PlanListActivity::class.java,
                R.id.textViewPlanName to PlanListActivity::class.java,
                R.id.textViewInviteAndEarn to ReferralActivity::class.java,
                R.id.rlUploadDocument to UploadDocumentsActivity::class.java,
                R.id.textViewHelpSupport to HelpSupportActivity::class.java)
        // Only the target class name is compared; extras are checked separately for the rows that
        // carry them.
        for ((id, screen) in screens) assertEquals(screen.name, tap(id).component!!.className)

        val password = tap(R.id.rlChangePassword)
        assertEquals(ChangePasswordActivity::class.java.name, password.component!!.className)
        assertEquals(mobile, password.getStringExtra("mobile_number"))
        // The public-profile row passes a ProfileDTO under "model", whose profileId must be the
        // signed-in user's.
        val public = tap(R.id.rlUpdateViewAsPublicProfile)
        assertEquals(UserProfileDetailsActivity::class.java.name, public.component!!.className)
        assertEquals(profileId, public.getParcelableExtra<ProfileDTO>("model")!!.profileId)

        val pages = mapOf(
                R.id.textViewAboutUs to R.string.hint_url_about_us,
                R.id.textViewPrivacyPolicy to R.string.hint_url_privacy_policy,
                R.id.textViewTermsCondition to R.string.hint_url_terms_and_conditions,
                R.id.textViewRateView to R.string.app_play_store_link)
        // External pages are checked by the Uri in the intent data, parsed from the same string
        // resource.
        for ((id, url) in pages) assertEquals(Uri.parse(main.getString(url)), tap(id).data)

        val code = StandIn.store.account(profileId).get("referralCode").asString
        // The invite text must contain the store's referral code, wrapped in single quotes.
        assertTrue(shared(tap(R.id.textViewInvite)).getStringExtra(Intent.EXTRA_TEXT)!!.contains("'$code'"))
        // Matches the link built by ShareUtils.shareUserProfile for this profile.
        assertEquals(AppConstants.PROFILE_BASE_URL + profileId, shared(tap(R.id.rlShareProfile)).getStringExtra(Intent.EXTRA_TEXT))
        assertEquals(main.getString(R.string.app_feedback_mail), shared(tap(R.id.textViewFeedback)).getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])

        main.findViewById<View>(R.id.rlDownloadProfile).performClick()
        val downloads = shadowOf(main.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        assertEquals(1, downloads.requestCount)
        // The download goes through DownloadManager rather than an activity; the one queued
        // request's URI ends with the profile id.
        assertTrue(shadowOf(downloads.getRequest(0)).uri.toString().endsWith(profileId))
    }

    @Test
    fun logOutEndsTheSessionAndOpensTheLauncher() {
        val main = accountTab("Lata")
        val token = AppPreferenceStorage.getUserToken()
        main.findViewById<View>(R.id.textViewLogout).performClick()
        val next = StandIn.nextScreen(main)
        assertEquals(LauncherActivity::class.java.name, next.component!!.className)
        // CLEAR_TASK means the back button cannot return to the signed-in screens.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(AppPreferenceStorage.getUserModel().isNullOrEmpty())
        assertEquals("en", AppPreferenceStorage.getUserLanguage())
        // The token the session used no longer resolves to a profile in the store, so the session
        // has ended on the server side too.
        assertNull(StandIn.store.profileIdForToken("Bearer $token"))
    }

    @Test
    fun changeLanguageChangesTheTextsAndTellsTheServer() {
        signedIn("Mala")
        // Built with no intent; the stored language of the new user gives English texts.
        val english = Robolectric.buildActivity(ChangeLanguageActivity::class.java).setup().get()
        assertEquals("Change Language", text(english, R.id.toolbarTitle))
        english.findViewById<View>(R.id.llHindi).performClick()
        // Choosing Hindi restarts the same screen; building it again from that intent shows the
        // Hindi resources.
        val again = shadowOf(english).nextStartedActivity
        assertEquals(ChangeLanguageActivity::class.java.name, again.component!!.className)
        val hindi = Robolectric.buildActivity(ChangeLanguageActivity::class.java, again).setup().get()
        assertEquals("भाषा बदलें", text(hindi, R.id.toolbarTitle))
        assertEquals(View.VISIBLE, hindi.findViewById<View>(R.id.imageViewHISelected).visibility)

        hindi.findViewById<View>(R.id.buttonChangeLanguage).performClick()
        assertEquals(MainActivity::class.java.name, StandIn.nextScreen(hindi).component!!.className)
        // The choice is saved both in the server account (langKey) and in local preferences.
        assertEquals("hi", StandIn.store.account(profileId).get("langKey").asString)
        assertEquals("hi", AppPreferenceStorage.getUserLanguage())
    }

    /**
     * Fills both fields and taps the button, then returns the screen so the caller can read its
     * banner or whether it finished.
     */
    private fun changePassword(current: String, new: String): ChangePasswordActivity {
        val intent = Intent(app, ChangePasswordActivity::class.java).putExtra("mobile_number", mobile)
        val screen = Robolectric.buildActivity(ChangePasswordActivity::class.java, intent).setup().get()
        screen.findViewById<TextView>(R.id.editTextOldPassword).text = current
        screen.findViewById<TextView>(R.id.editTextPassword).text = new
        screen.findViewById<View>(R.id.buttonChangePassword).performClick()
        return screen
    }

    @Test
    fun aWrongCurrentPasswordShowsTheServersMessage() {
        signedIn("Neha")
        // A too-short new password is rejected on the screen itself, so its banner can be read at
        // once, with no wait.
        assertEquals(app.getString(R.string.error_password_minimum), StandIn.banner(changePassword("secret12", "abc")))
        // A wrong current password reaches the server; its reply is shown as the banner, hence the
        // wait.
        val screen = changePassword("notmine1", "newpass12")
        StandIn.waitUntil("the error") { StandIn.banner(screen) != null }
        assertEquals("The current password is wrong", StandIn.banner(screen))
        // The failed attempt leaves the old password working.
        assertTrue(login("secret12"))
    }

    @Test
    fun theRightCurrentPasswordChangesIt() {
        signedIn("Oviya")
        val screen = changePassword("secret12", "newpass12")
        StandIn.waitUntil("the change") { StandIn.banner(screen) != null }
        assertEquals(screen.getString(R.string.hint_password_successfully), StandIn.banner(screen))
        // After the success banner the screen finishes itself; both log-ins below confirm that the
        // store now holds only the new password.
        StandIn.waitUntil("the screen closed") { screen.isFinishing }
        assertTrue(login("newpass12"))
        assertTrue(!login("secret12"))
    }

    @Test
    fun helpAndSupportOpensTheDialerMailAndLinks() {
        signedIn("Pooja")
        val help = Robolectric.buildActivity(HelpSupportActivity::class.java).setup().get()
        help.findViewById<View>(R.id.buttonCall).performClick()
        // Call opens the dialer with a tel: Uri built from the feedback number resource.
        assertEquals(Uri.parse("tel:" + help.getString(R.string.app_feedback_call)), shadowOf(help).nextStartedActivity.data)
        help.findViewById<View>(R.id.buttonEmail).performClick()
        val mail = shadowOf(help).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(help.getString(R.string.app_feedback_mail), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        help.findViewById<View>(R.id.imageViewFacebook).performClick()
        assertEquals(Uri.parse(help.getString(R.string.str_url_facebook)), shadowOf(help).nextStartedActivity.data)
        // WhatsApp is not installed: the tap opens nothing
        help.findViewById<View>(R.id.buttonWhatsApp).performClick()
        assertNull(shadowOf(help).nextStartedActivity)
    }

    @Test
    fun theLogInSheetsPrivacyLinkOpensTheWebPage() {
        StandIn.signed()
        // English is saved so that the sheet's terms line is built from the English texts.
        AppPreferenceStorage.saveUserLanguage("en")
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        launcher.findViewById<View>(R.id.buttonLogin).performClick()
        val view = StandIn.sheet(launcher, BTLoginFragment::class.java).requireView()
        val terms = view.findViewById<TextView>(R.id.textViewTermConditions)
        // The terms line becomes a Spanned once its links have been attached; the last
        // ClickableSpan is the privacy policy link.
        StandIn.waitUntil("the terms line") { terms.text is Spanned }
        val links = (terms.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        links.last().onClick(terms)
        val next = StandIn.nextScreen(launcher)
        assertEquals(WebViewActivity::class.java.name, next.component!!.className)

        val page = Robolectric.buildActivity(WebViewActivity::class.java, next).setup().get()
        assertEquals(page.getString(R.string.hint_privacy_policy), page.supportActionBar!!.title)
        // The web page title comes from the privacy-policy string, and the WebView must load its
        // URL.
        assertEquals(page.getString(R.string.hint_url_privacy_policy), shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun aboutUsAndContactUsShowTheirTexts() {
        // A plain launcher serves only as the host that AppAndroidUtils starts the screens from;
        // no user is signed in.
        val host = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        AppAndroidUtils.openAboutUs(host)
        val about = Robolectric.buildActivity(AboutUsActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        assertEquals(about.getString(R.string.hint_about_us_text), text(about, R.id.textViewAboutUs))
        AppAndroidUtils.openContactUs(host)
        val contact = Robolectric.buildActivity(ContactUsActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        assertEquals(contact.getString(R.string.app_feedback_call), text(contact, R.id.textViewPhone))
        assertEquals(contact.getString(R.string.app_feedback_mail), text(contact, R.id.textViewEmail))
        assertEquals(contact.getString(R.string.website_link), text(contact, R.id.textViewWebsite))
    }
}
