/*
 * Tests for the main tabs and the home dashboard, driven through Robolectric against data seeded
 * in StandIn.store. ListSteps links users by turning the mobile number that StandIn.newUser
 * returns into a profile id, then records requests, connections, views and shortlists in the
 * store. Each test signs in, builds MainActivity, opens the home tab and waits until the lists
 * have drawn rows. It then clicks rows, chips or buttons and checks either the views or the store.
 * Some steps must run in order: home() waits for best matches and withSections() waits for five
 * sections and then settles, so later assertions see finished lists.
 */
package com.fenlelia

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.fenlelia.activity.CheckoutActivity
import com.fenlelia.activity.MainActivity
import com.fenlelia.activity.MatchesSearchActivity
import com.fenlelia.fragment.AccountFragment
import com.fenlelia.fragment.BTSUPhotosFragment
import com.fenlelia.fragment.HomeFragment
import com.fenlelia.fragment.InboxFragment
import com.fenlelia.fragment.ProfilesFragment
import com.fenlelia.fragment.SearchFragment
import com.fenlelia.model.PlanDTO
import com.fenlelia.model.SearchDTO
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Steps the home and profile-list tests share: users related through the stand-in's store. */
internal object ListSteps {
    /**
     * Derives a profile id from a mobile number: it fetches the token the store issued for that
     * number, adds the "Bearer " prefix and asks the store which profile owns that header.
     */
    fun pid(mobile: String): String =
            StandIn.store.profileIdForToken("Bearer " + StandIn.store.tokenFor(mobile))

    /** [from] sends [to] a connection request. */
    fun connect(from: String, to: String) {
        // The JSON body carries only the receiver's profile id, and the sender is passed as the
        // first argument, so the request goes from [from] to [to].
        StandIn.store.connect(pid(from), JsonObject().apply { addProperty("toProfileId", pid(to)) })
    }

    fun shortlist(owner: String, other: String) {
        // Adds [other] to the shortlist of [owner], built the same way as connect with an
        // otherProfileId body and passing true as the last argument.
        StandIn.store.shortlist(pid(owner), JsonObject().apply { addProperty("otherProfileId", pid(other)) }, true)
    }

    /**
     * Reads profileId from each element, so it throws if an element has no such field.
     */
    fun ids(list: com.google.gson.JsonArray): List<String> = list.map { it.asJsonObject["profileId"].asString }

    /** The texts of each row a list shows. */
    fun rows(list: RecyclerView?): List<String> =
            if (list == null) emptyList() else (0 until list.childCount).map { StandIn.texts(list.getChildAt(it)).joinToString(" ") }

    /** The texts of the first [n] rows of a list, scrolling each into view. */
    fun allRows(list: RecyclerView, n: Int = list.adapter!!.itemCount): List<String> = (0 until minOf(n, list.adapter!!.itemCount)).map {
        // A RecyclerView only binds rows near the viewport, so each position is scrolled to. The
        // main looper is then idled so layout runs before the holder is read, and the !! fails if
        // the row still is not bound.
        list.scrollToPosition(it)
        shadowOf(Looper.getMainLooper()).idle()
        StandIn.texts(list.findViewHolderForAdapterPosition(it)!!.itemView).joinToString(" ")
    }

    /** The row of the profile named [name], scrolled into view. */
    fun row(list: RecyclerView, name: String): View {
        // Matches by prefix, so "Ravi" finds a row whose text starts "Ravi T.". The first matching
        // position wins.
        for (i in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(i)
            shadowOf(Looper.getMainLooper()).idle()
            val view = list.findViewHolderForAdapterPosition(i)?.itemView
            if (view != null && StandIn.texts(view).any { it.startsWith(name) }) return view
        }
        // The message lists only the rows bound at the moment it fails.
        throw AssertionError("no row for $name in " + rows(list))
    }

    /** Lets the responses still on their way arrive. */
    fun settle() {
        // Waits about 800 ms of wall-clock time by polling until the clock passes the deadline,
        // which gives late callbacks time to land before assertions run.
        val end = System.currentTimeMillis() + 800
        StandIn.waitUntil("a quiet moment") { System.currentTimeMillis() > end }
    }

    /**
     * Returns null when nothing sits in frame_container.
     */
    fun shown(main: MainActivity): Fragment? = main.supportFragmentManager.findFragmentById(R.id.frame_container)
}

/** The main tabs and the home dashboard, signed in against the stand-in holding other users. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * The StandIn.settle() rule wraps every test in this class.
     */
    @get:Rule
    val settle = StandIn.settle()


    /**
     * Can return null if the id is not in the current layout, which rows() allows for.
     */
    private fun list(main: MainActivity, id: Int) = main.findViewById<RecyclerView>(id)

    /** Opens the home tab as a user does, from the screen the log-in opened. */
    private fun home(main: MainActivity): MainActivity {
        // Waits until HomeFragment is in the frame and best matches has at least one row drawn,
        // not merely until the fragment is attached.
        main.findViewById<View>(R.id.navigation_home).performClick()
        StandIn.waitUntil("home") { ListSteps.shown(main) is HomeFragment && list(main, R.id.recyclerViewBestMatches).childCount > 0 }
        return main
    }

    /**
     * StandIn.signIn supplies the intent that launches MainActivity, and setup() runs it through
     * create, start and resume.
     */
    private fun signedIn(mobile: String): MainActivity =
            Robolectric.buildActivity(MainActivity::class.java, StandIn.signIn(mobile)).setup().get()

    /** A woman with one request (Ravi), one connection (Kiran), one viewer she shortlisted (Mohan). */
    private fun womanWithSections(): String {
        // Order matters: both men send requests before Kiran's is accepted, which leaves only
        // Ravi's pending. Mohan views Asha and is then shortlisted by her, so he shows in both the
        // viewed and shortlist sections.
        val me = StandIn.newUser("Asha", "Female")
        val asker = StandIn.newUser("Ravi", "Male")
        val friend = StandIn.newUser("Kiran", "Male")
        val viewer = StandIn.newUser("Mohan", "Male")
        ListSteps.connect(asker, me)
        ListSteps.connect(friend, me)
        StandIn.store.accept(ListSteps.pid(me), ListSteps.pid(friend))
        StandIn.store.viewProfile(ListSteps.pid(viewer), ListSteps.pid(me))
        ListSteps.shortlist(me, viewer)
        return me
    }

    private fun withSections(main: MainActivity): MainActivity {
        // Holds until the request, connected, shortlist, viewed and subscription lists each show a
        // row, then settles so the other responses finish too.
        StandIn.waitUntil("the home sections") {
            listOf(R.id.recyclerViewRequest, R.id.recyclerViewConnected, R.id.recyclerViewShortList, R.id.recyclerViewViewedProfile,
                    R.id.recyclerViewSubscription).all { list(main, it).childCount > 0 }
        }
        ListSteps.settle()
        return main
    }

    @Test
    fun eachTabShowsItsScreenAndBackOnHomeExitsOnTheSecondPress() {
        // After sign-in the profiles tab is shown first. The loop clicks each bottom-navigation
        // item and waits for its fragment to be resumed before it checks the selected id.
        val main = signedIn(StandIn.newUser("Lata", "Female"))
        StandIn.waitUntil("the profiles tab") { ListSteps.shown(main) is ProfilesFragment }
        for ((item, type) in listOf(R.id.navigation_search to SearchFragment::class.java, R.id.navigation_chat to InboxFragment::class.java,
                R.id.navigation_accounts to AccountFragment::class.java, R.id.navigation_profiles to ProfilesFragment::class.java)) {
            main.findViewById<View>(item).performClick()
            StandIn.waitUntil(type.simpleName) { type.isInstance(ListSteps.shown(main)) && ListSteps.shown(main)!!.isResumed }
            assertEquals(item, main.navigation!!.selectedItemId)
        }
        // Back from a non-home tab returns to home and does not finish.
        main.onBackPressed()
        StandIn.waitUntil("home after back") { ListSteps.shown(main) is HomeFragment && ListSteps.shown(main)!!.isResumed }
        assertEquals(R.id.navigation_home, main.navigation!!.selectedItemId)
        // The first back on home only shows the press-again toast. Only the next back finishes the
        // activity.
        main.onBackPressed()
        assertEquals(main.getString(R.string.hint_press_again), ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun homeShowsTheSectionsFromTheServer() {
        // Each single() also checks that the section has exactly one row. Names appear as first
        // name plus initial, such as "Mohan T.".
        val main = withSections(home(signedIn(womanWithSections())))
        assertTrue(ListSteps.rows(list(main, R.id.recyclerViewRequest)).single().contains("Ravi T."))
        assertTrue(ListSteps.rows(list(main, R.id.recyclerViewConnected)).single().contains("Kiran T."))
        assertTrue(ListSteps.rows(list(main, R.id.recyclerViewViewedProfile)).single().contains("Mohan T."))
        assertTrue(ListSteps.rows(list(main, R.id.recyclerViewShortList)).single().contains("Mohan T."))
        assertTrue(ListSteps.rows(list(main, R.id.recyclerViewBestMatches))[0].contains("Mohan T."))
        assertTrue(ListSteps.rows(list(main, R.id.recyclerViewRecentJoined))[0].contains("Mohan T."))
        assertTrue(ListSteps.rows(list(main, R.id.recyclerViewSubscription))[0].contains("Silver"))
        // The top ads pager must hold two pages and the incomplete-profile card stays hidden for
        // this complete profile.
        assertEquals(2, main.findViewById<ViewPager>(R.id.viewPagerTopAds).adapter!!.count)
        assertEquals(View.GONE, main.findViewById<View>(R.id.cardViewInCompleteProfile).visibility)
    }

    @Test
    fun acceptingFromHomeConnectsAndMovesTheProfileToConnected() {
        val me = womanWithSections()
        val main = withSections(home(signedIn(me)))
        // After accepting, the store should hold two connections, Kiran and Ravi, and the
        // connected list redraws with Ravi first. With no requests left, the empty-request card
        // shows.
        ListSteps.row(list(main, R.id.recyclerViewRequest), "Ravi").findViewById<View>(R.id.linearLayoutAccept).performClick()
        StandIn.waitUntil("the connection") { StandIn.store.connected(ListSteps.pid(me), 0, 10).size() == 2 }
        StandIn.waitUntil("the connected row") { list(main, R.id.recyclerViewConnected).childCount == 2 }
        assertTrue(ListSteps.rows(list(main, R.id.recyclerViewConnected))[0].contains("Ravi T."))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.cardViewNoRequest).visibility)
    }

    @Test
    fun decliningFromHomeAsksAndThenRejects() {
        val me = womanWithSections()
        val main = withSections(home(signedIn(me)))
        // The store's first request is Ravi's, the only one pending, so its id is read before any
        // click.
        val asker = StandIn.store.requests(ListSteps.pid(me), 0, 10)[0].asJsonObject["profileId"].asString
        ListSteps.row(list(main, R.id.recyclerViewRequest), "Ravi").findViewById<View>(R.id.linearLayoutDecline).performClick()
        // Answering No must leave the request unrejected. The row is then clicked again and Yes is
        // chosen, which rejects it.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.textViewNo).performClick()
        assertFalse(StandIn.store.isRejected(ListSteps.pid(me), asker))
        ListSteps.row(list(main, R.id.recyclerViewRequest), "Ravi").findViewById<View>(R.id.linearLayoutDecline).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.textViewYes).performClick()
        StandIn.waitUntil("the rejection") { StandIn.store.isRejected(ListSteps.pid(me), asker) }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.cardViewNoRequest).visibility)
    }

    @Test
    fun offlineHomeDrawsTheCopyOfTheLastVisit() {
        // The first activity loads every section and is destroyed. With no active network, a
        // second activity built from the same sign-in intent must still draw the same best match,
        // shortlist, plan and two ads.
        val me = womanWithSections()
        val login = StandIn.signIn(me)
        val first = Robolectric.buildActivity(MainActivity::class.java, login).setup()
        withSections(home(first.get()))
        first.pause().stop().destroy()
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network info makes the device look offline to code that checks
        // ConnectivityManager.
        shadowOf(cm).setActiveNetworkInfo(null)
        val main = home(Robolectric.buildActivity(MainActivity::class.java, login).setup().get())
        assertTrue(ListSteps.rows(list(main, R.id.recyclerViewBestMatches))[0].contains("Mohan T."))
        assertTrue(ListSteps.rows(list(main, R.id.recyclerViewShortList)).single().contains("Mohan T."))
        assertTrue(ListSteps.rows(list(main, R.id.recyclerViewSubscription))[0].contains("Silver"))
        assertEquals(2, main.findViewById<ViewPager>(R.id.viewPagerTopAds).adapter!!.count)
    }

    @Test
    fun aPlanCardOpensCheckoutWithANewPayment() {
        val main = withSections(home(signedIn(womanWithSections())))
        // The first plan card is Silver. StandIn.nextScreen returns the intent the screen started,
        // which must target checkout with the plan under "model" and a "model_more" extra.
        list(main, R.id.recyclerViewSubscription).getChildAt(0).performClick()
        val next = StandIn.nextScreen(main)
        assertEquals(CheckoutActivity::class.java.name, next.component!!.className)
        assertEquals("Silver", next.getParcelableExtra<PlanDTO>("model")!!.planName)
        assertTrue(next.hasExtra("model_more"))
    }

    @Test
    fun aCategoryChipOpensItsList() {
        // A fresh user with no relations is enough here. The test only waits for the menu chips,
        // and the chip at index 1 leads to the top-profiles search.
        val main = home(signedIn(StandIn.newUser("Gita", "Female")))
        StandIn.waitUntil("the chips") { list(main, R.id.recyclerViewHomeMenu).childCount > 0 }
        list(main, R.id.recyclerViewHomeMenu).getChildAt(1).performClick()
        val next = StandIn.nextScreen(main)
        assertEquals(MatchesSearchActivity::class.java.name, next.component!!.className)
        assertEquals(main.getString(R.string.hint_top_profiles_cap), next.getParcelableExtra<SearchDTO>("model")!!.education)
        assertEquals("fragment_home", next.getStringExtra("is_type"))
    }

    @Test
    fun viewAllOpensTheRequestsTab() {
        val main = withSections(home(signedIn(womanWithSections())))
        // View-all must switch to the profiles tab with its pager on page index 2 and the requests
        // list filled, and Ravi's request is the first row.
        main.findViewById<View>(R.id.textViewRequestViewAll).performClick()
        StandIn.waitUntil("the requests tab") {
            (ListSteps.shown(main) as? ProfilesFragment)?.view?.findViewById<ViewPager>(R.id.viewpager)?.currentItem == 2 &&
                    ListSteps.rows(main.profilesFragment?.requestsFragment?.view?.findViewById(R.id.recyclerView)).isNotEmpty()
        }
        assertTrue(ListSteps.rows(main.profilesFragment!!.requestsFragment!!.requireView().findViewById(R.id.recyclerView))[0].contains("Ravi T."))
    }

    @Test
    fun anIncompleteProfileIsToldAndCompleteOpensTheMissingStep() {
        val me = StandIn.newUser("Uma", "Female")
        // Takes the path of the first small photo from the profile JSON and deletes it from the
        // store before sign-in, so the home screen sees a profile missing a photo.
        val photo = StandIn.store.profileJson(ListSteps.pid(me)).getAsJsonObject("photos").getAsJsonArray("small")[0].asJsonObject["path"].asString
        StandIn.store.deletePhoto(ListSteps.pid(me), photo)
        val main = home(signedIn(me))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.cardViewInCompleteProfile).visibility)
        assertTrue(StandIn.texts(main.findViewById(R.id.textViewInCompleteProfileMessage)).single()
                .startsWith(main.getString(R.string.hint_in_complete_profile_message)))
        // The complete button should open the BTSUPhotosFragment sheet, which StandIn.sheet is
        // asked to find on main.
        main.findViewById<View>(R.id.buttonCompleteProfile).performClick()
        StandIn.sheet(main, BTSUPhotosFragment::class.java)
    }
}
