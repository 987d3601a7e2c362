/*
 * Exercises the eight tabs of the profiles screen inside MainActivity. Each test creates users
 * with StandIn.newUser and seeds requests, connections, shortlists, views or rejections straight
 * into the store. It then signs one user in and uses tab to select a tab and wait until its list
 * shows rows. Next it taps buttons inside a row found with ListSteps.row and answers any
 * confirmation dialog through confirm. Finally it waits until both the store and the list reflect
 * the change. The tab indexes used here are 0 best matches, 1 recently joined, 2 requests, 3
 * connected, 4 shortlisted, 5 viewed my profile, 6 sent and 7 rejected.
 */
package com.fenlelia

import android.view.View
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.fenlelia.ListSteps.connect
import com.fenlelia.ListSteps.ids
import com.fenlelia.ListSteps.pid
import com.fenlelia.ListSteps.row
import com.fenlelia.ListSteps.rows
import com.fenlelia.activity.MainActivity
import com.fenlelia.activity.UserProfileDetailsActivity
import com.fenlelia.base.BaseFragment
import com.fenlelia.model.ProfileDTO
import com.google.android.material.tabs.TabLayout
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

/** The tabs of the profiles screen: each list from the server and the actions on its rows. */
@RunWith(RobolectricTestRunner::class)
class ProfileListsTest {
    @get:Rule
    val settle = StandIn.settle()


    /**
     * A getter, so each use reads StandIn.store afresh.
     */
    private val store get() = StandIn.store

    /**
     * The value StandIn.signIn returns is used as the intent that starts MainActivity.
     */
    private fun signedIn(mobile: String): MainActivity =
            Robolectric.buildActivity(MainActivity::class.java, StandIn.signIn(mobile)).setup().get()

    /**
     * Returns null while the fragment or its view does not exist yet, so wait conditions can call
     * it repeatedly without throwing.
     */
    private fun list(page: Fragment?): RecyclerView? = page?.view?.findViewById(R.id.recyclerView)

    /** Taps tab [n] of the profiles screen (the log-in opens tab 1) and returns its list once it shows rows. */
    private fun tab(main: MainActivity, n: Int, page: () -> Fragment?): RecyclerView {
        // All eight tabs must exist before getTabAt(n) is used.
        StandIn.waitUntil("the profile tabs") { main.findViewById<TabLayout>(R.id.tabLayout)?.tabCount == 8 }
        if (n != 1) main.findViewById<TabLayout>(R.id.tabLayout).getTabAt(n)!!.view.performClick()
        StandIn.waitUntil("tab $n with rows") {
            // All three must hold together: the pager is on n, the fragment is resumed and its
            // list has rows. A tab whose list stays empty never passes, so every test seeds at
            // least one row before calling tab.
            main.findViewById<ViewPager>(R.id.viewpager).currentItem == n && page()?.isResumed == true && rows(list(page())).isNotEmpty()
        }
        // ListSteps.settle runs once more before returning; the !! holds because the wait above
        // already saw this list non-null.
        ListSteps.settle()
        return list(page())!!
    }

    /**
     * Each dialog has its own answer button, so callers pass its id: textViewYes, textViewOk,
     * textViewCancel or textViewConfirm.
     */
    private fun confirm(button: Int) = ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()

    /**
     * Throws a NullPointerException if the fragment never created its wait dialog; otherwise
     * asserts that the dialog is closed.
     */
    private fun noWaitLeft(page: BaseFragment?) = assertFalse(page!!.mWaitDialog!!.isShowing)

    @Test
    fun bestMatchesConnectAndShortlistFromARow() {
        val me = StandIn.newUser("Neha", "Female")
        val him = StandIn.newUser("Arjun", "Male")
        val main = signedIn(me)
        val list = tab(main, 0) { main.profilesFragment?.matchesFragment }
        assertTrue(rows(list)[0].contains("Arjun T."))
        // The row view is fetched once and kept; the later visibility checks read buttons on this
        // same view.
        val row = row(list, "Arjun")
        row.findViewById<View>(R.id.linearLayoutConnect).performClick()
        StandIn.waitUntil("the request on the server") { ids(store.sent(pid(me), 0, 10)).contains(pid(him)) }
        // After connecting, the same row shows a delete-request action.
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.linearLayoutDeleteRequest).visibility)
        row.findViewById<View>(R.id.linearLayoutShortList).performClick()
        StandIn.waitUntil("the shortlist on the server") { ids(store.shortlisted(pid(me), 0, 10)).contains(pid(him)) }
        StandIn.waitUntil("the toast") { ShadowToast.getTextOfLatestToast() == main.getString(R.string.msg_profile_successfully_shorlisted) }
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.linearLayoutRemoveShortList).visibility)
    }

    @Test
    fun recentlyJoinedPagesOnAndRefreshes() {
        val me = StandIn.newUser("Pooja", "Female")
        StandIn.newUser("Kabir", "Male")
        // Worked: Kabir joins before these ten, so with pages of ten the newest, Jatin, heads page
        // one and Kabir is the eleventh row, reachable only after a second page loads.
        listOf("Aman", "Bala", "Chetan", "Dinesh", "Eshan", "Farhan", "Ganesh", "Hari", "Imran", "Jatin").forEach { StandIn.newUser(it, "Male") }
        val main = signedIn(me)
        val page = { main.profilesFragment?.recentJoinedFragment }
        val list = tab(main, 1, page)
        assertTrue(rows(list)[0].contains("Jatin T."))
        // Scrolling to the last loaded row is what the test relies on to load the second page,
        // shown by the count passing ten.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        StandIn.waitUntil("the second page") { list.adapter!!.itemCount > 10 }
        // Position 10 is the eleventh row; scrolling there lays it out so rows() can read its
        // text.
        list.scrollToPosition(10)
        StandIn.waitUntil("the eleventh row") { rows(list).any { it.contains("Kabir T.") } }

        // Latif is created after the list loaded, so he shows only if the refresh reloads from the
        // store.
        StandIn.newUser("Latif", "Male")
        val swipe = page()!!.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // SwipeRefreshLayout offers no public way to fire its listener, so the private mListener
        // field is read by reflection and called as a swipe would, after isRefreshing is set true.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        swipe.isRefreshing = true
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The wait also needs the spinner to stop, so the refresh must both reload the list and
        // end.
        StandIn.waitUntil("the refreshed list") { rows(list).firstOrNull()?.contains("Latif T.") == true && !swipe.isRefreshing }
    }

    @Test
    fun requestsAcceptAndDecline() {
        val me = StandIn.newUser("Rekha", "Female")
        val omkar = StandIn.newUser("Omkar", "Male")
        val pavan = StandIn.newUser("Pavan", "Male")
        // Both men send requests to the signed-in user, giving the requests tab two rows.
        connect(omkar, me)
        connect(pavan, me)
        val main = signedIn(me)
        val list = tab(main, 2) { main.profilesFragment?.requestsFragment }
        row(list, "Pavan").findViewById<View>(R.id.linearLayoutAcceptRequest).performClick()
        // The connected list must hold exactly Pavan, so accepting one row touches no other
        // request.
        StandIn.waitUntil("the connection") { ids(store.connected(pid(me), 0, 10)) == listOf(pid(pavan)) }
        StandIn.waitUntil("one row left") { rows(list).size == 1 }
        row(list, "Omkar").findViewById<View>(R.id.linearLayoutDeclineRequest).performClick()
        confirm(R.id.textViewYes)
        StandIn.waitUntil("the rejection") { store.isRejected(pid(me), pid(omkar)) }
        StandIn.waitUntil("the empty list") { rows(list).isEmpty() }
        // The not-found layout shows once the last row is gone.
        assertEquals(View.VISIBLE, main.profilesFragment!!.requestsFragment!!.requireView().findViewById<View>(R.id.relativeLayoutNotFound).visibility)
    }

    @Test
    fun aRequestAcceptedFromTheListJoinsTheConnectedTab() {
        val me = StandIn.newUser("Ritu", "Female")
        val pavan = StandIn.newUser("Pavan", "Male")
        connect(pavan, me)
        val main = signedIn(me)
        val list = tab(main, 2) { main.profilesFragment?.requestsFragment }
        val connected = list(main.profilesFragment!!.connectedFragment)!!
        assertEquals(0, connected.adapter!!.itemCount)
        row(list, "Pavan").findViewById<View>(R.id.linearLayoutAcceptRequest).performClick()
        // Checked with no wait: the connected tab's adapter must gain the row during the click
        // itself.
        assertEquals(1, connected.adapter!!.itemCount)
    }

    @Test
    fun connectedRemoveAsksThenEndsTheConnection() {
        val me = StandIn.newUser("Sita", "Female")
        val qadir = StandIn.newUser("Qadir", "Male")
        connect(qadir, me)
        // Accepting in the store, with the accepting profile first, turns Qadir's request into a
        // connection before sign-in.
        store.accept(pid(me), pid(qadir))
        val main = signedIn(me)
        val list = tab(main, 3) { main.profilesFragment?.connectedFragment }
        row(list, "Qadir").findViewById<View>(R.id.linearLayoutRemoveConnection).performClick()
        // Cancelling the dialog must leave the connection untouched in the store.
        confirm(R.id.textViewCancel)
        assertEquals(1, store.connected(pid(me), 0, 10).size())
        row(list, "Qadir").findViewById<View>(R.id.linearLayoutRemoveConnection).performClick()
        confirm(R.id.textViewOk)
        // Ending the connection both removes it and records a rejection between the two profiles.
        StandIn.waitUntil("the connection ended") { store.connected(pid(me), 0, 10).size() == 0 && store.isRejected(pid(me), pid(qadir)) }
        StandIn.waitUntil("the row gone") { rows(list).isEmpty() }
    }

    @Test
    fun shortlistedRemoveAsksThenDropsTheProfile() {
        val me = StandIn.newUser("Tara", "Female")
        val rohan = StandIn.newUser("Rohan", "Male")
        ListSteps.shortlist(me, rohan)
        val main = signedIn(me)
        val list = tab(main, 4) { main.profilesFragment?.shortlistedFragment }
        // On this tab the row hides the shortlist action and shows only the remove action.
        assertEquals(View.GONE, row(list, "Rohan").findViewById<View>(R.id.linearLayoutShortList).visibility)
        assertEquals(View.VISIBLE, row(list, "Rohan").findViewById<View>(R.id.linearLayoutRemoveShortList).visibility)
        row(list, "Rohan").findViewById<View>(R.id.linearLayoutRemoveShortList).performClick()
        confirm(R.id.textViewConfirm)
        StandIn.waitUntil("the shortlist emptied") { store.shortlisted(pid(me), 0, 10).size() == 0 }
        StandIn.waitUntil("the row gone") { rows(list).isEmpty() }
    }

    @Test
    fun viewedMyProfileListsTheViewerWhoCanBeShortlisted() {
        val me = StandIn.newUser("Usha", "Female")
        val sameer = StandIn.newUser("Sameer", "Male")
        // Sameer is recorded as having viewed the signed-in user, which puts him on tab 5.
        store.viewProfile(pid(sameer), pid(me))
        val main = signedIn(me)
        val list = tab(main, 5) { main.profilesFragment?.profileViewedByFragment }
        row(list, "Sameer").findViewById<View>(R.id.linearLayoutShortList).performClick()
        StandIn.waitUntil("the shortlist on the server") { ids(store.shortlisted(pid(me), 0, 10)) == listOf(pid(sameer)) }
        ListSteps.settle()
        // The shortlist call must not leave this fragment's wait dialog showing.
        noWaitLeft(main.profilesFragment?.profileViewedByFragment)
    }

    @Test
    fun sentRequestsShortlistAndCancel() {
        val me = StandIn.newUser("Vidya", "Female")
        val tarun = StandIn.newUser("Tarun", "Male")
        connect(me, tarun)
        val main = signedIn(me)
        val list = tab(main, 6) { main.profilesFragment?.sentFragment }
        // The filter icon shows on the sent tab, and its popup lists top profiles first.
        assertTrue(main.imageViewFilter!!.isShown)
        main.imageViewFilter!!.performClick()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(popup.isShowing)
        assertEquals(main.getString(R.string.action_top_profiles), (popup.contentView as ListView).adapter.getItem(0).toString())
        row(list, "Tarun").findViewById<View>(R.id.linearLayoutShortList).performClick()
        StandIn.waitUntil("the shortlist on the server") { ids(store.shortlisted(pid(me), 0, 10)) == listOf(pid(tarun)) }
        ListSteps.settle()
        noWaitLeft(main.profilesFragment?.sentFragment)
        row(list, "Tarun").findViewById<View>(R.id.linearLayoutDeleteRequest).performClick()
        confirm(R.id.textViewYes)
        StandIn.waitUntil("the request withdrawn") { store.sent(pid(me), 0, 10).size() == 0 }
        StandIn.waitUntil("the row gone") { rows(list).isEmpty() }
    }

    @Test
    fun rejectedListsWhoDeclinedMyRequest() {
        val me = StandIn.newUser("Wafa", "Female")
        val umesh = StandIn.newUser("Umesh", "Male")
        val ignored = StandIn.newUser("Varun", "Male")
        // Umesh rejects her request, so he belongs on her rejected list; Varun's request, which
        // she rejected herself, must not appear, leaving exactly one row.
        connect(me, umesh)
        store.reject(pid(umesh), pid(me))
        connect(ignored, me)
        store.reject(pid(me), pid(ignored))
        val main = signedIn(me)
        val list = tab(main, 7) { main.profilesFragment?.rejectedFragment }
        assertEquals(1, rows(list).size)
        assertTrue(rows(list)[0].contains("Umesh T."))
        row(list, "Umesh").findViewById<View>(R.id.rlImageView).performClick()
        // The row opens the details screen for a result, with the tapped profile as its "model"
        // extra.
        val opened = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(UserProfileDetailsActivity::class.java.name, opened.component!!.className)
        assertEquals(pid(umesh), opened.getParcelableExtra<ProfileDTO>("model")!!.profileId)
    }

    @Test
    fun aRequestDeclinedOnTheProfileScreenLeavesBestMatches() {
        val me = StandIn.newUser("Yamini", "Female")
        val wasim = StandIn.newUser("Wasim", "Male")
        StandIn.newUser("Yash", "Male")
        connect(wasim, me)
        val main = signedIn(me)
        val list = tab(main, 0) { main.profilesFragment?.matchesFragment }
        row(list, "Wasim").findViewById<View>(R.id.rlImageView).performClick()
        val opened = shadowOf(main).nextStartedActivityForResult
        assertEquals(UserProfileDetailsActivity::class.java.name, opened.intent.component!!.className)
        // The details screen is built from the very intent the list started, so it carries that
        // row's "position" extra.
        val details = Robolectric.buildActivity(UserProfileDetailsActivity::class.java, opened.intent).setup().get()
        StandIn.waitUntil("the decline button") { details.findViewById<View>(R.id.linearLayoutDeclineRequest).visibility == View.VISIBLE }
        details.findViewById<View>(R.id.linearLayoutDeclineRequest).performClick()
        confirm(R.id.textViewOk)
        StandIn.waitUntil("the profile screen closing") { details.isFinishing }
        // the list must tell its RecyclerView which row left (the one the profile screen came from)
        val removedAt = mutableListOf<Int>()
        // The observer is registered only after the details screen has finished, so it records
        // only the removal caused by delivering the result.
        list.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                removedAt += positionStart
            }
        })
        // Hands the details screen's result code and intent back to MainActivity as if that screen
        // had returned.
        shadowOf(main).receiveResult(opened.intent, shadowOf(details).resultCode, shadowOf(details).resultIntent)
        // Exactly one removal is expected, starting at the position the row passed to the details
        // screen.
        assertEquals(listOf(opened.intent.getIntExtra("position", -1)), removedAt)
        StandIn.waitUntil("the rejection") { store.isRejected(pid(me), pid(wasim)) }
        ListSteps.settle()
        // The rows read after the decline must begin with Yash and hold no Wasim.
        val shown = ListSteps.allRows(list, 3)
        assertTrue(shown[0].contains("Yash T."))
        assertFalse(shown.any { it.contains("Wasim T.") })
    }
}
