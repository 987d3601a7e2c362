package com.fenlelia

import android.app.Activity
import android.content.Intent
import android.content.pm.Signature
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.fenlelia.activity.LauncherActivity
import com.fenlelia.stub.Store
import com.fenlelia.stub.StubServer
import org.junit.rules.ExternalResource
import org.junit.rules.TestRule
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URI
import java.time.Duration

/** The stand-in server the tests run against, and the steps the tests share. */
object StandIn {
    val server: StubServer by lazy { StubServer.start(URI(System.getProperty("fenlelia.api.url")).port) }
    val store: Store get() = server.store()

    private var lastMobile = 7000000000L + System.currentTimeMillis() % 1000000L * 1000L

    /** A mobile number no user has yet. */
    fun newMobile(): String = (++lastMobile).toString()

    /** A user with a complete profile, made on the server directly. */
    fun newUser(first: String, gender: String, password: String = "secret12"): String {
        val mobile = newMobile()
        store.registerUser(first, "Tester", mobile, "$first.$mobile@mail.example".toLowerCase(), password, gender)
        return mobile
    }

    /** Runs the main looper, its clock moving with real time, until [done] holds. */
    fun waitUntil(what: String, timeoutMs: Long = 15_000, done: () -> Boolean) {
        server
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /**
     * A rule that, after each test, gives the app's own background threads half a second to post their last UI work and
     * runs it while that test's application is still alive, so none of it runs in the next test.
     */
    fun settle(): TestRule = object : ExternalResource() {
        override fun after() {
            val end = System.currentTimeMillis() + 500
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                Thread.sleep(20)
            }
        }
    }

    /** Waits for [activity] to start another screen, and returns its intent. */
    fun nextScreen(activity: Activity, timeoutMs: Long = 15_000): Intent {
        var next: Intent? = null
        waitUntil("a screen started by ${activity.javaClass.simpleName}", timeoutMs) {
            next = shadowOf(activity).nextStartedActivity
            next != null
        }
        return next!!
    }

    /** The texts of every TextView under [root]. */
    fun texts(root: View): List<String> = when (root) {
        is TextView -> listOf(root.text.toString())
        is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }

    /** The text of the banner SneakerUtils shows on [activity], if any. */
    fun banner(activity: Activity): String? =
            activity.window.decorView.findViewWithTag<TextView>("sneaker")?.text?.toString()

    /** The view of the dialog fragment [fragment] shows (sheets and dialogs live in their own window). */
    fun sheet(activity: AppCompatActivity, type: Class<out DialogFragment>): DialogFragment {
        var found: DialogFragment? = null
        waitUntil("${type.simpleName} shown") {
            found = activity.supportFragmentManager.fragments.firstOrNull { type.isInstance(it) } as DialogFragment?
            found?.view != null
        }
        return found!!
    }

    /**
     * Gives the package the signing certificate an installed app has (Robolectric's has none), from which the
     * log-in and register sheets derive the SMS Retriever app hash.
     */
    fun signed() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
                arrayOf(Signature(ByteArray(64) { it.toByte() }))
    }

    /** Logs [mobile] in through the launcher's log-in sheet, as a user does; returns the screen it opens. */
    fun signIn(mobile: String, password: String = "secret12"): Intent {
        signed()
        // the language was chosen on the first run, before the intro
        com.fenlelia.util.AppPreferenceStorage.saveUserLanguage("en")
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        launcher.findViewById<View>(R.id.buttonLogin).performClick()
        val view = sheet(launcher, com.fenlelia.fragment.BTLoginFragment::class.java).requireView()
        view.findViewById<TextView>(R.id.editTextMobileNoLogin).text = mobile
        view.findViewById<TextView>(R.id.editTextPasswordLogin).text = password
        view.findViewById<View>(R.id.buttonLoginMain).performClick()
        return nextScreen(launcher)
    }
}
