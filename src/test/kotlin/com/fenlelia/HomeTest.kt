package com.fenlelia

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fenlelia.activity.MainActivity
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The main tabs and the home dashboard, signed in against the stand-in holding other users. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {

    private fun pid(mobile: String): String =
            StandIn.store.profileIdForToken("Bearer " + StandIn.store.tokenFor(mobile))

    private fun connect(from: String, to: String) =
            StandIn.store.connect(from, JsonObject().apply { addProperty("toProfileId", to) })

    private fun rows(list: RecyclerView): List<String> =
            (0 until list.childCount).map { StandIn.texts(list.getChildAt(it)).joinToString(" ") }

    /** Signs [mobile] in and opens the home tab as a user does, from the screen the log-in opens. */
    private fun home(mobile: String): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java, StandIn.signIn(mobile)).setup().get()
        main.findViewById<View>(R.id.navigation_home).performClick()
        return main
    }

    @Test
    fun homeShowsTheSectionsFromTheServer() {
        val me = StandIn.newUser("Asha", "Female")
        val asker = StandIn.newUser("Ravi", "Male")
        val friend = StandIn.newUser("Kiran", "Male")
        val viewer = StandIn.newUser("Mohan", "Male")
        connect(pid(asker), pid(me))
        connect(pid(friend), pid(me))
        StandIn.store.accept(pid(me), pid(friend))
        StandIn.store.viewProfile(pid(viewer), pid(me))
        StandIn.store.shortlist(pid(me), JsonObject().apply { addProperty("otherProfileId", pid(viewer)) }, true)
        val main = home(me)
        StandIn.waitUntil("the home sections") { (main.findViewById<RecyclerView>(R.id.recyclerViewRequest)?.childCount ?: 0) > 0 && main.findViewById<RecyclerView>(R.id.recyclerViewConnected).childCount > 0 }
        val requests = main.findViewById<RecyclerView>(R.id.recyclerViewRequest)
        for (id in listOf(R.id.recyclerViewRecentJoined, R.id.recyclerViewBestMatches, R.id.recyclerViewViewedProfile,
                        R.id.recyclerViewSubscription, R.id.recyclerViewRequest, R.id.recyclerViewShortList, R.id.recyclerViewConnected))
            println(main.resources.getResourceEntryName(id) + " -> " + rows(main.findViewById(id)))
        assertTrue(rows(requests)[0].contains("Ravi"))
    }
}
