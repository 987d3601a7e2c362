package com.fenlelia

import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.fenlelia.activity.UpdateProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Editing one's own profile: the eight tabs, partner preferences, family details and uploads. */
@RunWith(RobolectricTestRunner::class)
class UpdateProfileTest {

    private fun me(mobile: String) = StandIn.store.profileIdForToken("Bearer " + StandIn.store.tokenFor(mobile))

    private fun openUpdateProfile(): UpdateProfileActivity {
        val screen = Robolectric.buildActivity(UpdateProfileActivity::class.java).setup().get()
        StandIn.waitUntil("the profile tabs") { screen.findViewById<View>(R.id.parentView).visibility == View.VISIBLE }
        return screen
    }

    @Test
    fun theGeneralTabSavesToTheServer() {
        val mobile = StandIn.newUser("Lata", "Female")
        StandIn.signIn(mobile)
        val screen = openUpdateProfile()
        StandIn.waitUntil("the general tab filled") {
            screen.findViewById<TextView>(R.id.editTextFirstNameGen)?.text?.toString() == "Lata"
        }
        screen.findViewById<TextView>(R.id.editTextHobbiesGen).text = "Painting"
        screen.findViewById<View>(R.id.buttonUpdateGeneral).performClick()
        StandIn.waitUntil("the success banner") { StandIn.banner(screen) == screen.getString(R.string.hint_profile_successfully_update) }
        assertEquals("Painting", StandIn.store.myProfile(me(mobile)).getAsJsonObject("basic").get("hobbies").asString)
    }
}
