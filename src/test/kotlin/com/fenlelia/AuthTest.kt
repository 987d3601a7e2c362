/*
 * Drives the sign-in side of the app under Robolectric. Each test builds a real activity, taps its
 * views, and polls StandIn.waitUntil for the asynchronous results. It then checks both the screen
 * and the server-side records read through StandIn.store. Tests share AppPreferenceStorage and the
 * JVM default locale, and the @After hook puts the locale back to English. Helpers at the end open
 * the log-in sheet, tap a row in a pick-list dialog and read a sheet's banner. One more helper
 * creates a logged-in user whose number is not yet verified; the three home and SMS verification
 * tests start from it.
 */
package com.fenlelia

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.fenlelia.activity.LanguageActivity
import com.fenlelia.activity.LauncherActivity
import com.fenlelia.activity.MainActivity
import com.fenlelia.activity.SignUpGeneralActivity
import com.fenlelia.background.VerifyOTPService
import com.fenlelia.fragment.BTChangePasswordFragment
import com.fenlelia.fragment.BTHomeVerifyOTPFragment
import com.fenlelia.fragment.BTLoginFragment
import com.fenlelia.fragment.BTRegisterFragment
import com.fenlelia.fragment.BTVerifyOTPFragment
import com.fenlelia.model.User
import com.fenlelia.util.AppPreferenceStorage
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Locale

/** First-run language, the intro, register, log in, password reset and mobile verification (log out: AccountTest). */
@RunWith(RobolectricTestRunner::class)
class AuthTest {
    @get:Rule
    val settle = StandIn.settle()


    /**
     * A getter, not a stored val, so each use reads StandIn.store at that moment instead of
     * keeping the instance seen when the test object was built.
     */
    private val store get() = StandIn.store

    /**
     * Runs after every test, pass or fail, so a locale switched by one test cannot carry into
     * later tests in the same JVM.
     */
    @After
    fun restoreLocale() {
        // the language rows switch the JVM's default locale
        Locale.setDefault(Locale.ENGLISH)
    }

    @Test
    fun theLanguageChosenIsStoredOnContinueAndTheIntroOpens() {
        // setup() drives the activity through creation to visible, so its views are laid out and
        // clickable before the test touches them.
        val screen = Robolectric.buildActivity(LanguageActivity::class.java).setup().get()
        val cont = screen.findViewById<View>(R.id.buttonContinue)
        // Nothing is chosen yet, so Continue must refuse a tap.
        assertFalse(cont.isEnabled)
        screen.findViewById<View>(R.id.llMarathi).performClick()
        // The row enables Continue asynchronously, so the state is polled instead of asserted
        // right after the click.
        StandIn.waitUntil("Continue enabled") { cont.isEnabled }
        // Only the tapped row shows its tick, and the English tick is hidden.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.imageViewMRSelected).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.imageViewENSelected).visibility)
        // a row only previews the language: leaving now must bring the choice back on the next start
        assertTrue(AppPreferenceStorage.getUserLanguage().isNullOrEmpty())
        cont.performClick()
        // Only Continue persists the choice, and the Marathi row stores the code "mr".
        assertEquals("mr", AppPreferenceStorage.getUserLanguage())
        // The next screen must be the launcher, and the language screen finishes itself so back
        // does not return to it.
        assertEquals(LauncherActivity::class.java.name, StandIn.nextScreen(screen).component!!.className)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun theIntroShowsFivePagesWithADotEachAndWrapsAround() {
        AppPreferenceStorage.saveUserLanguage("en")
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        val pager = launcher.findViewById<ViewPager>(R.id.viewPager)
        val dots = launcher.findViewById<android.view.ViewGroup>(R.id.layoutDots)
        // The adapter is attached after setup returns, so the page count and dots are read only
        // once it exists.
        StandIn.waitUntil("the slider") { pager.adapter != null }
        assertEquals(5, pager.adapter!!.count)
        assertEquals(5, dots.childCount)
        // One colour per page: dot i is expected to carry active[i] while page i is current.
        val active = launcher.resources.getIntArray(R.array.array_sign_active)
        fun dotColour(i: Int) = (dots.getChildAt(i) as TextView).currentTextColor
        assertEquals(active[0], dotColour(0))
        // Setting currentItem directly and then waiting checks that the dot colour follows page
        // changes, not only the first page.
        pager.currentItem = 2
        StandIn.waitUntil("page 3") { pager.currentItem == 2 }
        assertEquals(active[2], dotColour(2))
        // dragging back past the first page lands on the last one
        pager.setCurrentItem(0, false)
        // A positive offset on page 0 pulls toward a previous page; with five pages the wrap lands
        // on index 4.
        pager.beginFakeDrag()
        pager.fakeDragBy(60f)
        pager.endFakeDrag()
        StandIn.waitUntil("the last page") { pager.currentItem == 4 }
        assertEquals(active[4], dotColour(4))
    }

    @Test
    fun registeringCreatesTheAccountSendsAnOtpAndOpensTheFirstSignUpStep() {
        StandIn.signed()
        AppPreferenceStorage.saveUserLanguage("en")
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        launcher.findViewById<View>(R.id.buttonRegister).performClick()
        // The register sheet shown by the tap; requireView fails if its view has not been created
        // yet.
        val view = StandIn.sheet(launcher, BTRegisterFragment::class.java).requireView()
        val mobile = StandIn.newMobile()
        // Typed in lower case on purpose: the stored account reads "Sunita", so registration
        // capitalises the first name.
        view.findViewById<TextView>(R.id.editTextFirstName).text = "sunita"
        view.findViewById<TextView>(R.id.editTextLastName).text = "tester"
        view.findViewById<TextView>(R.id.editTextEmail).text = "sunita.$mobile@mail.example"
        view.findViewById<TextView>(R.id.editTextMobileNo).text = mobile
        view.findViewById<TextView>(R.id.editTextPassword).text = "secret12"
        // Religion is picked before caste because the caste list depends on it; the next test
        // shows caste refusing to open without a religion.
        view.findViewById<View>(R.id.editTextReligion).performClick()
        pick(ShadowDialog.getLatestDialog(), "Hindu")
        view.findViewById<View>(R.id.editTextCast).performClick()
        pick(ShadowDialog.getLatestDialog(), "Maratha")
        assertEquals("Maratha", view.findViewById<TextView>(R.id.editTextCast).text.toString())
        // One tap both creates the account and requests an OTP; the assertions below check each
        // effect.
        view.findViewById<View>(R.id.buttonSignUpMain).performClick()

        assertEquals(SignUpGeneralActivity::class.java.name, StandIn.nextScreen(launcher).component!!.className)
        // me() turns the token stored by registration into a profile id, and the account must
        // exist under that id.
        val account = store.account(me()!!)
        assertEquals("Sunita", account.get("firstName").asString)
        assertEquals("Hindu", account.get("religion").asString)
        assertEquals("Maratha", account.get("cast").asString)
        // A new account starts unverified; only the OTP flows further down set this flag.
        assertFalse(account.get("mobileVerified").asBoolean)
        assertNotNull(store.lastOtp(mobile))
        // Registration also leaves the user logged in locally, with no separate log-in step.
        assertTrue(AppPreferenceStorage.getUserLoggedIn()!!)
    }

    @Test
    fun registerNamesTheFirstFieldThatIsMissingOrInvalid() {
        StandIn.signed()
        AppPreferenceStorage.saveUserLanguage("en")
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        launcher.findViewById<View>(R.id.buttonRegister).performClick()
        val sheet = StandIn.sheet(launcher, BTRegisterFragment::class.java)
        val view = sheet.requireView()
        val submit = view.findViewById<View>(R.id.buttonSignUpMain)
        // Taps submit and returns the banner the sheet then shows, or null when there is none.
        fun error(): String? { submit.performClick(); return sheetBanner(sheet) }

        // With every field empty, the first name is reported first.
        assertEquals(launcher.getString(R.string.error_first_name), error())
        view.findViewById<TextView>(R.id.editTextFirstName).text = "Ravi"
        view.findViewById<TextView>(R.id.editTextLastName).text = "Tester"
        // No "@": the email is refused before the mobile field is looked at.
        view.findViewById<TextView>(R.id.editTextEmail).text = "ravi.mail.example"
        assertEquals(launcher.getString(R.string.error_invalid_email), error())
        // Emptied again; since the next refusal concerns the mobile, an empty email gets past the
        // check while a malformed one does not.
        view.findViewById<TextView>(R.id.editTextEmail).text = ""
        // a number may not start with 0..5: the field is cleared at once
        view.findViewById<TextView>(R.id.editTextMobileNo).text = "4"
        assertEquals("", view.findViewById<TextView>(R.id.editTextMobileNo).text.toString())
        // Nine digits starting with 9 survive the field's filter but are refused on submit.
        view.findViewById<TextView>(R.id.editTextMobileNo).text = "987654321"
        assertEquals(launcher.getString(R.string.error_mobile_validate), error())
        view.findViewById<TextView>(R.id.editTextMobileNo).text = StandIn.newMobile()
        // A valid number moves the first error on to religion.
        assertEquals(launcher.getString(R.string.error_religion), error())
        // the caste list depends on the religion
        view.findViewById<View>(R.id.editTextCast).performClick()
        // Tapping caste before choosing a religion opens no list and shows the select-religion
        // banner instead.
        assertEquals(launcher.getString(R.string.hint_select_religion), sheetBanner(sheet))
        view.findViewById<View>(R.id.editTextReligion).performClick()
        pick(ShadowDialog.getLatestDialog(), "Jain")
        // A religion is chosen but the caste is still empty, so caste is now the first error.
        assertEquals(launcher.getString(R.string.error_cast), error())
        view.findViewById<View>(R.id.editTextCast).performClick()
        pick(ShadowDialog.getLatestDialog(), "Digambar")
        // Three characters fail the minimum-length check, while "secret12" passes it elsewhere in
        // this class.
        view.findViewById<TextView>(R.id.editTextPassword).text = "abc"
        assertEquals(launcher.getString(R.string.error_password_minimum), error())
        // None of the refused submits started a screen.
        assertNull(shadowOf(launcher).nextStartedActivity)
    }

    @Test
    fun aWrongPasswordIsRefusedAndTheRightOneOpensHome() {
        // The later log-in with "secret12" relies on that being the password of the account
        // StandIn.newUser creates.
        val mobile = StandIn.newUser("Lata", "Female")
        StandIn.signed()
        AppPreferenceStorage.saveUserLanguage("en")
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        val sheet = loginSheet(launcher)
        val view = sheet.requireView()
        view.findViewById<TextView>(R.id.editTextMobileNoLogin).text = mobile
        view.findViewById<TextView>(R.id.editTextPasswordLogin).text = "wrong-one"
        view.findViewById<View>(R.id.buttonLoginMain).performClick()
        val refused = launcher.getString(R.string.hint_invalid_login_credentials)
        // The refusal comes back from the server asynchronously, so the banner is polled.
        StandIn.waitUntil("the refusal") { sheetBanner(sheet) == refused }
        assertNull(shadowOf(launcher).nextStartedActivity)
        // A failed log-in must not mark the user as logged in.
        assertFalse(AppPreferenceStorage.getUserLoggedIn()!!)

        // Same sheet with the right password, so the sheet stays usable after a refusal.
        view.findViewById<TextView>(R.id.editTextPasswordLogin).text = "secret12"
        view.findViewById<View>(R.id.buttonLoginMain).performClick()
        val home = StandIn.nextScreen(launcher)
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        // Home opens on the profile fragment, named by the is_type extra.
        assertEquals("fragment_profile", home.getStringExtra("is_type"))
        // The token saved by the log-in must map to the same profile as a token the store issues
        // for this mobile, proving the right account signed in.
        assertEquals(store.profileIdForToken("Bearer " + store.tokenFor(mobile)), me())
    }

    @Test
    fun aForgottenPasswordIsResetByOtpAndTheNewOneLogsIn() {
        val mobile = StandIn.newUser("Gita", "Female")
        StandIn.signed()
        AppPreferenceStorage.saveUserLanguage("en")
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        loginSheet(launcher).requireView().apply {
            findViewById<TextView>(R.id.editTextMobileNoLogin).text = mobile
            // Forgot uses the number already typed in the log-in field.
            findViewById<View>(R.id.textViewForgot).performClick()
        }
        val otpView = StandIn.sheet(launcher, BTVerifyOTPFragment::class.java).requireView()
        // The OTP sheet shows the number with the +91 prefix; trim drops any padding around it.
        assertEquals("+91 $mobile", otpView.findViewById<TextView>(R.id.textViewMobileNumber).text.toString().trim())
        // store.lastOtp reads the code the server sent to this number, so the right code is typed.
        otpView.findViewById<TextView>(R.id.editTextOTP).text = store.lastOtp(mobile)
        otpView.findViewById<View>(R.id.buttonVerifyOTP).performClick()

        // A correct code replaces the OTP sheet with the change-password sheet.
        val pwView = StandIn.sheet(launcher, BTChangePasswordFragment::class.java).requireView()
        pwView.findViewById<TextView>(R.id.editTextNewPassword).text = "fresh-pass"
        pwView.findViewById<TextView>(R.id.editTextPasswordConfirm).text = "fresh-pass"
        pwView.findViewById<View>(R.id.buttonChangePassword).performClick()
        // The toast appears after the server call returns, so it is awaited before its text is
        // compared.
        StandIn.waitUntil("the success toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(launcher.getString(R.string.hint_password_successfully), ShadowToast.getTextOfLatestToast())

        // open = false: the log-in sheet is expected to be showing again after the change, so it
        // is found rather than reopened.
        val login = loginSheet(launcher, open = false).requireView()
        login.findViewById<TextView>(R.id.editTextMobileNoLogin).text = mobile
        login.findViewById<TextView>(R.id.editTextPasswordLogin).text = "fresh-pass"
        login.findViewById<View>(R.id.buttonLoginMain).performClick()
        // Reaching home with the new password proves the reset took effect.
        assertEquals(MainActivity::class.java.name, StandIn.nextScreen(launcher).component!!.className)
    }

    @Test
    fun theResetOtpSheetRefusesAShortOrWrongCodeAndAnUnknownNumber() {
        StandIn.signed()
        AppPreferenceStorage.saveUserLanguage("en")
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        val login = loginSheet(launcher)
        // A fresh number with no account, so Forgot must be refused inside the log-in sheet.
        login.requireView().findViewById<TextView>(R.id.editTextMobileNoLogin).text = StandIn.newMobile()
        login.requireView().findViewById<View>(R.id.textViewForgot).performClick()
        val unknown = launcher.getString(R.string.hint_mobile_number_not_registered)
        StandIn.waitUntil("the unknown number refused") { sheetBanner(login) == unknown }

        // A registered number on the same sheet gets past that check and opens the OTP sheet.
        val mobile = StandIn.newUser("Hema", "Female")
        login.requireView().findViewById<TextView>(R.id.editTextMobileNoLogin).text = mobile
        login.requireView().findViewById<View>(R.id.textViewForgot).performClick()
        val sheet = StandIn.sheet(launcher, BTVerifyOTPFragment::class.java)
        val otp = sheet.requireView().findViewById<TextView>(R.id.editTextOTP)
        val verify = sheet.requireView().findViewById<View>(R.id.buttonVerifyOTP)
        // Five digits are refused locally by length before any server call, so the banner is read
        // at once.
        otp.text = "12345"
        verify.performClick()
        assertEquals(launcher.getString(R.string.error_valid_otp), sheetBanner(sheet))
        // Picks a six-digit code that differs from the one sent: 111111 when the sent code is
        // 000000, otherwise 000000.
        otp.text = if (store.lastOtp(mobile) == "000000") "111111" else "000000"
        verify.performClick()
        val failed = launcher.getString(R.string.hint_mobile_verify_failed)
        StandIn.waitUntil("the wrong code refused") { sheetBanner(sheet) == failed }
        // A wrong code must not open the change-password sheet.
        assertTrue(launcher.supportFragmentManager.fragments.none { it is BTChangePasswordFragment })
    }

    @Test
    fun theHomeOtpDialogVerifiesTheNumberAndReopensHome() {
        val mobile = unverifiedUser("Kavya")
        val main = Robolectric.buildActivity(MainActivity::class.java, homeIntent()).setup().get()
        // Home shows this prompt as a plain dialog, found among all shown dialogs by its verify
        // button.
        val dialog = ShadowDialog.getShownDialogs().first { it.findViewById<View>(R.id.textViewVerifyOTP) != null }
        assertEquals("+91 $mobile", dialog.findViewById<TextView>(R.id.textViewMobileNumber).text.toString().trim())
        val otp = dialog.findViewById<TextView>(R.id.editTextOTP)
        otp.text = if (store.lastOtp(mobile) == "000000") "111111" else "000000"
        dialog.findViewById<View>(R.id.textViewVerifyOTP).performClick()
        val failed = main.getString(R.string.hint_mobile_verify_failed)
        StandIn.waitUntil("the wrong code refused") { ShadowToast.getTextOfLatestToast() == failed }
        // After a wrong code the dialog stays open so the user can retry.
        assertTrue(dialog.isShowing)

        otp.text = store.lastOtp(mobile)
        dialog.findViewById<View>(R.id.textViewVerifyOTP).performClick()
        // A right code restarts home, closes the dialog, and marks the number verified both in
        // preferences and on the server.
        assertEquals(MainActivity::class.java.name, StandIn.nextScreen(main).component!!.className)
        assertFalse(dialog.isShowing)
        assertTrue(AppPreferenceStorage.getMobileNumberVerified()!!)
        assertTrue(store.account(me()!!).get("mobileVerified").asBoolean)
    }

    @Test
    fun theHomeOtpSheetResendsAndVerifiesTheNumber() {
        val mobile = unverifiedUser("Neha")
        val main = Robolectric.buildActivity(MainActivity::class.java, homeIntent()).setup().get()
        // Called directly to show the bottom-sheet form of the same check.
        main.openVerifyOTPBottomSheet(mobile)
        val sheet = StandIn.sheet(main, BTHomeVerifyOTPFragment::class.java)
        val first = store.lastOtp(mobile)
        sheet.requireView().findViewById<View>(R.id.textViewResendOTP).performClick()
        // Resend must produce a new code on the server; the old one is kept so the change can be
        // seen.
        StandIn.waitUntil("a new code") { store.lastOtp(mobile) != first }
        // Matched by prefix, since the notice may carry more text after the sent message.
        StandIn.waitUntil("the resend notice") { sheetBanner(sheet)?.startsWith(main.getString(R.string.otp_send_sucess)) == true }
        // Resend is disabled right after a tap.
        assertFalse(sheet.requireView().findViewById<View>(R.id.textViewResendOTP).isEnabled)

        sheet.requireView().findViewById<TextView>(R.id.editTextOTP).text = store.lastOtp(mobile)
        sheet.requireView().findViewById<View>(R.id.buttonVerifyOTP).performClick()
        // The sheet dismisses itself after a right code; the test waits for it to leave the
        // fragment manager.
        StandIn.waitUntil("the sheet closed") { main.supportFragmentManager.fragments.none { it is BTHomeVerifyOTPFragment } }
        assertTrue(AppPreferenceStorage.getMobileNumberVerified()!!)
        assertTrue(store.account(me()!!).get("mobileVerified").asBoolean)
    }

    @Test
    fun theSmsRetrieverMessageVerifiesTheNumberInTheBackground() {
        val mobile = unverifiedUser("Pooja")
        val app = RuntimeEnvironment.getApplication()
        // The sign-up screen is built before any broadcast is sent.
        Robolectric.buildActivity(SignUpGeneralActivity::class.java).setup()
        // Drains Robolectric's queue of started services, so later checks see only what the
        // broadcasts start.
        while (shadowOf(app).nextStartedService != null) Unit
        // a timed-out retriever starts nothing
        app.sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.TIMEOUT)))
        StandIn.waitUntil("the broadcast") { true }
        // A timed-out status must leave the service queue empty.
        assertNull(shadowOf(app).nextStartedService)

        val code = store.lastOtp(mobile)
        // The message carries the code as its first word after the prefix; the service must start
        // and the code must be saved to preferences.
        app.sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> $code is your OTP to verify $mobile.\nFA+9qCX9VSu"))
        var started: Intent? = null
        StandIn.waitUntil("the service started") { started = shadowOf(app).nextStartedService; started != null }
        assertEquals(VerifyOTPService::class.java.name, started!!.component!!.className)
        assertEquals(code, AppPreferenceStorage.getUserOTP())
        // handleIntent runs the service body with the captured intent directly on the test thread.
        Robolectric.buildIntentService(VerifyOTPService::class.java, started).create().handleIntent()
        // The stored user JSON is parsed again on each poll until its mobileVerified flag turns
        // true.
        StandIn.waitUntil("the stored user verified") {
            User().stringToJson(AppPreferenceStorage.getUserModel()).mobileVerified == true
        }
        assertTrue(AppPreferenceStorage.getMobileNumberVerified()!!)
        assertTrue(store.account(me()!!).get("mobileVerified").asBoolean)
    }

    /** The profile id the stored token belongs to. */
    private fun me(): String? = store.profileIdForToken("Bearer " + AppPreferenceStorage.getUserToken())

    /** The banner SneakerUtils shows in a sheet's own window. */
    private fun sheetBanner(sheet: DialogFragment): String? =
            sheet.dialog?.window?.decorView?.findViewWithTag<TextView>("sneaker")?.text?.toString()

    /** Opens the log-in sheet from the launcher (or finds the one shown) once its buttons answer. */
    private fun loginSheet(launcher: LauncherActivity, open: Boolean = true): DialogFragment {
        if (open) launcher.findViewById<View>(R.id.buttonLogin).performClick()
        val sheet = StandIn.sheet(launcher, BTLoginFragment::class.java)
        // The sheet can be visible before its listeners are attached; waiting for a click listener
        // avoids a tap that does nothing.
        StandIn.waitUntil("the log-in buttons") { sheet.requireView().findViewById<View>(R.id.buttonLoginMain).hasOnClickListeners() }
        return sheet
    }

    /** Taps the row reading [text] in a pick-list dialog. */
    private fun pick(dialog: Dialog, text: String) {
        val list = dialog.findViewById<RecyclerView>(R.id.recyclerView)
        var row: View? = null
        StandIn.waitUntil("$text in the list") {
            // Searches only the laid-out rows, matching any text inside a row; the list fills
            // asynchronously, so it is polled.
            row = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { StandIn.texts(it).contains(text) }
            row != null
        }
        row!!.performClick()
        // a religion fetches its castes behind a wait dialog
        StandIn.waitUntil("the list closed") { !dialog.isShowing && !ShadowDialog.getLatestDialog().isShowing }
    }

    /** A user who registered (an OTP was sent) but has not verified the number, logged in as the app does it. */
    private fun unverifiedUser(first: String): String {
        val mobile = StandIn.newMobile()
        // Registers straight in the store rather than through the register sheet; the tests then
        // read store.lastOtp for this number.
        store.register(JsonParser.parseString(
                """{"firstName":"$first","lastName":"Tester","mobile":"$mobile","email":"$first.$mobile@mail.example","password":"secret12"}""").asJsonObject)
        // Signs the new account in before any screen is built.
        StandIn.signIn(mobile)
        return mobile
    }

    /**
     * Home opens on the profile fragment, not as a deep link.
     */
    private fun homeIntent() = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("is_type", "fragment_profile").putExtra("is_from_deep_linking", false)
}
