/*
 * Tests chat end to end. The signed-in user drives the app's screens, while a Peer on the other
 * side uses the app's own STOMP client and a plain OkHttp call against the same chat server.
 * Helpers connect two accounts (one sends a request, the other accepts), mark them paid, bring the
 * peer online, fetch their chat uuid and have the peer send messages. The app side is then reached
 * through MainActivity's inbox tabs or a ChatActivity built from an intent.
 * MainActivity.mStompClient is static and shared across screens, so the @After hook disconnects
 * and clears it along with every peer; checks poll because messages arrive on other threads.
 */
package com.fenlelia

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenlelia.activity.ChatActivity
import com.fenlelia.activity.MainActivity
import com.fenlelia.activity.UserProfileDetailsActivity
import com.fenlelia.dialog.DialogUpgradeNow
import com.fenlelia.fragment.InboxFragment
import com.fenlelia.model.ChatProfileDTO
import com.fenlelia.model.ProfileDTO
import com.fenlelia.stomp.Stomp
import com.fenlelia.stomp.StompClient
import com.fenlelia.stomp.dto.StompHeader
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.After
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
import java.util.concurrent.CopyOnWriteArrayList

/** Chat: opening a conversation, its history and live messages, the recent and online lists, and chat notifications. */
@RunWith(RobolectricTestRunner::class)
class ChatTest {
    @get:Rule
    val settle = StandIn.settle()


    /** The other side of a chat: a user on the chat server through the app's own STOMP client. */
    private class Peer(val mobile: String, val profileId: String, val client: StompClient) {
        /** What came on its notification topic, and on the chats it opened. */
        val received = CopyOnWriteArrayList<String>()
        val seen = CopyOnWriteArrayList<String>()
    }

    /**
     * Every Peer created in the current test, kept so disconnect() can close them all.
     */
    private val peers = ArrayList<Peer>()

    @After
    fun disconnect() {
        // The static client outlives the activity; it is closed and nulled here because inbox()
        // waits for a connected one and must see a new one each test.
        MainActivity.mStompClient?.disconnect()
        MainActivity.mStompClient = null
        peers.forEach { it.client.disconnect() }
    }

    /**
     * Maps a mobile to its profile id through the token the store issued for it.
     */
    private fun pid(mobile: String): String =
            StandIn.store.profileIdForToken("Bearer " + StandIn.store.tokenFor(mobile))

    /**
     * a sends the connection request and b accepts it, so the two end up connected.
     */
    private fun connected(a: String, b: String) {
        StandIn.store.connect(pid(a), JsonObject().apply { addProperty("toProfileId", pid(b)) })
        StandIn.store.accept(pid(b), pid(a))
    }

    /** [mobile] online on the chat server, subscribed to its notifications. */
    private fun online(mobile: String): Peer {
        // Read only for what reading it does, since its value is unused; the chat URL then comes
        // from a system property.
        StandIn.server
        val client = Stomp.over(Stomp.ConnectionProvider.OKHTTP, System.getProperty("fenlelia.chat.url"))
        val peer = Peer(mobile, pid(mobile), client)
        peers.add(peer)
        // The notification topic is set up before connect().
        client.topic("/topic/user.notification." + peer.profileId).subscribe { peer.received.add(it.payload) }
        // Heartbeats of one second in each direction.
        client.withClientHeartbeat(1000).withServerHeartbeat(1000)
        client.connect(listOf(StompHeader("Authorization", "Bearer " + StandIn.store.tokenFor(mobile)),
                StompHeader("X-Profile-Id", peer.profileId)))
        StandIn.waitUntil("${peer.profileId} on the chat server") { client.isConnected }
        return peer
    }

    /** The uuid of the chat between [peer] and [other], as the server gives it to [peer]. */
    private fun channel(peer: Peer, other: String): String {
        // fromUser is the peer and toUser the other side; the PUT answers with the uuid naming
        // their chat.
        val body = """{"fromUser":"${peer.profileId}","toUser":"${pid(other)}"}"""
        val request = Request.Builder().url(System.getProperty("fenlelia.api.url") + "api/private-chat/channel")
                .header("Authorization", "Bearer " + StandIn.store.tokenFor(peer.mobile))
                .put(RequestBody.create(MediaType.parse("application/json"), body)).build()
        // use closes the response once the body is read; a missing body throws instead of yielding
        // a uuid.
        val uuid = OkHttpClient().newCall(request).execute().use {
            JsonParser.parseString(it.body()!!.string()).asJsonObject.get("uuid").asString
        }
        // Through this subscription, seen records every message on the chat topic, including the
        // ones the app sends.
        peer.client.topic("/topic/private.chat.$uuid").subscribe { peer.seen.add(it.payload) }
        return uuid
    }

    /** [peer] sends [texts] in the chat [uuid] (the server lets paid members alone send), and sees them delivered. */
    private fun say(peer: Peer, uuid: String, vararg texts: String) {
        // Each send is awaited, then seen must grow by exactly texts.size; for example, 2 texts
        // with 3 already seen waits for 5.
        val before = peer.seen.size
        for (text in texts) {
            peer.client.send("/app/private.chat.$uuid", """{"uuid":"$uuid","message":"$text"}""").blockingAwait()
        }
        StandIn.waitUntil("${texts.size} messages delivered") { peer.seen.size == before + texts.size }
    }

    /** Lets the app run for [ms] with nothing awaited. */
    private fun settle(ms: Long = 500) {
        // A wall-clock deadline polled through waitUntil rather than sleeping the thread.
        val end = System.currentTimeMillis() + ms
        StandIn.waitUntil("$ms ms") { System.currentTimeMillis() >= end }
    }

    /** The text of the message the chat screen shows at [position] (0 = the bottom, newest). */
    private fun message(list: RecyclerView, position: Int): String {
        // Builds and binds a fresh holder for the position instead of reading a laid-out child, so
        // rows scrolled out of view can still be read; the message is the row's first text.
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
        adapter.bindViewHolder(holder, position)
        return StandIn.texts(holder.itemView)[0]
    }

    /**
     * One string per laid-out row, with its texts joined by spaces, such as a name followed by the
     * last message.
     */
    private fun rows(list: RecyclerView): List<String> =
            (0 until list.childCount).map { StandIn.texts(list.getChildAt(it)).joinToString(" ") }

    /** Signs [mobile] in and opens the inbox tab; its chat server connection is then up. */
    private fun inbox(mobile: String): MainActivity {
        // The chat tab is opened only after the static client reports connected.
        val main = Robolectric.buildActivity(MainActivity::class.java, StandIn.signIn(mobile)).setup().get()
        StandIn.waitUntil("the chat connection") { MainActivity.mStompClient?.isConnected == true }
        main.findViewById<View>(R.id.navigation_chat).performClick()
        return main
    }

    /**
     * Index 0 is the recent tab and any other index the online tab; polled because the
     * InboxFragment and its tab views appear later.
     */
    private fun chatTab(main: MainActivity, index: Int): RecyclerView {
        var list: RecyclerView? = null
        StandIn.waitUntil("chat tab $index") {
            val inbox = main.supportFragmentManager.fragments.firstOrNull { it is InboxFragment } as InboxFragment?
            val tab = if (index == 0) inbox?.chatRecentFragment else inbox?.chatActiveFragment
            list = tab?.view?.findViewById(R.id.recyclerView)
            list != null
        }
        return list!!
    }

    private fun open(intent: Intent): ChatActivity = Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()

    /** [me] and [other], both paid and connected, with [other] online and [me]'s chat with them open. */
    private fun paidChat(me: String, other: String, name: String): Triple<ChatActivity, Peer, String> {
        // other sends the request and me accepts it.
        connected(other, me)
        StandIn.store.setPaid(pid(me), true)
        StandIn.store.setPaid(pid(other), true)
        val peer = online(other)
        val uuid = channel(peer, me)
        inbox(me)
        // The chat screen takes the uuid and the other side's profile from these extras.
        val chat = open(Intent().putExtra("uuid", uuid).putExtra("model", ChatProfileDTO(displayName = name, profileId = peer.profileId)))
        return Triple(chat, peer, uuid)
    }

    private fun messages(chat: Activity) = chat.findViewById<RecyclerView>(R.id.messagesRecyclerView)

    private fun notifications() = shadowOf(RuntimeEnvironment.getApplication()
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    @Test
    fun theRecentListShowsTheLastMessagesAndARowOpensThatChat() {
        val me = StandIn.newUser("Asha", "Female")
        val ravi = StandIn.newUser("Ravi", "Male")
        connected(ravi, me)
        StandIn.store.setPaid(pid(ravi), true)
        val peer = online(ravi)
        val uuid = channel(peer, me)
        // Two messages are sent, and the recent row must show only the last one.
        say(peer, uuid, "Hello there", "How are you?")

        val main = inbox(me)
        val list = chatTab(main, 0)
        StandIn.waitUntil("the recent chats") { list.childCount > 0 }
        // Exactly one row: the peer's display name followed by the newest text.
        assertEquals(listOf(StandIn.store.displayName(pid(ravi)) + " How are you?"), rows(list))

        list.getChildAt(0).performClick()
        val next = StandIn.nextScreen(main)
        assertEquals(ChatActivity::class.java.name, next.component!!.className)
        // The row opens ChatActivity with the same uuid the server gave the peer.
        assertEquals(uuid, next.getStringExtra("uuid"))
    }

    @Test
    fun theOnlineListShowsConnectedUsersOnlineNow() {
        val me = StandIn.newUser("Meera", "Female")
        val kiran = StandIn.newUser("Kiran", "Male")
        val mohan = StandIn.newUser("Mohan", "Male")
        connected(kiran, me)
        connected(mohan, me)
        // Only Kiran comes online; Mohan is connected but must not be listed.
        online(kiran)

        val list = chatTab(inbox(me), 1)
        StandIn.waitUntil("the online list") { list.childCount > 0 }
        val profile = StandIn.store.profileJson(pid(kiran))
        // An online row shows the name, then the age and marital status from the profile.
        assertEquals(listOf("${StandIn.store.displayName(pid(kiran))} ${profile.get("age").asInt}, ${profile.get("maritalStatus").asString}"), rows(list))
    }

    @Test
    fun theChatButtonOfAProfileOpensItsChat() {
        val me = StandIn.newUser("Nisha", "Female")
        val arun = StandIn.newUser("Arun", "Male")
        connected(arun, me)
        StandIn.signIn(me)
        val intent = Intent(RuntimeEnvironment.getApplication(), UserProfileDetailsActivity::class.java)
                .putExtra("model", ProfileDTO().apply { profileId = pid(arun) })
        val screen = Robolectric.buildActivity(UserProfileDetailsActivity::class.java, intent).setup().get()
        StandIn.waitUntil("the profile") { StandIn.texts(screen.window.decorView).any { it.contains("Arun") } }
        screen.findViewById<View>(R.id.linearLayoutChat).performClick()
        val next = StandIn.nextScreen(screen)
        assertEquals(ChatActivity::class.java.name, next.component!!.className)
        // Must equal the uuid the server returns for the same pair, fetched afterwards from the
        // peer's side.
        assertEquals(channel(online(arun), me), next.getStringExtra("uuid"))
    }

    @Test
    fun theHistoryShowsTheNewestAtTheBottomAndOlderPagesOnScrollingUp() {
        val me = StandIn.newUser("Priya", "Female")
        val vikram = StandIn.newUser("Vikram", "Male")
        connected(vikram, me)
        StandIn.store.setPaid(pid(vikram), true)
        val peer = online(vikram)
        val uuid = channel(peer, me)
        // Twenty-five numbered messages, with Message 1 the oldest.
        say(peer, uuid, *Array(25) { "Message ${it + 1}" })
        StandIn.signIn(me)

        val chat = open(Intent().putExtra("uuid", uuid).putExtra("model", ChatProfileDTO(displayName = "Vikram Tester", profileId = peer.profileId)))
        val list = messages(chat)
        val layout = list.layoutManager as LinearLayoutManager
        // Position 0 is the newest message and sits lowest: no laid-out child ends below it.
        StandIn.waitUntil("the newest message laid out") { layout.findViewByPosition(0) != null }
        val bottom = layout.findViewByPosition(0)!!
        assertEquals("Message 25", StandIn.texts(bottom)[0])
        assertTrue((0 until list.childCount).all { list.getChildAt(it).bottom <= bottom.bottom })

        // the user keeps scrolling up to the oldest message shown until no older page is left
        StandIn.waitUntil("the oldest page") { list.scrollToPosition(list.adapter!!.itemCount - 1); list.adapter!!.itemCount == 25 }
        // With all 25 loaded, position 9 counts down from Message 25 to Message 16 and position 24
        // is Message 1, so older pages joined above with no gap.
        assertEquals("Message 16", message(list, 9))
        assertEquals("Message 1", message(list, 24))
    }

    @Test
    fun aMessageSentAppearsOnBothSides() {
        val (chat, peer, uuid) = paidChat(StandIn.newUser("Divya", "Female"), StandIn.newUser("Sunil", "Male"), "Sunil Tester")
        val list = messages(chat)
        settle() // its history call and its subscription to the chat go out first
        chat.findViewById<EditText>(R.id.editTextMessage).setText("Namaste")
        chat.findViewById<View>(R.id.buttonSend).performClick()
        // The message must show in my list, on the chat topic the peer watches and on the peer's
        // notification topic.
        StandIn.waitUntil("my message on both sides") { list.adapter!!.itemCount == 1 && peer.seen.size == 1 && peer.received.size == 1 }
        assertTrue(peer.seen[0].contains("\"message\":\"Namaste\""))
        // The input box is cleared after a send.
        assertEquals("", chat.findViewById<EditText>(R.id.editTextMessage).text.toString())

        say(peer, uuid, "Namaste ji")
        StandIn.waitUntil("the reply") { list.adapter!!.itemCount == 2 }
        StandIn.waitUntil("the reply shown") { list.childCount == 2 }
        // The reply takes position 0, the newest at the bottom.
        assertEquals("Namaste ji", StandIn.texts((list.layoutManager as LinearLayoutManager).findViewByPosition(0)!!)[0])
    }

    @Test
    fun afterTheSocketClosesASendReconnectsAndRepliesStillArrive() {
        val (chat, peer, uuid) = paidChat(StandIn.newUser("Gauri", "Female"), StandIn.newUser("Vijay", "Male"), "Vijay Tester")
        val list = messages(chat)
        settle()
        // Only the app's static client is dropped; the peer stays connected.
        MainActivity.mStompClient!!.disconnect()
        settle()
        chat.findViewById<EditText>(R.id.editTextMessage).setText("Namaste")
        chat.findViewById<View>(R.id.buttonSend).performClick()
        // The send after the drop still reaches the peer, so sending connects again.
        StandIn.waitUntil("my message sent again") { peer.seen.size == 1 }
        say(peer, uuid, "Namaste ji")
        // The reply arrives after the reconnect, so the chat subscription was restored too.
        StandIn.waitUntil("the reply") { list.adapter!!.itemCount > 0 && message(list, 0) == "Namaste ji" }
    }

    @Test
    fun anUnpaidUserIsAskedToUpgradeInsteadOfSending() {
        val me = StandIn.newUser("Kavya", "Female")
        val anil = StandIn.newUser("Anil", "Male")
        connected(anil, me)
        val peer = online(anil)
        val uuid = channel(peer, me)
        inbox(me)

        val chat = open(Intent().putExtra("uuid", uuid).putExtra("model", ChatProfileDTO(displayName = "Anil Tester", profileId = peer.profileId)))
        // An unpaid user sees the become-paid banner before any tap.
        assertEquals(View.VISIBLE, chat.findViewById<View>(R.id.llBecomePaidMember).visibility)
        chat.findViewById<EditText>(R.id.editTextMessage).setText("Hi")
        chat.findViewById<View>(R.id.buttonSend).performClick()
        // Send opens the upgrade dialog instead of sending, and the typed text stays in the box.
        StandIn.sheet(chat, DialogUpgradeNow::class.java)
        settle()
        assertEquals("Hi", chat.findViewById<EditText>(R.id.editTextMessage).text.toString())
    }

    @Test
    fun aRejectedProfileDisablesTheComposeArea() {
        val me = StandIn.newUser("Lata", "Female")
        val raj = StandIn.newUser("Raj", "Male")
        connected(raj, me)
        StandIn.store.setPaid(pid(raj), true)
        val peer = online(raj)
        val uuid = channel(peer, me)
        say(peer, uuid, "Hello")
        // The rejection comes after the message, so the chat is still listed while its profile is
        // rejected.
        StandIn.store.reject(pid(me), pid(raj))

        val main = inbox(me)
        val list = chatTab(main, 0)
        StandIn.waitUntil("the recent chats") { list.childCount > 0 }
        list.getChildAt(0).performClick()
        // The intent the row started is used to build the chat screen directly.
        val chat = open(StandIn.nextScreen(main))
        assertFalse(chat.findViewById<View>(R.id.editTextMessage).isEnabled)
        assertFalse(chat.findViewById<View>(R.id.buttonSend).isEnabled)
        assertEquals(chat.getString(R.string.hint_you_can_not_see_the_rejected_profile),
                chat.findViewById<TextView>(R.id.textViewTitle).text.toString())
    }

    @Test
    fun aMessageOutsideItsChatRaisesANotificationWithoutTheTextForUnpaidUsers() {
        val me = StandIn.newUser("Rekha", "Female")
        val ajay = StandIn.newUser("Ajay", "Male")
        connected(ajay, me)
        StandIn.store.setPaid(pid(ajay), true)
        val peer = online(ajay)
        val uuid = channel(peer, me)
        inbox(me)

        say(peer, uuid, "Are you there?")
        // No chat screen is open, so the message can only surface as a notification.
        StandIn.waitUntil("the notification") { notifications().isNotEmpty() }
        val notification = shadowOf(notifications()[0])
        assertEquals(StandIn.store.displayName(pid(ajay)), notification.contentTitle.toString())
        // An unpaid receiver gets this fixed line instead of the message text.
        assertEquals("You received a new message", notification.contentText.toString())
    }

    @Test
    fun aPaidUserReadsTheNotificationButNoneComesInsideThatChat() {
        val me = StandIn.newUser("Sita", "Female")
        val gopal = StandIn.newUser("Gopal", "Male")
        connected(gopal, me)
        StandIn.store.setPaid(pid(me), true)
        StandIn.store.setPaid(pid(gopal), true)
        val peer = online(gopal)
        val uuid = channel(peer, me)
        inbox(me)

        say(peer, uuid, "First")
        StandIn.waitUntil("the notification") { notifications().isNotEmpty() }
        // A paid receiver sees the message text itself.
        assertEquals("First", shadowOf(notifications()[0]).contentText.toString())

        val chat = open(Intent().putExtra("uuid", uuid).putExtra("model", ChatProfileDTO(displayName = "Gopal Tester", profileId = peer.profileId)))
        // The history holds First before Second is sent, so Second is the only live message.
        StandIn.waitUntil("the history") { messages(chat).adapter!!.itemCount == 1 }
        settle()
        say(peer, uuid, "Second")
        StandIn.waitUntil("the message in the chat") { messages(chat).adapter!!.itemCount == 2 }
        settle()
        // Still one notification: Second arrived while its chat was open and raised none.
        assertEquals(1, notifications().size)
    }

    @Test
    fun comingBackFromAChatWithAnotherResultKeepsTheOnlineList() {
        val me = StandIn.newUser("Uma", "Female")
        val hari = StandIn.newUser("Hari", "Male")
        connected(hari, me)
        online(hari)
        val main = inbox(me)
        val list = chatTab(main, 1)
        StandIn.waitUntil("the online list") { list.childCount > 0 }
        list.getChildAt(0).performClick()
        val next = StandIn.nextScreen(main)

        // the chat screen ends without its back arrow (e.g. the system finishes it): no 1010 result
        shadowOf(main).receiveResult(next, Activity.RESULT_CANCELED, null)
        settle()
        val fragment = (main.supportFragmentManager.fragments.first { it is InboxFragment } as InboxFragment).chatActiveFragment!!
        // The online tab shows no offline notice and keeps its single row.
        assertEquals(View.GONE, fragment.requireView().findViewById<View>(R.id.relativeLayoutNoInternet).visibility)
        assertEquals(1, list.childCount)
    }
}
