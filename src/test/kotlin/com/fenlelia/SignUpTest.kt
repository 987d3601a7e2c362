/*
 * Drives the sign-up flow under Robolectric and checks both the screens' behaviour and what the
 * store saved. Users are built in stages: unfinished registers and verifies a mobile, and
 * signedUpTo saves the basic details plus whichever later steps are named, uploading a photo over
 * HTTP when asked. The first tests fill SignUpGeneralActivity and SignUpAstroActivity field by
 * field, and check the next screen's class and the basic section saved. The later tests sign in
 * straight to the home tab, tap complete-profile, and work through the step sheets, each save
 * opening the next sheet. Refusals are checked by their banner text and by the store's account
 * flag staying false.
 */
package com.fenlelia

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.fenlelia.activity.MainActivity
import com.fenlelia.activity.SignUpAstroActivity
import com.fenlelia.activity.SignUpGeneralActivity
import com.fenlelia.activity.UpdateProfileActivity
import com.fenlelia.adapter.MultiSelectionSpinner
import com.fenlelia.fragment.BTSUEducationFragment
import com.fenlelia.fragment.BTSUFamilyFragment
import com.fenlelia.fragment.BTSUPartnerFragment
import com.fenlelia.fragment.BTSUPersonalFragment
import com.fenlelia.fragment.BTSUPhotosFragment
import com.fenlelia.fragment.BTSUSocialMediaFragment
import com.fenlelia.model.User
import com.fenlelia.util.AppPreferenceStorage
import com.fenlelia.util.AppWaitDialog
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import javax.imageio.ImageIO

/** Sign-up: the general and astro screens, then the step sheets the home screen opens. */
@RunWith(RobolectricTestRunner::class)
class SignUpTest {
    /**
     * The get: target puts the rule on the property's getter, where JUnit looks for rules.
     */
    @get:Rule
    val settle = StandIn.settle()


    /**
     * A getter rather than a stored value, so each use reads StandIn.store afresh.
     */
    private val store get() = StandIn.store

    /**
     * Turns a mobile number into its profile id through that user's token, given in "Bearer "
     * header form.
     */
    private fun pid(mobile: String): String = store.profileIdForToken("Bearer " + store.tokenFor(mobile))

    /**
     * Builds a flat object of string properties; no pairs give an empty object.
     */
    private fun json(vararg kv: Pair<String, String>) = JsonObject().apply { kv.forEach { addProperty(it.first, it.second) } }

    /** A user who registered and verified the mobile number but has no profile yet. */
    private fun unfinished(first: String): String {
        // A fresh number per call keeps users apart; the email is built from the name and number,
        // so it differs for each user as well.
        val mobile = StandIn.newMobile()
        store.register(JsonParser.parseString(
                """{"firstName":"$first","lastName":"Tester","mobile":"$mobile","email":"$first.$mobile@mail.example","password":"secret12"}""").asJsonObject)
        // Verifying with the last code the store issued leaves the account registered and verified
        // but with no profile details.
        store.verifyOtp(mobile, store.lastOtp(mobile))
        return mobile
    }

    /** Runs the looper until no wait dialog is up. */
    private fun settle() = StandIn.waitUntil("the wait dialog gone") {
        ShadowDialog.getShownDialogs().none { it is AppWaitDialog && it.isShowing }
    }

    private fun pick(spinner: Spinner, item: String) {
        // Spinners are filled after their lists load, so the adapter may still be null right after
        // the screen opens.
        StandIn.waitUntil("$item offered") { spinner.adapter != null }
        val at = (0 until spinner.adapter.count).first { spinner.adapter.getItem(it).toString() == item }
        spinner.setSelection(at)
        // The selection is checked as applied before moving on, and then any load it started is
        // waited out.
        StandIn.waitUntil("$item picked") { spinner.selectedItem.toString() == item }
        settle()
    }

    /** Taps [field], narrows its pick list by typing [search], and taps the row reading [item]. */
    private fun choose(field: View, search: String, item: String) {
        field.performClick()
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        // Typing narrows the list, so a short search such as "karna" still reaches the full name
        // matched below.
        dialog.findViewById<EditText>(R.id.editTextSearch).setText(search)
        // The pick-list dialog holds one of two lists by id; the one with a layout manager is the
        // one in use.
        val list = listOf(R.id.recyclerView, R.id.rvInfoList).map { dialog.findViewById<RecyclerView>(it) }.first { it.layoutManager != null }
        var row: View? = null
        // The filtered row may appear only after the looper runs, so row is set inside the wait
        // and clicked once found.
        StandIn.waitUntil("$item listed") {
            row = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { StandIn.texts(it).contains(item) }
            row != null
        }
        row!!.performClick()
        // Clicking a row closes the dialog; the wait for that, then for any wait dialog, comes
        // before the next field is touched.
        StandIn.waitUntil("the list closed") { !dialog.isShowing }
        settle()
    }

    /** The day [years] years before today, moved by [days]. */
    private fun date(years: Int, days: Int = 0): Calendar =
            Calendar.getInstance().apply { add(Calendar.YEAR, -years); add(Calendar.DAY_OF_MONTH, days) }

    /**
     * Year-month-day text, the form the date field shows and the store keeps.
     */
    private fun text(c: Calendar) = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(c.time)

    /** Taps the date field and sets [c] in the picker it opens. */
    private fun pickDate(field: View, c: Calendar) {
        field.performClick()
        // The date field opens a DatePickerDialog; updateDate takes the month counting from 0, as
        // Calendar.MONTH does, so the calendar's fields pass through unchanged.
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(c[Calendar.YEAR], c[Calendar.MONTH], c[Calendar.DAY_OF_MONTH])
        // The positive button applies the date; the screen validates it then.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StandIn.waitUntil("the picker closed") { !picker.isShowing }
    }

    @Test
    fun theGeneralDetailsAreSavedAndTheAstroStepOpens() {
        val mobile = unfinished("Ravi")
        // The unfinished user is signed in and the general screen opened directly with that
        // intent.
        val screen = Robolectric.buildActivity(SignUpGeneralActivity::class.java, StandIn.signIn(mobile)).setup().get()
        // The second city listed for the state, and later the first three letters of its name as
        // the search text.
        val city = store.cities("Karnataka")[1].asString
        pick(screen.findViewById(R.id.spinnerProfileCreateForGen), "Brother")
        screen.findViewById<TextView>(R.id.editTextFirstNameGen).text = "Arun"
        screen.findViewById<TextView>(R.id.editTextLastNameGen).text = "Tester"
        pick(screen.findViewById(R.id.spinnerGenderGen), "Male")
        pickDate(screen.findViewById(R.id.editTextDOBGen), date(28))
        choose(screen.findViewById(R.id.editTextCurrentStateGen), "karna", "Karnataka")
        choose(screen.findViewById(R.id.editTextCurrentCityGen), city.take(3), city)
        choose(screen.findViewById(R.id.editTextBelongsToStateGen), "goa", "Goa")
        // An empty search leaves the list unfiltered, and the first city of that state is picked.
        choose(screen.findViewById(R.id.editTextBelongsToCityGen), "", store.cities("Goa")[0].asString)
        screen.findViewById<View>(R.id.buttonSaveGeneral).performClick()
        // Saving moves on to the astro screen, read from the class of the component the next
        // intent names.
        assertEquals(SignUpAstroActivity::class.java.name, StandIn.nextScreen(screen).component!!.className)
        val basic = store.myProfile(pid(mobile)).getAsJsonObject("basic")
        // The saved dob must match the picked date as year-month-day.
        assertEquals(listOf("Brother", "Arun", "Male", text(date(28)), "Karnataka", city, "Goa"),
                listOf("createdFor", "firstName", "gender", "dob", "currentState", "currentCity", "belongsToState").map { basic.get(it).asString })
    }

    @Test
    fun theAstroDetailsAreSavedAndHomeOpens() {
        val mobile = unfinished("Mohan")
        // Gender and date of birth are saved first, so the astro screen opens for a user whose
        // general details are already there.
        store.saveBasic(pid(mobile), json("gender" to "Male", "dob" to text(date(30))))
        val screen = Robolectric.buildActivity(SignUpAstroActivity::class.java, StandIn.signIn(mobile)).setup().get()
        // The cast comes from the store's list for the religion picked below, and is picked only
        // after that religion.
        val cast = store.casts("Hindu")[1].asString
        pick(screen.findViewById(R.id.spinnerMaritalStatusAstro), "Divorced")
        choose(screen.findViewById(R.id.editTextMotherTongueAstro), "guj", "Gujarati")
        pick(screen.findViewById(R.id.spinnerReligionAstro), "Hindu")
        choose(screen.findViewById(R.id.editTextCastAstro), cast.take(2), cast)
        pick(screen.findViewById(R.id.spinnerHoroscopeAstro), "Virgo")
        screen.findViewById<View>(R.id.buttonSaveAstro).performClick()
        assertEquals(MainActivity::class.java.name, StandIn.nextScreen(screen).component!!.className)
        val basic = store.myProfile(pid(mobile)).getAsJsonObject("basic")
        assertEquals(listOf("Divorced", "Gujarati", "Hindu", cast, "Virgo"),
                listOf("maritalStatus", "motherTongue", "religion", "cast", "horoScopeSign").map { basic.get(it).asString })
    }

    // The picker's month counts from 0: taken as counting from 1 it would put a birthday due
    // tomorrow (later this month, or on the 1st of next) in the past, one year too old.
    @Test
    fun aManWhoTurns22TomorrowIsStillUnderTheAgeLimit() {
        val screen = Robolectric.buildActivity(SignUpGeneralActivity::class.java, StandIn.signIn(unfinished("Sunil"))).setup().get()
        pick(screen.findViewById(R.id.spinnerGenderGen), "Male")
        val dob = screen.findViewById<TextView>(R.id.editTextDOBGen)
        // One day short of 22 must be refused with the male age-limit banner and the field left
        // empty.
        pickDate(dob, date(22, 1))
        assertEquals(screen.getString(R.string.error_male_age_limit), StandIn.banner(screen))
        assertEquals("", dob.text.toString())
        // Exactly 22 today is accepted, and the field shows the date as year-month-day.
        pickDate(dob, date(22))
        assertEquals(text(date(22)), dob.text.toString())
    }

    @Test
    fun theProfileEditorKeepsTheSameAgeLimit() {
        // The returned intent is not used; the editor screen below is built without one.
        StandIn.signIn(StandIn.newUser("Sameer", "Male"))
        val screen = Robolectric.buildActivity(UpdateProfileActivity::class.java).setup().get()
        // The editor fills its fields from the loaded profile, so the wait is for a non-empty date
        // field; the safe calls allow for the view not being inflated yet.
        StandIn.waitUntil("the general tab filled") { screen.findViewById<TextView>(R.id.editTextDOBGen)?.text?.isNotEmpty() == true }
        val dob = screen.findViewById<TextView>(R.id.editTextDOBGen)
        pickDate(dob, date(22, 1))
        assertEquals(screen.getString(R.string.error_male_age_limit), StandIn.banner(screen))
        assertEquals("", dob.text.toString())
    }

    // ------------------------------------------------------------------ the step sheets

    private fun png(): ByteArray = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()

    /**
     * A user past the general and astro screens who has also done the steps named in [done]
     * ("photo", "personal", "educational", "family", "partner"); the photo goes up as the app sends it.
     */
    private fun signedUpTo(first: String, vararg done: String): String {
        // Every user built here gets the details the general and astro screens need, so the
        // complete-profile flow starts at the photo step.
        val mobile = unfinished(first)
        val me = pid(mobile)
        store.saveBasic(me, json("gender" to "Male", "dob" to text(date(30)), "maritalStatus" to "Never Married",
                "motherTongue" to "Marathi", "horoScopeSign" to "Leo"))
        // 170.18 is 67 inches times 2.54, a height in centimetres as the personal step saves it.
        if ("personal" in done) store.saveBasic(me, json("height" to "170.18", "weight" to "65"))
        // Each named section is saved as an empty object, which is enough for the flow to open the
        // step after it.
        for (section in listOf("educational", "family", "partner")) if (section in done) store.saveSection(me, section, JsonObject())
        if ("photo" in done) {
            // Sent as a multipart form with one "file" part of PNG type, as the app's own upload
            // sends it.
            val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", "me.png", RequestBody.create(MediaType.parse("image/png"), png())).build()
            // Posted over real HTTP to the API address in the fenlelia.api.url property with the
            // user's bearer token; check throws if the upload fails, and use closes the response.
            OkHttpClient().newCall(Request.Builder().url(System.getProperty("fenlelia.api.url") + "api/upload/photos")
                    .header("Authorization", "Bearer " + store.tokenFor(mobile)).post(body).build()).execute().use { check(it.isSuccessful) }
        }
        return mobile
    }

    /**
     * Signs [mobile] in and taps "complete your profile" on the home tab (opened at the start, as a
     * notification opens it: the profiles tab the log-in shows first may still be loading).
     */
    private fun completeProfile(mobile: String): MainActivity {
        // The is_type extra set to fragment_home opens the home tab at once.
        val main = Robolectric.buildActivity(MainActivity::class.java, StandIn.signIn(mobile).putExtra("is_type", "fragment_home")).setup().get()
        // The complete-profile card shows only once the profile has loaded, so its button is
        // tapped only after this wait.
        StandIn.waitUntil("the complete-profile card") { main.findViewById<View>(R.id.cardViewInCompleteProfile)?.visibility == View.VISIBLE }
        main.findViewById<View>(R.id.buttonCompleteProfile).performClick()
        return main
    }

    /** The view of the step sheet [type] once its lists are filled. */
    private fun step(main: MainActivity, type: Class<out DialogFragment>): View {
        // The sheet's spinners fill after loads, so any wait dialog is waited out before the view
        // is returned.
        val view = StandIn.sheet(main, type).requireView()
        settle()
        return view
    }

    /** The banner SneakerUtils shows in a sheet's own window. */
    private fun banner(sheet: View): String? = sheet.rootView.findViewWithTag<TextView>("sneaker")?.text?.toString()

    /** Ticks [items] in the dialog [spinner] opens, and confirms. */
    private fun tick(spinner: MultiSelectionSpinner, vararg items: String) {
        // The multi-selection spinner opens an AlertDialog holding a list of choices.
        spinner.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        StandIn.waitUntil("the choices shown") { dialog.listView.adapter != null }
        for (item in items) {
            // The child at a position is used as that item's row, so each ticked item must be
            // among the rows laid out on screen.
            val at = (0 until dialog.listView.adapter.count).first { dialog.listView.adapter.getItem(it).toString() == item }
            dialog.listView.performItemClick(dialog.listView.getChildAt(at), at, at.toLong())
        }
        // Choices are only applied when the positive button confirms them.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StandIn.waitUntil("the choices confirmed") { !dialog.isShowing }
    }

    /**
     * The named section of the user's profile as the store holds it.
     */
    private fun section(mobile: String, name: String) = store.myProfile(pid(mobile)).getAsJsonObject(name)

    @Test
    fun thePhotoStepUploadsThePickedPhotoAndOpensThePersonalStep() {
        val mobile = signedUpTo("Kiran")
        val main = completeProfile(mobile)
        val sheet = step(main, BTSUPhotosFragment::class.java)
        // Storage permissions are granted first, so the tap goes straight to the gallery intent
        // read on the next line.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        sheet.findViewById<View>(R.id.imageViewPhotoOne).performClick()
        val gallery = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, gallery.intent.action)
        // The content URI is served from the PNG bytes, so when the app reads the picked photo it
        // gets a real image.
        val photo = Uri.parse("content://media/external/images/media/7")
        val bytes = png()
        shadowOf(main.contentResolver).registerInputStreamSupplier(photo) { ByteArrayInputStream(bytes) }
        // Delivers the gallery's answer to the activity, as a successful pick returning that URI.
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(photo))
        sheet.findViewById<View>(R.id.buttonSavePhoto).performClick()
        // The personal sheet opening shows that the save moved on; the account's pic flag shows
        // that the upload reached the store.
        step(main, BTSUPersonalFragment::class.java)
        assertTrue(store.account(pid(mobile)).get("pic").asBoolean)
    }

    @Test
    fun skippingTheStepOpensTheNextOneAndSavesNothing() {
        val mobile = signedUpTo("Vijay")
        val main = completeProfile(mobile)
        // Skipping must still open the personal step, while the pic flag stays false.
        step(main, BTSUPhotosFragment::class.java).findViewById<View>(R.id.buttonSkipPhoto).performClick()
        step(main, BTSUPersonalFragment::class.java)
        assertFalse(store.account(pid(mobile)).get("pic").asBoolean)
    }

    @Test
    fun thePersonalStepSavesHeightInCentimetresAndOpensTheEducationStep() {
        val mobile = signedUpTo("Anil", "photo")
        val main = completeProfile(mobile)
        val sheet = step(main, BTSUPersonalFragment::class.java)
        // 5 feet 6 inches is 66 inches, times 2.54 giving the 167.64 asserted below.
        pick(sheet.findViewById(R.id.spinnerHeightPer), "5' 6''")
        pick(sheet.findViewById(R.id.spinnerWeightPer), "65")
        pick(sheet.findViewById(R.id.spinnerEatingHabitsPer), "Vegetarian")
        sheet.findViewById<View>(R.id.buttonSavePer).performClick()
        step(main, BTSUEducationFragment::class.java)
        val basic = section(mobile, "basic")
        assertEquals(listOf("167.64", "65", "Vegetarian"), listOf("height", "weight", "diet").map { basic.get(it).asString })
    }

    @Test
    fun theEducationStepIsSavedAndTheFamilyStepOpens() {
        val mobile = signedUpTo("Prakash", "photo", "personal")
        val main = completeProfile(mobile)
        val sheet = step(main, BTSUEducationFragment::class.java)
        pick(sheet.findViewById(R.id.spinnerQualificationEdu), "MBA")
        pick(sheet.findViewById(R.id.spinnerOccupationEdu), "Teacher")
        pick(sheet.findViewById(R.id.spinnerIncomeEdu), "5-10 Lakh")
        sheet.findViewById<TextView>(R.id.editTextPlaceOfOrganizationEdu).text = "Pune"
        sheet.findViewById<View>(R.id.buttonSaveEdu).performClick()
        step(main, BTSUFamilyFragment::class.java)
        val edu = section(mobile, "educational")
        assertEquals(listOf("MBA", "Teacher", "5-10 Lakh", "Pune"),
                listOf("qualification", "occupation", "income", "placeOfOccupation").map { edu.get(it).asString })
    }

    @Test
    fun theFamilyStepIsSavedAndThePartnerStepOpens() {
        val mobile = signedUpTo("Deepak", "photo", "personal", "educational")
        val main = completeProfile(mobile)
        val sheet = step(main, BTSUFamilyFragment::class.java)
        sheet.findViewById<TextView>(R.id.editTextFatherNameFam).text = "Ramesh"
        // Two brothers with one married: the married count is required once brothers are given, as
        // the refusal test below shows.
        pick(sheet.findViewById(R.id.spinnerBrothersFam), "2")
        pick(sheet.findViewById(R.id.spinnerMarriedBrothersFam), "1")
        sheet.findViewById<View>(R.id.buttonSaveFam).performClick()
        step(main, BTSUPartnerFragment::class.java)
        val family = section(mobile, "family")
        assertEquals(listOf("Ramesh", "2", "1"), listOf("fatherName", "noOfBrothers", "marriedBrothers").map { family.get(it).asString })
    }

    @Test
    fun thePartnerStepSavesTheWishesWithHeightsInCentimetresAndOpensTheSocialMediaStep() {
        val mobile = signedUpTo("Ganesh", "photo", "personal", "educational", "family")
        val main = completeProfile(mobile)
        val sheet = step(main, BTSUPartnerFragment::class.java)
        // Two ticked statuses are saved joined by a comma with no space, as asserted below.
        tick(sheet.findViewById(R.id.spinnerMaritalStatusDsp), "Never Married", "Divorced")
        tick(sheet.findViewById(R.id.spinnerMotherTongueDsp), "Marathi")
        pick(sheet.findViewById(R.id.spinnerFromAgeDsp), "22")
        pick(sheet.findViewById(R.id.spinnerToAgeDsp), "25")
        // 5 feet 2 inches is 62 inches, 157.48 cm; 5 feet 10 inches is 70 inches, 177.8 cm.
        pick(sheet.findViewById(R.id.spinnerFromHeightDsp), "5' 2''")
        pick(sheet.findViewById(R.id.spinnerToHeightDsp), "5' 10''")
        sheet.findViewById<View>(R.id.buttonSaveDsp).performClick()
        step(main, BTSUSocialMediaFragment::class.java)
        val partner = section(mobile, "partner")
        assertEquals(listOf("Never Married,Divorced", "Marathi", "22", "25", "157.48", "177.8"),
                listOf("maritalStatus", "motherTongue", "fromAge", "toAge", "fromHeight", "toHeight").map { partner.get(it).asString })
    }

    @Test
    fun aPartnerStepSavedAgainAfterAnOfflineTryStillSendsCentimetres() {
        val mobile = signedUpTo("Vinod", "photo", "personal", "educational", "family")
        val main = completeProfile(mobile)
        val sheet = step(main, BTSUPartnerFragment::class.java)
        tick(sheet.findViewById(R.id.spinnerMaritalStatusDsp), "Never Married")
        tick(sheet.findViewById(R.id.spinnerMotherTongueDsp), "Marathi")
        pick(sheet.findViewById(R.id.spinnerFromAgeDsp), "22")
        pick(sheet.findViewById(R.id.spinnerToAgeDsp), "25")
        pick(sheet.findViewById(R.id.spinnerFromHeightDsp), "5' 2''")
        pick(sheet.findViewById(R.id.spinnerToHeightDsp), "5' 10''")
        // The current network info is kept so that it can be put back after the offline tap.
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetworkInfo
        // With no active network, the first save happens offline; the second tap, once the network
        // is back, must still store the same centimetre heights.
        shadowOf(cm).setActiveNetworkInfo(null)
        sheet.findViewById<View>(R.id.buttonSaveDsp).performClick()
        shadowOf(cm).setActiveNetworkInfo(network)
        sheet.findViewById<View>(R.id.buttonSaveDsp).performClick()
        step(main, BTSUSocialMediaFragment::class.java)
        val partner = section(mobile, "partner")
        assertEquals(listOf("157.48", "177.8"), listOf("fromHeight", "toHeight").map { partner.get(it).asString })
    }

    @Test
    fun theSocialMediaStepIsSavedAndCompletesTheProfile() {
        val mobile = signedUpTo("Manoj", "photo", "personal", "educational", "family", "partner")
        val main = completeProfile(mobile)
        val sheet = step(main, BTSUSocialMediaFragment::class.java)
        sheet.findViewById<TextView>(R.id.editTextFacebook).text = "https://www.facebook.com/manoj.t"
        sheet.findViewById<TextView>(R.id.editTextWhatsAppNumber).text = "9800000001"
        sheet.findViewById<CheckBox>(R.id.checkboxVisibleToPremium).isChecked = true
        sheet.findViewById<View>(R.id.buttonSaveMed).performClick()
        // Completion shows in the stored user model, parsed back into a User, before the sheets
        // are checked.
        StandIn.waitUntil("the profile complete") { User().stringToJson(AppPreferenceStorage.getUserModel()).profileComplete == true }
        settle()
        // No BTSU-named sheet may still be added once the profile is complete.
        assertTrue(main.supportFragmentManager.fragments.none { it is DialogFragment && it.isAdded && it.javaClass.simpleName.startsWith("BTSU") })
        val social = section(mobile, "socialMedia")
        assertEquals(listOf("https://www.facebook.com/manoj.t", "9800000001", "true"),
                listOf("facebook", "whatsApp", "showSocialMedia").map { social.get(it).asString })
    }

    @Test
    fun aPartnerAgeRangeThatRunsBackwardsIsRefused() {
        val mobile = signedUpTo("Sachin", "photo", "personal", "educational", "family")
        val sheet = step(completeProfile(mobile), BTSUPartnerFragment::class.java)
        tick(sheet.findViewById(R.id.spinnerMaritalStatusDsp), "Never Married")
        tick(sheet.findViewById(R.id.spinnerMotherTongueDsp), "Hindi")
        pick(sheet.findViewById(R.id.spinnerFromAgeDsp), "25")
        // A from-age of 25 with a to-age of 21 must be refused with the from-to age banner.
        pick(sheet.findViewById(R.id.spinnerToAgeDsp), "21")
        sheet.findViewById<View>(R.id.buttonSaveDsp).performClick()
        assertEquals(sheet.context.getString(R.string.error_from_to_age), banner(sheet))
        // Any pending load is waited out before the account is checked, so the false dsp flag
        // shows nothing was saved.
        settle()
        assertFalse(store.account(pid(mobile)).get("dsp").asBoolean)
    }

    @Test
    fun brothersWithoutTheMarriedCountAreRefused() {
        val mobile = signedUpTo("Rahul", "photo", "personal", "educational")
        val sheet = step(completeProfile(mobile), BTSUFamilyFragment::class.java)
        sheet.findViewById<TextView>(R.id.editTextFatherNameFam).text = "Suresh"
        // Brothers given without the married count must be refused, leaving the fam flag false.
        pick(sheet.findViewById(R.id.spinnerBrothersFam), "1")
        sheet.findViewById<View>(R.id.buttonSaveFam).performClick()
        assertEquals(sheet.context.getString(R.string.error_number_of_married_brother), banner(sheet))
        settle()
        assertFalse(store.account(pid(mobile)).get("fam").asBoolean)
    }

    @Test
    fun aLinkToAnotherSiteIsRefusedAsTheFacebookProfile() {
        val mobile = signedUpTo("Nilesh", "photo", "personal", "educational", "family", "partner")
        val sheet = step(completeProfile(mobile), BTSUSocialMediaFragment::class.java)
        // A profile link on another site must be refused with the invalid-link banner, leaving the
        // socialMedia flag false.
        sheet.findViewById<TextView>(R.id.editTextFacebook).text = "https://www.example.com/nilesh"
        sheet.findViewById<View>(R.id.buttonSaveMed).performClick()
        assertEquals(sheet.context.getString(R.string.hint_invalid_facebook_profile_url), banner(sheet))
        settle()
        assertFalse(store.account(pid(mobile)).get("socialMedia").asBoolean)
    }
}
