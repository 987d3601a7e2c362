/*
 * Checks which activity SplashActivity starts for each stored state: no language, logged out,
 * logged in, a half-finished sign-up, no network, and a notification intent. Each test first
 * arranges state, through AppPreferenceStorage or through StandIn's server and its real log-in
 * flow. Then start builds the splash and reads the class name of the first activity it launches.
 */
package com.fenlelia

import android.content.Context
import android.net.ConnectivityManager
import com.fenlelia.activity.LanguageActivity
import com.fenlelia.activity.LauncherActivity
import com.fenlelia.activity.MainActivity
import com.fenlelia.activity.SignUpGeneralActivity
import com.fenlelia.activity.SplashActivity
import com.fenlelia.activity.UserProfileDetailsActivity
import com.fenlelia.util.AppPreferenceStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.robolectric.shadows.ShadowToast
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.content.Intent

/** The start: SplashActivity in the real application routes to the screen each state calls for. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * JUnit only sees a rule through a public member, so the annotation targets the property's
     * getter.
     */
    @get:Rule
    val settle = StandIn.settle()


    /**
     * The intent is handed to Robolectric as given, null included, so a test can add extras. The
     * println puts the route in the output of a failing run.
     */
    private fun start(intent: Intent? = null): String {
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        // Waits up to StandIn's default 15 seconds; the test fails if nothing is started in that
        // time.
        val reached = StandIn.nextScreen(splash).component!!.className
        println("SplashActivity -> $reached")
        return reached
    }

    @Test
    fun withoutALanguageTheLanguageChoiceOpens() {
        // No language is saved in this test, so the splash is expected to ask for one first.
        assertEquals(LanguageActivity::class.java.name, start())
    }

    @Test
    fun loggedOutTheIntroOpens() {
        // Both preferences are set, so only the logged-out state decides the route.
        AppPreferenceStorage.saveUserLanguage("en")
        AppPreferenceStorage.saveUserLoggedIn(false)
        assertEquals(LauncherActivity::class.java.name, start())
    }

    @Test
    fun loggedInTheAccountIsRefreshedAndHomeOpens() {
        // signIn goes through the launcher's log-in sheet, leaving the same stored state a real
        // log-in would.
        StandIn.signIn(StandIn.newUser("Asha", "Female"))
        assertEquals(MainActivity::class.java.name, start())
    }

    @Test
    fun anUnfinishedSignUpOpensItsFirstStep() {
        val mobile = StandIn.newMobile()
        // Registers with no gender, unlike newUser, and then verifies the last OTP. The account
        // exists but the sign-up is unfinished, and both the log-in and a later splash must open
        // its first step.
        StandIn.store.register(com.google.gson.JsonParser().parse(
                """{"firstName":"Ravi","lastName":"Tester","mobile":"$mobile","email":"ravi.$mobile@mail.example","password":"secret12"}""").asJsonObject)
        StandIn.store.verifyOtp(mobile, StandIn.store.lastOtp(mobile))
        assertEquals(SignUpGeneralActivity::class.java.name, StandIn.signIn(mobile).component!!.className)
        assertEquals(SignUpGeneralActivity::class.java.name, start())
    }

    @Test
    fun offlineTheStoredUserWaitsForTheNetwork() {
        StandIn.signIn(StandIn.newUser("Meera", "Female"))
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes the device look offline. The toast is polled for because it
        // appears only after the looper runs.
        shadowOf(cm).setActiveNetworkInfo(null)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        StandIn.waitUntil("the network error") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(splash.getString(R.string.hint_network_error), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun aNotificationOpensTheScreenForItsType() {
        // The second user's profile id is looked up through the bearer token, then sent as the
        // notification content to the user signed in next.
        val other = StandIn.store.profileIdForToken("Bearer " + StandIn.store.tokenFor(StandIn.newUser("Kiran", "Male")))
        StandIn.signIn(StandIn.newUser("Nisha", "Female"))
        val intent = Intent(RuntimeEnvironment.getApplication(), SplashActivity::class.java)
                .putExtra("type", "profileView").putExtra("content", other)
        assertEquals(UserProfileDetailsActivity::class.java.name, start(intent))
    }
}
