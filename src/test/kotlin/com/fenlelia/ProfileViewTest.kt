/*
 * Opens UserProfileDetailsActivity the way a list row does, with a ProfileDTO holding only the
 * other profile's id. It waits until the name from the store shows before acting. Tests then drive
 * the bottom action buttons and the toolbar menu, answer dialogs through confirm, and wait until
 * the store reflects each change. Decline and remove also close the screen, and closedWith reads
 * its result. tapContact and contact set the signed-in user's paid flag and document status before
 * opening, then check which bottom sheet the Contact button brings up.
 */
package com.fenlelia

import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager
import com.fenlelia.activity.UserProfileDetailsActivity
import com.fenlelia.adapter.GalleryImageAdapter
import com.fenlelia.dialog.DialogPendingForVerification
import com.fenlelia.dialog.DialogUpgradeNow
import com.fenlelia.dialog.DialogUploadDocument
import com.fenlelia.dialog.DialogUserContactDetails
import com.fenlelia.dialog.DialogUserUpgradeNow
import com.fenlelia.model.ProfileDTO
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowToast

/** Another user's profile (UserProfileDetailsActivity): its tabs, the actions on it and the contact-details gates. */
@RunWith(RobolectricTestRunner::class)
class ProfileViewTest {
    @get:Rule
    val settle = StandIn.settle()


    private val store get() = StandIn.store

    /**
     * Maps a mobile to its profile id by looking up that user's token with the "Bearer " prefix.
     */
    private fun pid(mobile: String): String = store.profileIdForToken("Bearer " + store.tokenFor(mobile))

    /**
     * Keeps the rows in the store's order; each row must carry a "profileId" string.
     */
    private fun ids(rows: JsonArray): List<String> = rows.map { it.asJsonObject["profileId"].asString }

    /**
     * Both arguments are profile ids; the sender is passed first and the target goes in the body
     * under "toProfileId".
     */
    private fun connect(from: String, to: String) = store.connect(from, JsonObject().apply { addProperty("toProfileId", to) })

    /** Signs [me] in and opens [other]'s profile as a list row does, waiting for it to show. */
    private fun opened(me: String, other: String): ActivityController<UserProfileDetailsActivity> {
        StandIn.signIn(me)
        // The cast picks the Parcelable overload of putExtra. A "position" extra travels with the
        // model as it does from a list, and the deep-link flag is false.
        val intent = Intent(RuntimeEnvironment.getApplication(), UserProfileDetailsActivity::class.java)
                .putExtra("model", ProfileDTO(profileId = other) as Parcelable)
                .putExtra("position", 3).putExtra("is_from_deep_linking", false)
        // The controller is returned rather than just the activity, so a test can recreate the
        // screen.
        val controller = Robolectric.buildActivity(UserProfileDetailsActivity::class.java, intent).setup()
        val name = store.displayName(other)
        // The name matching the store's display name is taken as the sign that the profile has
        // loaded.
        StandIn.waitUntil("the profile of $name") { controller.get().findViewById<TextView>(R.id.textViewUserName).text.toString() == name }
        return controller
    }

    private fun open(me: String, other: String): UserProfileDetailsActivity = opened(me, other).get()

    private fun shown(screen: UserProfileDetailsActivity, id: Int) = screen.findViewById<View>(id).visibility == View.VISIBLE

    /** Taps OK on the are-you-sure dialog just shown. */
    private fun confirm() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.textViewOk).performClick()

    private fun menu(screen: UserProfileDetailsActivity) = screen.findViewById<Toolbar>(R.id.toolbar).menu

    /** The result the screen hands back when it closes. */
    private fun closedWith(screen: UserProfileDetailsActivity): String? {
        // A closing screen must be finishing with result code 1010. The "status" extra then
        // carries "decline", "remove", or an empty string for a missing profile.
        assertTrue(screen.isFinishing)
        assertEquals(1010, shadowOf(screen).resultCode)
        return shadowOf(screen).resultIntent.getStringExtra("status")
    }

    @Test
    fun aProfileShowsItsFourTabsAndTheServerRecordsTheView() {
        val meMobile = StandIn.newUser("Asha", "Female")
        val other = pid(StandIn.newUser("Ravi", "Male"))
        val screen = open(meMobile, other)
        val tabs = screen.findViewById<TabLayout>(R.id.tabLayout)
        // The wait lets all four tabs appear before their titles are read.
        StandIn.waitUntil("the four tabs") { tabs.tabCount == 4 }
        assertEquals(listOf(R.string.hint_about, R.string.hint_astro, R.string.hint_family, R.string.hint_partner).map { screen.getString(it) },
                (0 until 4).map { tabs.getTabAt(it)!!.text.toString() })
        val pager = screen.findViewById<ViewPager>(R.id.viewPager)
        // Each pair's list index is its tab, and it gives a field on that tab's page and the start
        // of its expected text; startsWith allows longer text.
        val shows = listOf(R.id.textViewQualification to "B.E. / B.Tech", R.id.textViewGender to "Male",
                R.id.textViewFatherName to "Father of Ravi", R.id.textViewYouMatch to "You Match")
        shows.forEachIndexed { tab, (id, text) ->
            pager.currentItem = tab
            // A page's view may not exist until the pager moves to it, so the lookup is null-safe
            // inside the wait.
            StandIn.waitUntil("tab $tab showing $text") { pager.findViewById<TextView>(id)?.text?.startsWith(text) == true }
        }
        // Opening a profile records the viewer in the other profile's viewed-by list in the store.
        assertTrue(ids(store.viewedBy(other, 0, 10)).contains(pid(meMobile)))
    }
    @Test
    fun connectThenCancelTheRequest() {
        val me = StandIn.newUser("Bina", "Female")
        val other = pid(StandIn.newUser("Sunil", "Male"))
        val screen = open(me, other)
        assertTrue(shown(screen, R.id.linearLayoutConnect))
        screen.findViewById<View>(R.id.linearLayoutConnect).performClick()
        // After Connect the screen shows a cancel-request action. Cancelling asks first and, once
        // confirmed, brings Connect back.
        StandIn.waitUntil("the request sent") { ids(store.sent(pid(me), 0, 10)).contains(other) }
        assertTrue(shown(screen, R.id.linearLayoutDeleteRequest))
        screen.findViewById<View>(R.id.linearLayoutDeleteRequest).performClick()
        confirm()
        StandIn.waitUntil("the request withdrawn") { !ids(store.sent(pid(me), 0, 10)).contains(other) }
        assertTrue(shown(screen, R.id.linearLayoutConnect))
        assertFalse(shown(screen, R.id.linearLayoutDeleteRequest))
    }

    @Test
    fun acceptARequest() {
        val me = StandIn.newUser("Chitra", "Female")
        val other = pid(StandIn.newUser("Tarun", "Male"))
        connect(other, pid(me))
        val screen = open(me, other)
        // A pending incoming request shows both accept and decline.
        assertTrue(shown(screen, R.id.linearLayoutAcceptRequest) && shown(screen, R.id.linearLayoutDeclineRequest))
        screen.findViewById<View>(R.id.linearLayoutAcceptRequest).performClick()
        StandIn.waitUntil("the connection made") { ids(store.connected(pid(me), 0, 10)).contains(other) }
        assertTrue(shown(screen, R.id.linearLayoutRemoveConnection))
        assertFalse(shown(screen, R.id.linearLayoutAcceptRequest))
    }

    @Test
    fun declineARequest() {
        val me = StandIn.newUser("Deepa", "Female")
        val other = pid(StandIn.newUser("Umesh", "Male"))
        connect(other, pid(me))
        val screen = open(me, other)
        screen.findViewById<View>(R.id.linearLayoutDeclineRequest).performClick()
        confirm()
        // The result is read before waiting on the store, so the screen must close at once on
        // confirmation, with the store update checked afterwards.
        assertEquals("decline", closedWith(screen))
        StandIn.waitUntil("the request declined") { ids(store.rejected(other, 0, 10)).contains(pid(me)) }
        // A declined request leaves her incoming list and shows on the sender's rejected list.
        assertFalse(ids(store.requests(pid(me), 0, 10)).contains(other))
    }

    @Test
    fun removeAConnection() {
        val me = StandIn.newUser("Esha", "Female")
        val other = pid(StandIn.newUser("Vikas", "Male"))
        connect(other, pid(me))
        // The store accepts on her behalf, so the screen opens on an existing connection.
        store.accept(pid(me), other)
        val screen = open(me, other)
        assertTrue(shown(screen, R.id.linearLayoutRemoveConnection))
        screen.findViewById<View>(R.id.linearLayoutRemoveConnection).performClick()
        confirm()
        assertEquals("remove", closedWith(screen))
        StandIn.waitUntil("the connection removed") { !ids(store.connected(pid(me), 0, 10)).contains(other) }
    }

    @Test
    fun shortlistAndUnshortlistFromTheMenu() {
        val me = StandIn.newUser("Gita", "Female")
        val other = pid(StandIn.newUser("Yash", "Male"))
        val screen = open(me, other)
        // The shortlist item must be visible before it is invoked through performIdentifierAction,
        // as a tap would.
        StandIn.waitUntil("the menu") { menu(screen).findItem(R.id.action_shortlist)?.isVisible == true }
        menu(screen).performIdentifierAction(R.id.action_shortlist, 0)
        StandIn.waitUntil("the profile shortlisted") { ids(store.shortlisted(pid(me), 0, 10)).contains(other) }
        StandIn.waitUntil("the shortlist toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(screen.getString(R.string.msg_profile_successfully_shorlisted), ShadowToast.getTextOfLatestToast())
        // After shortlisting, the menu shows the remove item, which asks for confirmation.
        assertTrue(menu(screen).findItem(R.id.action_remove_shortlist).isVisible)
        menu(screen).performIdentifierAction(R.id.action_remove_shortlist, 0)
        confirm()
        StandIn.waitUntil("the profile taken off the shortlist") { !ids(store.shortlisted(pid(me), 0, 10)).contains(other) }
        assertTrue(menu(screen).findItem(R.id.action_shortlist).isVisible)
    }

    @Test
    fun shareSendsTheProfileLink() {
        val other = pid(StandIn.newUser("Zubin", "Male"))
        val screen = open(StandIn.newUser("Hema", "Female"), other)
        menu(screen).performIdentifierAction(R.id.action_share, 0)
        val chooser = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared text ends with the other profile's id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(other))
    }

    @Test
    fun callingWhileUnpaidOffersTheUpgrade() {
        val screen = open(StandIn.newUser("Indu", "Female"), pid(StandIn.newUser("Arjun", "Male")))
        menu(screen).performIdentifierAction(R.id.action_call, 0)
        // StandIn.sheet is given the dialog class expected on screen; an unpaid caller gets the
        // upgrade sheet and no activity starts.
        StandIn.sheet(screen, DialogUpgradeNow::class.java)
        assertEquals(null, shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun aPhotoOpensFullScreenAndBackClosesIt() {
        val screen = open(StandIn.newUser("Jaya", "Female"), pid(StandIn.newUser("Bharat", "Male")))
        // Tapping the header photo expands this bottom sheet to full-screen photos; back collapses
        // it instead of closing the screen.
        val sheet = BottomSheetBehavior.from(screen.findViewById<CoordinatorLayout>(R.id.bottom_sheet_layout_profile))
        StandIn.waitUntil("the header photo") { screen.findViewById<ViewPager>(R.id.viewPagerImages).findViewById<View>(R.id.imageView) != null }
        screen.findViewById<ViewPager>(R.id.viewPagerImages).findViewById<View>(R.id.imageView).performClick()
        StandIn.waitUntil("the full-screen photos") { sheet.state == BottomSheetBehavior.STATE_EXPANDED }
        val full = screen.findViewById<ViewPager>(R.id.viewPagerProfilePhoto)
        // The gallery holds exactly one photo for this profile.
        assertTrue(full.adapter is GalleryImageAdapter && full.adapter!!.count == 1)
        assertTrue(full.findViewById<View>(R.id.imageView) != null)
        screen.onBackPressed()
        StandIn.waitUntil("the photos closed") { sheet.state == BottomSheetBehavior.STATE_COLLAPSED }
        assertFalse(screen.isFinishing)
    }

    /** Signs in a user as [paid] with an ID document in [document], and taps Contact on another profile. */
    private fun tapContact(paid: Boolean, document: String): Pair<ActivityController<UserProfileDetailsActivity>, String> {
        val me = StandIn.newUser("Kavya", "Female")
        val otherMobile = StandIn.newUser("Chetan", "Male")
        // Paid flag and document status are set before the screen opens, so the Contact button
        // acts on them.
        store.setPaid(pid(me), paid)
        store.setDocumentVerified(pid(me), document)
        val controller = opened(me, pid(otherMobile))
        controller.get().findViewById<View>(R.id.linearLayoutContact).performClick()
        return controller to otherMobile
    }

    private fun contact(paid: Boolean, document: String, type: Class<out DialogFragment>): Pair<DialogFragment, String> {
        val (controller, otherMobile) = tapContact(paid, document)
        return StandIn.sheet(controller.get(), type) to otherMobile
    }

    @Test
    fun contactDetailsWhileUnpaidOfferTheUpgrade() {
        // Unpaid users get the upgrade sheet even with a verified document.
        contact(false, "VERIFIED", DialogUserUpgradeNow::class.java)
    }

    @Test
    fun contactDetailsWhilePaidNeedAVerifiedDocument() {
        // Paid users meet three sheets by document status. NONE asks for an upload and PENDING
        // says verification is pending. Only VERIFIED shows the contact details, with the other
        // user's mobile.
        contact(true, "NONE", DialogUploadDocument::class.java)
        contact(true, "PENDING", DialogPendingForVerification::class.java)
        val (details, mobile) = contact(true, "VERIFIED", DialogUserContactDetails::class.java)
        assertEquals(mobile, details.requireView().findViewById<TextView>(R.id.textViewMobileNumber).text.toString())
    }

    @Test
    fun theContactDialogsComeBackAfterARotation() {
        for ((paid, type) in listOf(false to DialogUserUpgradeNow::class.java, true to DialogUserContactDetails::class.java)) {
            val (controller, _) = tapContact(paid, "VERIFIED")
            StandIn.sheet(controller.get(), type)
            // recreate rebuilds the activity as a configuration change does; the same sheet must
            // be present afterwards.
            controller.recreate()
            StandIn.sheet(controller.get(), type)
        }
    }

    @Test
    fun anUnknownIdShowsNotFoundAndOkLeaves() {
        StandIn.signIn(StandIn.newUser("Lata", "Female"))
        // An id the store holds no profile for; unlike opened, no deep-link extra is given.
        val intent = Intent(RuntimeEnvironment.getApplication(), UserProfileDetailsActivity::class.java)
                .putExtra("model", ProfileDTO(profileId = "MJ1") as Parcelable).putExtra("position", 0)
        val screen = Robolectric.buildActivity(UserProfileDetailsActivity::class.java, intent).setup().get()
        StandIn.waitUntil("the not-found dialog") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.buttonOk) != null }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Profile not found", dialog.findViewById<TextView>(R.id.textViewMessage).text.toString())
        dialog.findViewById<View>(R.id.buttonOk).performClick()
        // OK on the not-found dialog closes the screen with an empty status.
        assertEquals("", closedWith(screen))
    }

    @Test
    fun onesOwnProfileOffersNoActions() {
        val me = StandIn.newUser("Mala", "Female")
        val screen = open(me, pid(me))
        // On one's own profile the bottom action bar is hidden and, once the menu exists, neither
        // shortlist item is visible.
        assertFalse(shown(screen, R.id.llBottomAction))
        StandIn.waitUntil("the menu") { menu(screen).findItem(R.id.action_call) != null }
        assertFalse(menu(screen).findItem(R.id.action_shortlist).isVisible || menu(screen).findItem(R.id.action_remove_shortlist).isVisible)
    }
}
