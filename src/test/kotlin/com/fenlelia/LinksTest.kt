/*
 * Tests the ways into the app from outside: tapped links routed through DeepLinkingActivity, push
 * messages handled by MyFirebaseMessagingService, the token upload, the update check at
 * MainActivity start, and the biodata download. follow() and tap() both return the intent of the
 * screen the app went on to, so each test checks a class name and extras. Users are created and
 * signed in through StandIn, and profile ids come from the store's tokens. The forced-update test
 * changes a store setting and restores it in finally, so later tests see the earlier value.
 */
package com.fenlelia

import android.app.AlertDialog
import android.app.DownloadManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.fenlelia.activity.DeepLinkingActivity
import com.fenlelia.activity.LauncherActivity
import com.fenlelia.activity.MainActivity
import com.fenlelia.activity.MatchesSearchActivity
import com.fenlelia.activity.PlanListActivity
import com.fenlelia.activity.ProfileDetailActivity
import com.fenlelia.activity.UpdateProfileActivity
import com.fenlelia.activity.UploadDocumentsActivity
import com.fenlelia.activity.UserProfileDetailsActivity
import com.fenlelia.firebase.MyFirebaseMessagingService
import com.fenlelia.model.EnumDTO
import com.fenlelia.model.GlobalDTO
import com.fenlelia.model.ProfileDTO
import com.fenlelia.model.SearchDTO
import com.fenlelia.util.AppPreferenceStorage
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import okhttp3.OkHttpClient
import okhttp3.Request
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
import org.robolectric.shadows.ShadowAlertDialog

/** Ways into the app from outside: links, push notifications, the update check; and biodata download. */
@RunWith(RobolectricTestRunner::class)
class LinksTest {
    @get:Rule
    val settle = StandIn.settle()


    /**
     * A getter, so each use reads the application of the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The same derivation as ListSteps.pid: the token for the mobile, prefixed with "Bearer ",
     * looked up to a profile id.
     */
    private fun pid(mobile: String): String = StandIn.store.profileIdForToken("Bearer " + StandIn.store.tokenFor(mobile))

    /** Opens [link] as the system does for a tapped link, and returns the screen the app goes on to. */
    private fun follow(link: String): Intent {
        // single() asserts that the package manager resolves the browsable VIEW intent to exactly
        // one activity, DeepLinkingActivity. That activity is then launched with it and the intent
        // it starts is returned.
        val view = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
        assertEquals(DeepLinkingActivity::class.java.name,
                app.packageManager.queryIntentActivities(view, 0).single().activityInfo.name)
        return StandIn.nextScreen(Robolectric.buildActivity(DeepLinkingActivity::class.java, view).setup().get())
    }

    private fun profileIn(intent: Intent) = intent.getParcelableExtra<ProfileDTO>("model")!!.profileId

    /** Opens [other]'s profile as a list row does, waiting for it to show. */
    private fun openProfile(other: String): UserProfileDetailsActivity {
        // The ProfileDTO carries only the profile id. The cast to Parcelable selects the
        // Parcelable overload of putExtra.
        val intent = Intent(app, UserProfileDetailsActivity::class.java)
                .putExtra("model", ProfileDTO(profileId = other) as Parcelable).putExtra("position", 0)
        return shown(Robolectric.buildActivity(UserProfileDetailsActivity::class.java, intent).setup().get(), other)
    }

    private fun shown(screen: UserProfileDetailsActivity, other: String): UserProfileDetailsActivity {
        // Done once the shown user name equals the store's display name for that profile.
        val name = StandIn.store.displayName(other)
        StandIn.waitUntil("the profile of $name") { screen.findViewById<TextView>(R.id.textViewUserName).text.toString() == name }
        return screen
    }

    @Test
    fun aSharedProfileLinkOpensThatProfile() {
        val other = pid(StandIn.newUser("Kabir", "Male"))
        StandIn.signIn(StandIn.newUser("Lina", "Female"))
        val profile = openProfile(other)
        // Sharing starts a chooser, and the wrapped EXTRA_INTENT holds the link as its text.
        // Following that link must lead back to the same profile.
        profile.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_share, 0)
        val shared = shadowOf(profile).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val next = follow(shared.getStringExtra(Intent.EXTRA_TEXT)!!)
        assertEquals(UserProfileDetailsActivity::class.java.name, next.component!!.className)
        shown(Robolectric.buildActivity(UserProfileDetailsActivity::class.java, next).setup().get(), other)
    }

    @Test
    fun eachLinkOpensItsScreen() {
        StandIn.signIn(StandIn.newUser("Mira", "Female"))
        // The coupon in the payment link reaches PlanListActivity as "content", and the other
        // paths reach their screens with their extras. A path with no route falls back to
        // MainActivity.
        val plans = follow("https://matrimony.example/payment?coupon=WELCOME10")
        assertEquals(PlanListActivity::class.java.name, plans.component!!.className)
        assertEquals("WELCOME10", plans.getStringExtra("content"))
        val recent = follow("https://matrimony.example/newjoin")
        assertEquals(MatchesSearchActivity::class.java.name, recent.component!!.className)
        assertEquals(app.getString(R.string.hint_recent_joined), recent.getParcelableExtra<SearchDTO>("model")!!.education)
        val chat = follow("https://matrimony.example/ChatMessage")
        assertEquals(MainActivity::class.java.name, chat.component!!.className)
        assertEquals("fragment_chat_recent", chat.getStringExtra("is_type"))
        val document = follow("https://matrimony.example/document")
        assertEquals(UploadDocumentsActivity::class.java.name, document.component!!.className)
        assertTrue(document.getBooleanExtra("is_from_deep_linking", false))
        assertEquals(MainActivity::class.java.name, follow("https://matrimony.example/anything").component!!.className)
    }

    @Test
    fun aProfileLinkWhileLoggedOutOpensTheLauncher() {
        val other = pid(StandIn.newUser("Nakul", "Male"))
        // Only a language is saved and no one signs in, so a profile link goes to the launcher.
        AppPreferenceStorage.saveUserLanguage("en")
        val next = follow("https://matrimony.example/m/profile?uuid=$other")
        assertEquals(LauncherActivity::class.java.name, next.component!!.className)
    }

    /** A push message as Firebase delivers it: a notification part plus the data "type" and "content". */
    private val messaging by lazy { Robolectric.setupService(MyFirebaseMessagingService::class.java) }

    /**
     * When part is true the message also carries the notification keys with a title and body built
     * from the type. It asserts that exactly one notification was added and returns the one absent
     * from the earlier snapshot.
     */
    private fun push(type: String, content: String? = null, to: MyFirebaseMessagingService = messaging, part: Boolean = true): Notification {
        val message = RemoteMessage.Builder("sender@fcm.googleapis.com")
                .apply { if (part) addData("gcm.n.e", "1").addData("gcm.n.title", "Title of $type").addData("gcm.n.body", "Body of $type") }
                .addData("type", type).apply { if (content != null) addData("content", content) }.build()
        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        val before = manager.allNotifications
        to.onMessageReceived(message)
        assertEquals(before.size + 1, manager.allNotifications.size)
        return manager.allNotifications.first { it !in before }
    }

    /**
     * Reads the intent saved in the notification's content PendingIntent, which is what a tap
     * would start.
     */
    private fun tap(notification: Notification): Intent = shadowOf(notification.contentIntent).savedIntent

    @Test
    fun aPushMessageShowsANotificationThatOpensItsProfile() {
        val visitor = pid(StandIn.newUser("Omkar", "Male"))
        StandIn.signIn(StandIn.newUser("Pooja", "Female"))
        // The title and body come from the notification keys of the message, and the content is
        // the visitor's profile id.
        val notification = push("profileView", visitor)
        assertEquals("Title of profileView", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Body of profileView", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        val next = tap(notification)
        assertEquals(UserProfileDetailsActivity::class.java.name, next.component!!.className)
        shown(Robolectric.buildActivity(UserProfileDetailsActivity::class.java, next).setup().get(), visitor)
    }

    @Test
    fun eachNotificationTypeOpensItsScreen() {
        StandIn.signIn(StandIn.newUser("Rina", "Female"))
        // Maps each type to a screen: ChatMessage opens the chat tab of MainActivity, newUserJoin
        // opens the search list, and paymentInprogress passes its content on. profileIncomplete
        // opens profile editing, and an unknown type opens MainActivity on home.
        val chat = tap(push("ChatMessage"))
        assertEquals(MainActivity::class.java.name, chat.component!!.className)
        assertEquals("fragment_chat_recent", chat.getStringExtra("is_type"))
        assertEquals(MatchesSearchActivity::class.java.name, tap(push("newUserJoin")).component!!.className)
        val plans = tap(push("paymentInprogress", "PAY-1"))
        assertEquals(PlanListActivity::class.java.name, plans.component!!.className)
        assertEquals("PAY-1", plans.getStringExtra("content"))
        assertEquals(UpdateProfileActivity::class.java.name, tap(push("profileIncomplete")).component!!.className)
        val other = tap(push("somethingNew"))
        assertEquals(MainActivity::class.java.name, other.component!!.className)
        assertEquals("fragment_home", other.getStringExtra("is_type"))
    }

    @Test
    fun aDataOnlyPushMessageStillShowsANotificationThatOpensItsScreen() {
        StandIn.signIn(StandIn.newUser("Mohini", "Female"))
        // Without the notification keys the service must still post a notification whose tap opens
        // the chat tab.
        assertEquals("fragment_chat_recent", tap(push("ChatMessage", part = false)).getStringExtra("is_type"))
    }

    @Test
    fun aRestartedServiceNeitherReplacesNorReusesTheEarlierNotification() {
        val first = pid(StandIn.newUser("Omkar", "Male"))
        val second = pid(StandIn.newUser("Raghav", "Male"))
        StandIn.signIn(StandIn.newUser("Pallavi", "Female"))
        // Each push uses a new service instance. push asserts the count grows by one each time,
        // and the two taps must carry different profile ids in order. That catches a second
        // notification that replaced the first or shared its intent extras.
        val one = push("profileView", first, Robolectric.setupService(MyFirebaseMessagingService::class.java))
        val two = push("profileView", second, Robolectric.setupService(MyFirebaseMessagingService::class.java))
        assertEquals(listOf(first, second), listOf(profileIn(tap(one)), profileIn(tap(two))))
    }

    @Test
    fun loggedOutAPushMessageShowsNothing() {
        // Stored as logged out, the service must post no notification at all.
        AppPreferenceStorage.saveUserLoggedIn(false)
        val message = RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("gcm.n.e", "1").addData("gcm.n.title", "Hello").addData("type", "profileView").build()
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onMessageReceived(message)
        assertTrue(shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.isEmpty())
    }

    @Test
    fun aNewTokenIsSentAsDeviceDetailsWhenTheAppOpens() {
        val mobile = StandIn.newUser("Sona", "Female")
        val home = StandIn.signIn(mobile)
        // The token arrives before MainActivity starts. Starting it must send the token, after
        // which the flag turns true and the store lists exactly that one device token.
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onNewToken("token-of-sona")
        Robolectric.buildActivity(MainActivity::class.java, home).setup()
        StandIn.waitUntil("the device details sent") { AppPreferenceStorage.isFCMTokenChange() == true }
        assertEquals(listOf("token-of-sona"), StandIn.store.devicesOf(pid(mobile)).map { it.get("fcmToken").asString })
    }

    @Test
    fun theUpdateCheckRefreshesTheEnumsAndTheGlobalData() {
        val home = StandIn.signIn(StandIn.newUser("Tara", "Female"))
        // lists stored by an older version of the server's data
        AppPreferenceStorage.saveEnumsDetails(Gson().toJson(EnumDTO().stringToJson(AppPreferenceStorage.getEnumsModel()!!).apply { maritalStatus.clear() }))
        AppPreferenceStorage.saveGlobalDataDetails(Gson().toJson(GlobalDTO().stringToJson(AppPreferenceStorage.getGlobalModel()!!).apply { states.clear() }))
        Robolectric.buildActivity(MainActivity::class.java, home).setup()
        StandIn.waitUntil("the global data refreshed") { GlobalDTO().stringToJson(AppPreferenceStorage.getGlobalModel()!!).states.isNotEmpty() }
        val select = app.getString(R.string.hint_select)
        assertEquals(listOf(select, "Never Married", "Divorced", "Widowed", "Awaiting Divorce"),
                EnumDTO().stringToJson(AppPreferenceStorage.getEnumsModel()!!).maritalStatus)
        assertEquals(select, GlobalDTO().stringToJson(AppPreferenceStorage.getGlobalModel()!!).states[0])
        assertTrue(ShadowAlertDialog.getLatestAlertDialog()?.isShowing != true)
    }

    @Test
    fun aForcedUpdateClosesTheAppWhenCancelled() {
        val home = StandIn.signIn(StandIn.newUser("Usha", "Female"))
        // setAppUpdate returns the earlier setting, which finally restores even when an assertion
        // fails.
        val before = StandIn.store.setAppUpdate("1.16", true)
        try {
            val main = Robolectric.buildActivity(MainActivity::class.java, home).setup().get()
            StandIn.waitUntil("the update dialog") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
            val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
            assertEquals(app.getString(R.string.hint_new_update_available), shadowOf(dialog).title.toString())
            // The dialog cannot be dismissed by cancelling, and its negative button must finish
            // MainActivity.
            assertFalse(shadowOf(dialog).isCancelable)
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            StandIn.waitUntil("the app closed") { main.isFinishing }
        } finally {
            StandIn.store.setAppUpdate(before.get("appversion").asString, before.get("forceUpdate").asBoolean)
        }
    }

    @Test
    fun theBiodataDownloadFetchesTheProfilesPdf() {
        val other = pid(StandIn.newUser("Varun", "Male"))
        StandIn.signIn(StandIn.newUser("Wani", "Female"))
        val profile = openProfile(other)
        // The download card exists only once the about tab has loaded, so the test waits for it
        // before clicking.
        StandIn.waitUntil("the about tab") { profile.findViewById<View>(R.id.cardDownloadProfile) != null }
        profile.findViewById<View>(R.id.cardDownloadProfile).performClick()
        val downloads = shadowOf(profile.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        // Takes the most recently enqueued download, read as id requestCount - 1.
        val request = shadowOf(downloads.getRequest((downloads.requestCount - 1).toLong()))
        // The URI is the API base from the fenlelia.api.url system property, then the biodata
        // path, then the profile id.
        assertEquals(System.getProperty("fenlelia.api.url") + "api/profile/biodata/" + other, request.uri.toString())
        // what the download manager would fetch, with the request's own headers
        val fetch = Request.Builder().url(request.uri.toString())
        // Copies the request's own headers so the fetch is sent as the download manager would send
        // it. The reply must be 200 and start with the PDF signature.
        request.requestHeaders.forEach { fetch.addHeader(it.first, it.second) }
        OkHttpClient().newCall(fetch.build()).execute().use {
            assertEquals(200, it.code())
            assertTrue(it.body()!!.string().startsWith("%PDF"))
        }
    }

    @Test
    fun theProfileDetailScreenOpensWithAProfile() {
        val other = pid(StandIn.newUser("Yash", "Male"))
        StandIn.signIn(StandIn.newUser("Zoya", "Female"))
        // Only the profile id is passed. The screen must stay open, keep that id in profileDTO and
        // show the image pager.
        val intent = Intent(app, ProfileDetailActivity::class.java).putExtra("model", ProfileDTO(profileId = other) as Parcelable)
        val screen = Robolectric.buildActivity(ProfileDetailActivity::class.java, intent).setup().get()
        assertFalse(screen.isFinishing)
        assertEquals(other, screen.profileDTO.profileId)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.view_pager_images).visibility)
    }
}
