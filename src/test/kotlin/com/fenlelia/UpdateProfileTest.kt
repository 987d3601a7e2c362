/*
 * Signs a freshly made user in and edits her profile as a user would. Screens covered are the
 * eight-tab UpdateProfileActivity, partner preferences, family details, and the photo and document
 * uploads. Each test checks the banner shown and then reads the server's stored profile back. The
 * helpers are used in order: signInNew sets me, tab switches the pager and polls until the page
 * shows stored data, pick and tick set spinners, save clicks and waits for a banner, and stored
 * reads one section of me's profile. Photo picks are answered with a JPEG made on the spot.
 */
package com.fenlelia

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.fenlelia.activity.PartnerPreferencesActivity
import com.fenlelia.activity.UpdateFamilyDetailsActivity
import com.fenlelia.activity.UpdateProfileActivity
import com.fenlelia.activity.UploadDocumentsActivity
import com.fenlelia.activity.UploadPhotoActivity
import com.fenlelia.adapter.MultiSelectionSpinner
import com.fenlelia.dialog.DialogAreYouSure
import com.fenlelia.util.AppPreferenceStorage
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream

/** Editing one's own profile: the eight tabs, partner preferences, family details and uploads. */
@RunWith(RobolectricTestRunner::class)
class UpdateProfileTest {
    /**
     * Public getter so JUnit finds the rule that drains late main-looper work after each test.
     */
    @get:Rule
    val settle = StandIn.settle()


    /**
     * Profile id that stored and the myProfile checks read. A test must set it, through signInNew
     * or directly, before either runs, or lateinit throws.
     */
    private lateinit var me: String

    /** Makes a new woman with a complete profile and signs her in. */
    private fun signInNew(first: String) {
        val mobile = StandIn.newUser(first, "Female")
        // The id comes from the bearer token of the new mobile before signing in, since signIn
        // only returns the next screen's intent.
        me = StandIn.store.profileIdForToken("Bearer " + StandIn.store.tokenFor(mobile))!!
        StandIn.signIn(mobile)
    }

    /** Opens the update-profile screen for the signed-in user and waits for its tabs. */
    private fun updateProfileScreen(): ActivityController<UpdateProfileActivity> {
        val controller = Robolectric.buildActivity(UpdateProfileActivity::class.java).setup()
        // Waits for parentView to turn VISIBLE before any test touches the tabs.
        StandIn.waitUntil("the profile tabs") { controller.get().findViewById<View>(R.id.parentView).visibility == View.VISIBLE }
        return controller
    }

    /** Signs a new user in and opens the update-profile screen. */
    private fun openUpdateProfile(): UpdateProfileActivity {
        signInNew("Lata")
        return updateProfileScreen().get()
    }

    /** Moves to tab [index] and waits until [filled] says its fields show the stored profile. */
    private fun tab(screen: UpdateProfileActivity, index: Int, page: () -> Fragment?, filled: (View) -> Boolean): View {
        // page is a lambda, not a value, because the fragment may only exist once the pager has
        // built it. It is read again on every poll. filled makes edits wait until the fields show
        // the stored profile.
        screen.findViewById<ViewPager>(R.id.viewPager).currentItem = index
        StandIn.waitUntil("tab $index filled") { page()?.view?.let(filled) == true }
        // requireView throws if the fragment has no view at this point.
        return page()!!.requireView()
    }

    private fun pick(spinner: Spinner, value: String) {
        // Matches on the item's toString, so value must equal the label exactly, e.g. "5' 10''".
        // first throws when nothing matches, which fails the test.
        spinner.setSelection((0 until spinner.adapter.count).first { spinner.adapter.getItem(it).toString() == value })
    }

    /** Ticks [value] in a multi-selection spinner's dialog and confirms it. */
    private fun tick(spinner: MultiSelectionSpinner, value: String) {
        spinner.performClick()
        // The click opens the spinner's choice dialog, and the latest dialog is taken to be that
        // AlertDialog.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val list = dialog.listView
        val index = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == value }
        // A fresh row view is passed so performItemClick ticks the item as a tap would. The row's
        // position doubles as its id.
        list.performItemClick(list.adapter.getView(index, null, list), index, index.toLong())
        // The positive button confirms the ticked set back to the spinner.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    /** Taps [button] and waits for the banner [message]; a timeout names the banners shown instead. */
    private fun save(screen: Activity, page: View, button: Int, message: Int = R.string.hint_profile_successfully_update) {
        page.findViewById<View>(button).performClick()
        // Keeps each distinct banner text once, in order, including null while no banner is shown,
        // so a timeout can list them.
        val seen = LinkedHashSet<String?>()
        try {
            StandIn.waitUntil("the banner") { StandIn.banner(screen).also { seen.add(it) } == screen.getString(message) }
        } catch (e: AssertionError) {
            // Keeps the original timeout text first and appends what was seen.
            throw AssertionError("${e.message}; banners seen: $seen")
        }
    }

    /**
     * Reads the server's copy, so an assertion proves the save reached the server. A missing
     * section gives null, and the next get then throws.
     */
    private fun stored(section: String): JsonObject = StandIn.store.myProfile(me).getAsJsonObject(section)

    @Test
    fun theGeneralTabSavesToTheServer() {
        val screen = openUpdateProfile()
        // "Lata" is the first name signInNew gave the user.
        val page = tab(screen, 0, { screen.updateProfileGeneralFragment }) {
            it.findViewById<TextView>(R.id.editTextFirstNameGen).text.toString() == "Lata"
        }
        page.findViewById<TextView>(R.id.editTextHobbiesGen).text = "Painting"
        save(screen, page, R.id.buttonUpdateGeneral)
        assertEquals("Painting", stored("basic").get("hobbies").asString)
    }

    @Test
    fun aStoredProfileWithoutAGenderAsksForItInsteadOfSaving() {
        val mobile = StandIn.newMobile()
        // Gives registerUser a null gender, which newUser never does; registerUser's result
        // becomes me. The save must then show error_gender in place of the success banner.
        me = StandIn.store.registerUser("Nalini", "Tester", mobile, "nalini.$mobile@mail.example", "secret12", null)
        StandIn.signIn(mobile)
        val screen = updateProfileScreen().get()
        val page = tab(screen, 0, { screen.updateProfileGeneralFragment }) {
            it.findViewById<TextView>(R.id.editTextFirstNameGen).text.toString() == "Nalini"
        }
        save(screen, page, R.id.buttonUpdateGeneral, R.string.error_gender)
    }

    @Test
    fun leavingBeforeASaveIsAnsweredIsNoCrashAndStillReloadsTheAccount() {
        // One sign-in; each inner call opens a fresh screen for the same user.
        signInNew("Lata")
        // Saves on one tab and tears the screen down straight after the click. The stored user is
        // renamed to "Stale" just before the click, so the wait only passes once the account is
        // loaded again after the save.
        fun leaveDuringSave(index: Int, page: (UpdateProfileActivity) -> Fragment?, button: Int, filled: (View) -> Boolean, fill: (View) -> Unit = {}) {
            val controller = updateProfileScreen()
            val screen = controller.get()
            fill(tab(screen, index, { page(screen) }, filled))
            // Runs work already queued on the main looper before the stored user is altered, so
            // that work cannot run later than the alteration.
            shadowOf(Looper.getMainLooper()).idle()
            // Edits the stored user JSON as text. It takes effect only if the JSON holds exactly
            // "firstName":"Lata" with no spaces.
            AppPreferenceStorage.saveUserDetails(AppPreferenceStorage.getUserModel()!!.replace("\"firstName\":\"Lata\"", "\"firstName\":\"Stale\""))
            screen.findViewById<View>(button).performClick()
            // Runs pause, stop and destroy in lifecycle order right after the click, so any later
            // handling of the save meets a destroyed screen.
            controller.pause().stop().destroy()
            StandIn.waitUntil("the account reloaded after a save on tab $index") { AppPreferenceStorage.getUserModel()!!.contains("\"firstName\":\"Lata\"") }
        }
        leaveDuringSave(0, { it.updateProfileGeneralFragment }, R.id.buttonUpdateGeneral, { it.findViewById<TextView>(R.id.editTextFirstNameGen).text.toString() == "Lata" })
        // Tabs 3, 4 and 6 are personal, education and desired partner. Each waits for a value the
        // new user's stored profile shows.
        leaveDuringSave(3, { it.updateProfilePersonalFragment }, R.id.buttonUpdatePer, { it.findViewById<Spinner>(R.id.spinnerWeightPer).selectedItem?.toString() == "55" })
        leaveDuringSave(4, { it.updateProfileEducationFragment }, R.id.buttonUpdateEdu, { it.findViewById<Spinner>(R.id.spinnerIncomeEdu).selectedItem?.toString() == "Below 2 Lakh" })
        // This tab's fill ticks both multi-selections, as its own save test does, before the
        // click.
        leaveDuringSave(6, { it.updateProfileDesiredPartnerFragment }, R.id.buttonUpdateDsp, { it.findViewById<Spinner>(R.id.spinnerFromAgeDsp).selectedItem?.toString() == "25" }) {
            tick(it.findViewById(R.id.spinnerMaritalStatusDsp), "Never Married")
            tick(it.findViewById(R.id.spinnerMotherTongueDsp), "Hindi")
        }
    }

    @Test
    fun theAstroTabSavesToTheServer() {
        val screen = openUpdateProfile()
        val page = tab(screen, 1, { screen.updateProfileAstroReligionFragment }) {
            // Only a non-empty mother tongue is awaited, so any stored value counts as filled.
            it.findViewById<TextView>(R.id.editTextMotherTongueAstro).text.isNotEmpty()
        }
        page.findViewById<TextView>(R.id.editTextGothraAstro).text = "Kashyap"
        pick(page.findViewById(R.id.spinnerHoroscopeAstro), "Leo")
        save(screen, page, R.id.buttonUpdateAstro)
        // Both astro fields are stored in the basic section, the sign under horoScopeSign.
        assertEquals("Kashyap", stored("basic").get("gothra").asString)
        assertEquals("Leo", stored("basic").get("horoScopeSign").asString)
    }

    @Test
    fun thePersonalTabSavesToTheServer() {
        val screen = openUpdateProfile()
        val page = tab(screen, 3, { screen.updateProfilePersonalFragment }) {
            it.findViewById<Spinner>(R.id.spinnerWeightPer).selectedItem?.toString() == "55"
        }
        pick(page.findViewById(R.id.spinnerComplexionPer), "Wheatish")
        // 5 × 12 + 10 = 70 inches, and 70 × 2.54 = 177.8, the string asserted below.
        pick(page.findViewById(R.id.spinnerHeightPer), "5' 10''")
        save(screen, page, R.id.buttonUpdatePer)
        assertEquals("Wheatish", stored("basic").get("complexion").asString)
        // 5 ft 10 in, sent in centimetres
        assertEquals("177.8", stored("basic").get("height").asString)
    }

    @Test
    fun theEducationTabSavesToTheServer() {
        val screen = openUpdateProfile()
        val page = tab(screen, 4, { screen.updateProfileEducationFragment }) {
            it.findViewById<Spinner>(R.id.spinnerIncomeEdu).selectedItem?.toString() == "Below 2 Lakh"
        }
        page.findViewById<TextView>(R.id.editTextOrganizationNameEdu).text = "Acme Mills"
        pick(page.findViewById(R.id.spinnerIncomeEdu), "5-10 Lakh")
        save(screen, page, R.id.buttonUpdateEdu)
        // Education fields live in the educational section.
        assertEquals("Acme Mills", stored("educational").get("organizationName").asString)
        assertEquals("5-10 Lakh", stored("educational").get("income").asString)
    }

    @Test
    fun theFamilyTabSavesToTheServer() {
        val screen = openUpdateProfile()
        val page = tab(screen, 5, { screen.updateProfileFamilyFragment }) {
            // "Father of Lata" is the stored father name the new user's profile carries.
            it.findViewById<TextView>(R.id.editTextFatherNameFam).text.toString() == "Father of Lata"
        }
        page.findViewById<TextView>(R.id.editTextMamaNameFam).text = "Suresh"
        pick(page.findViewById(R.id.spinnerFamilyTypeFam), "Joint")
        save(screen, page, R.id.buttonUpdateFam)
        // The field read from the Mama name box is stored as uncleName.
        assertEquals("Suresh", stored("family").get("uncleName").asString)
        assertEquals("Joint", stored("family").get("familyType").asString)
    }

    @Test
    fun theDesiredPartnerTabSavesToTheServer() {
        val screen = openUpdateProfile()
        val page = tab(screen, 6, { screen.updateProfileDesiredPartnerFragment }) {
            it.findViewById<Spinner>(R.id.spinnerFromAgeDsp).selectedItem?.toString() == "25"
        }
        tick(page.findViewById(R.id.spinnerMaritalStatusDsp), "Never Married")
        tick(page.findViewById(R.id.spinnerMotherTongueDsp), "Hindi")
        pick(page.findViewById(R.id.spinnerToAgeDsp), "32")
        // The partner tab confirms with its own banner, not the general profile one.
        save(screen, page, R.id.buttonUpdateDsp, R.string.hint_partner_preference_successfully_update)
        assertEquals("Never Married", stored("partner").get("maritalStatus").asString)
        assertEquals("Hindi", stored("partner").get("motherTongue").asString)
        // The age stays a string in the stored profile.
        assertEquals("32", stored("partner").get("toAge").asString)
    }

    @Test
    fun theSocialMediaTabSavesToTheServer() {
        val screen = openUpdateProfile()
        // The filled check always passes, so the page is used as soon as its view exists.
        val page = tab(screen, 7, { screen.updateProfileSocialMediaFragment }) { true }
        page.findViewById<TextView>(R.id.editTextFacebook).text = "https://facebook.com/lata"
        page.findViewById<TextView>(R.id.editTextWhatsAppNumber).text = "9876543210"
        save(screen, page, R.id.buttonUpdateMed, R.string.hint_social_media_successfully_update)
        assertEquals("https://facebook.com/lata", stored("socialMedia").get("facebook").asString)
        // The number is stored under whatsApp.
        assertEquals("9876543210", stored("socialMedia").get("whatsApp").asString)
    }

    @Test
    fun thePhotosTabUploadsAPickedPhoto() {
        val screen = openUpdateProfile()
        val page = tab(screen, 2, { screen.updateProfilePhotoFragment }) {
            // A hidden second delete icon means a second photo slot is empty. The counts below
            // show one stored photo before upload and two after.
            it.findViewById<View>(R.id.imageViewDeletePhotoTwo).visibility == View.GONE
        }
        // Granted before the tap, so the tap opens the gallery straight away;
        // pickAfterTheStorageGrant covers the ungranted path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        page.findViewById<View>(R.id.imageViewPhotoTwo).performClick()
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // receiveResult hands the JPEG's uri to the screen as the gallery's answer to the pick
        // intent.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(jpeg()))
        save(screen, page, R.id.buttonUpdatePhoto, R.string.hint_profile_photo_successfully_update)
        assertEquals(2, StandIn.store.myProfile(me).getAsJsonObject("photos").getAsJsonArray("large").size())
    }

    @Test
    fun aPhotoIsDeletedAfterItsConfirmation() {
        val screen = openUpdateProfile()
        val page = tab(screen, 2, { screen.updateProfilePhotoFragment }) {
            it.findViewById<View>(R.id.imageViewDeletePhotoTwo).visibility == View.GONE
        }
        // Tapping the photo comes before its delete icon; the test taps them in that order.
        page.findViewById<View>(R.id.imageViewPhotoOne).performClick()
        page.findViewById<View>(R.id.imageViewDeletePhotoOne).performClick()
        // The confirmation is a DialogAreYouSure fragment, found by type once its view exists.
        val confirm = StandIn.sheet(screen, DialogAreYouSure::class.java).requireView()
        confirm.findViewById<View>(R.id.textViewConfirm).performClick()
        StandIn.waitUntil("the deleted banner") { StandIn.banner(screen) == screen.getString(R.string.hint_photo_successfully_delete) }
        // Deleting the one stored photo leaves the server's large list empty.
        assertEquals(0, StandIn.store.myProfile(me).getAsJsonObject("photos").getAsJsonArray("large").size())
    }

    @Test
    fun theScreenOpensOnTheFirstIncompleteSection() {
        val mobile = StandIn.newUser("Uma", "Female")
        val id = StandIn.store.profileIdForToken("Bearer " + StandIn.store.tokenFor(mobile))!!
        val photo = StandIn.store.myProfile(id).getAsJsonObject("photos").getAsJsonArray("large")[0].asJsonObject
        // Removing the only stored photo leaves the photos section incomplete before the app loads
        // the profile.
        StandIn.store.deletePhoto(id, photo.get("path").asString)
        StandIn.signIn(mobile)
        val screen = Robolectric.buildActivity(UpdateProfileActivity::class.java).setup().get()
        StandIn.waitUntil("the profile tabs") { screen.findViewById<View>(R.id.parentView).visibility == View.VISIBLE }
        // Index 2 is the photos tab, so the screen skipped tabs 0 and 1 as complete.
        assertEquals(2, screen.findViewById<ViewPager>(R.id.viewPager).currentItem)
    }

    @Test
    fun aLinkFromAnotherSiteIsRefusedAndNothingIsSaved() {
        val screen = openUpdateProfile()
        val page = tab(screen, 7, { screen.updateProfileSocialMediaFragment }) { true }
        page.findViewById<TextView>(R.id.editTextFacebook).text = "https://example.com/lata"
        save(screen, page, R.id.buttonUpdateMed, R.string.hint_invalid_facebook_profile_url)
        // The refused link leaves no facebook key, since the new user never had one.
        assertFalse(stored("socialMedia").has("facebook"))
    }

    @Test
    fun partnerPreferencesSaveAndTheScreenReturns() {
        signInNew("Gita")
        val screen = Robolectric.buildActivity(PartnerPreferencesActivity::class.java).setup().get()
        StandIn.waitUntil("the preferences filled") {
            // "35" is the stored upper age, so the wait ends once the screen has loaded the
            // preferences.
            screen.findViewById<Spinner>(R.id.spinnerToAgeDsp).selectedItem?.toString() == "35"
        }
        // This screen has no tabs, so the content root serves as the page for tick and save.
        val page = screen.findViewById<View>(android.R.id.content)
        tick(page.findViewById(R.id.spinnerMaritalStatusDsp), "Divorced")
        tick(page.findViewById(R.id.spinnerMotherTongueDsp), "Marathi")
        save(screen, page, R.id.buttonUpdateDsp, R.string.hint_partner_preference_successfully_update)
        StandIn.waitUntil("the screen closed") { screen.isFinishing }
        // The result code the screen sets when it finishes after a save.
        assertEquals(9292, shadowOf(screen).resultCode)
        assertEquals("Divorced", stored("partner").get("maritalStatus").asString)
        assertEquals("Marathi", stored("partner").get("motherTongue").asString)
    }

    @Test
    fun familyDetailsSaveAndTheScreenReturns() {
        signInNew("Hema")
        val screen = Robolectric.buildActivity(UpdateFamilyDetailsActivity::class.java).setup().get()
        StandIn.waitUntil("the family filled") {
            // "Mother of Hema" is the stored mother name.
            screen.findViewById<TextView>(R.id.editTextMotherNameFam).text.toString() == "Mother of Hema"
        }
        val page = screen.findViewById<View>(android.R.id.content)
        page.findViewById<TextView>(R.id.editTextRelativesFam).text = "Kulkarni family"
        pick(page.findViewById(R.id.spinnerFamilyIncomeFam), "10-20 Lakh")
        save(screen, page, R.id.buttonUpdateFam)
        StandIn.waitUntil("the screen closed") { screen.isFinishing }
        assertEquals(9292, shadowOf(screen).resultCode)
        assertEquals("Kulkarni family", stored("family").get("relatives").asString)
        // Both family fields land in the family section.
        assertEquals("10-20 Lakh", stored("family").get("familyIncome").asString)
    }

    @Test
    fun uploadPhotosAsksForStorageThenUploadsThePick() {
        signInNew("Ira")
        val screen = Robolectric.buildActivity(UploadPhotoActivity::class.java,
                Intent().putExtra("is_from_home", true)).setup().get()
        pickAfterTheStorageGrant(screen, R.id.imageViewPhotoOne, Activity.RESULT_OK)
        save(screen, screen.findViewById(android.R.id.content), R.id.buttonSavePhoto, R.string.hint_profile_photo_successfully_update)
        StandIn.waitUntil("the screen closed") { screen.isFinishing }
        // Result code this screen sets after a successful upload.
        assertEquals(1876, shadowOf(screen).resultCode)
        // One stored photo plus the uploaded one gives two.
        assertEquals(2, StandIn.store.myProfile(me).getAsJsonObject("photos").getAsJsonArray("large").size())
    }

    /**
     * Taps [picture] on a screen without the storage permissions: the tap asks for them, the user grants them, the
     * gallery opens and gives back a JPEG with [result].
     */
    private fun pickAfterTheStorageGrant(screen: Activity, picture: Int, result: Int) {
        // The storage permissions are not granted yet, so the tap should ask for them.
        screen.findViewById<View>(picture).performClick()
        // The request the screen made, with its request code and permission names.
        val asked = shadowOf(screen).lastRequestedPermission
        // only the permission prompt opened, not the gallery
        assertNotEquals(Intent.ACTION_PICK, shadowOf(screen).nextStartedActivityForResult?.intent?.action)
        // Grants exactly what was asked, so permission checks agree with the answer below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*asked.requestedPermissions)
        // Robolectric shows no prompt, so the answer is given by calling the callback directly,
        // with one GRANTED per permission asked.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // A cancelled result still carries the JPEG data, so the screen's own check of the result
        // code is what is tested.
        shadowOf(screen).receiveResult(pick.intent, result, Intent().setData(jpeg()))
    }

    /** Opens the ID upload and picks a document with [result]. */
    private fun pickDocument(result: Int): UploadDocumentsActivity {
        signInNew("Jaya")
        val screen = Robolectric.buildActivity(UploadDocumentsActivity::class.java,
                Intent().putExtra("is_from_deep_linking", false)).setup().get()
        pickAfterTheStorageGrant(screen, R.id.imageViewPhoto, result)
        return screen
    }

    @Test
    fun theIdDocumentUploadsAndTheScreenCloses() {
        val screen = pickDocument(Activity.RESULT_OK)
        screen.findViewById<View>(R.id.buttonUpload).performClick()
        StandIn.waitUntil("the screen closed") { screen.isFinishing }
        // Passes only if govtId is present and not JSON null.
        assertNotNull(StandIn.store.account(me).get("govtId")?.takeUnless { it.isJsonNull })
    }

    @Test
    fun aCancelledPickUploadsNoDocument() {
        val screen = pickDocument(Activity.RESULT_CANCELED)
        screen.findViewById<View>(R.id.buttonUpload).performClick()
        // The banner is compared with literal text, not a string resource.
        StandIn.waitUntil("the error banner") { StandIn.banner(screen) == "Please select your documents first" }
        assertFalse(screen.isFinishing)
        // A missing key counts as no document, through the elvis default.
        assertTrue(StandIn.store.account(me).get("govtId")?.isJsonNull ?: true)
    }

    /** A small JPEG in the app's files, as a file uri a gallery could hand back. */
    private fun jpeg(): Uri {
        // nanoTime keeps file names distinct across picks in one run.
        val file = File(RuntimeEnvironment.getApplication().filesDir, "picked-${System.nanoTime()}.jpg")
        val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(0xFF3366CC.toInt())
        // JPEG at quality 90; use closes the stream even if compress throws.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return Uri.fromFile(file)
    }
}
