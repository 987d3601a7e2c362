// Part of the stand-in for the app's backend (written for this project; not the real server):
// the private chat. STOMP 1.2 over a plain WebSocket at /ws-chat/websocket, and the REST calls
// under /api/private-chat/. Everything is kept in memory and shares the Store's lock.
package com.fenlelia.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.ProtocolException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public final class ChatHub {

    static final String NOTIFICATION_TOPIC = "/topic/user.notification.";
    static final String CHANNEL_TOPIC = "/topic/private.chat.";
    static final String CHANNEL_SEND = "/app/private.chat.";
    /** The server's own heart-beat offer, in ms, both ways. */
    static final int SERVER_HEARTBEAT = 1000;
    /** A client silent for this many of its negotiated intervals is dropped. */
    static final int CLIENT_SILENCE_FACTOR = 3;

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final Gson GSON = new Gson();

    private final Store store;
    private final Map<String, Channel> channelsByUuid = new HashMap<>();
    private final Map<String, Channel> channelsByPair = new HashMap<>();
    private final List<Session> sessions = new ArrayList<>();
    private final ScheduledExecutorService timer;
    private int nextMessageId = 1;
    private long nextDeliveryId = 1;

    public ChatHub(Store store) {
        this.store = store;
        this.timer = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "chat-heartbeat");
            thread.setDaemon(true);
            return thread;
        });
    }

    private static final class Channel {
        final String uuid;
        final String profileA;
        final String profileB;
        final List<JsonObject> messages = new ArrayList<>();

        Channel(String uuid, String profileA, String profileB) {
            this.uuid = uuid;
            this.profileA = profileA;
            this.profileB = profileB;
        }

        boolean hasMember(String profileId) {
            return profileA.equals(profileId) || profileB.equals(profileId);
        }

        String other(String profileId) {
            return profileA.equals(profileId) ? profileB : profileA;
        }
    }

    // ---------------------------------------------------------------- REST

    /** An authenticated call under /api/private-chat/. */
    public MockResponse handleRest(RecordedRequest request, String profileId) {
        HttpUrl url = request.getRequestUrl();
        List<String> segments = new ArrayList<>(url.pathSegments());
        while (!segments.isEmpty() && segments.get(segments.size() - 1).isEmpty()) segments.remove(segments.size() - 1);
        int at = segments.indexOf("private-chat");
        List<String> rest = at < 0 ? Collections.<String>emptyList() : segments.subList(at + 1, segments.size());
        String method = request.getMethod();
        int page = intParam(url, "page", 0);
        int size = intParam(url, "size", 10);
        if (page < 0 || size <= 0) return error(400, "page must be 0 or more and size more than 0");
        synchronized (store) {
            if ("PUT".equals(method) && rest.size() == 1 && rest.get(0).equals("channel")) {
                return openChannel(profileId, request.getBody().clone().readUtf8());
            }
            if ("GET".equals(method) && rest.size() == 2 && rest.get(0).equals("channel")) {
                return channelHistory(profileId, rest.get(1), page, size);
            }
            if ("GET".equals(method) && rest.size() == 1 && rest.get(0).equals("history")) {
                return conversations(profileId, page, size);
            }
            if ("GET".equals(method) && rest.size() == 1 && rest.get(0).equals("online")) {
                return onlineConnections(profileId, page, size);
            }
        }
        return error(404, "Not found");
    }

    /** PUT private-chat/channel {fromUser, toUser}: one uuid per pair, whichever order. */
    private MockResponse openChannel(String me, String body) {
        JsonObject json;
        try {
            JsonElement element = JsonParser.parseString(body);
            if (!element.isJsonObject()) return error(400, "A JSON object is expected");
            json = element.getAsJsonObject();
        } catch (RuntimeException e) {
            return error(400, "A JSON object is expected");
        }
        String fromUser = string(json, "fromUser");
        String toUser = string(json, "toUser");
        if (fromUser == null || toUser == null || fromUser.isEmpty() || toUser.isEmpty()) {
            return error(400, "fromUser and toUser are required");
        }
        // the store's own spelling of each profile id
        JsonObject fromProfile = store.profileJson(fromUser), toProfile = store.profileJson(toUser);
        if (fromProfile == null || toProfile == null) return error(404, "Profile not found");
        fromUser = string(fromProfile, "profileId");
        toUser = string(toProfile, "profileId");
        if (!me.equals(fromUser) && !me.equals(toUser)) return error(403, "You can only open your own chats");
        String other = me.equals(toUser) ? fromUser : toUser;
        if (other.equals(me)) return error(400, "You cannot chat with yourself");
        Channel channel = channelFor(me, other);
        JsonObject result = new JsonObject();
        result.addProperty("fromUserName", store.displayName(fromUser));
        result.addProperty("toUserName", store.displayName(toUser));
        result.addProperty("uuid", channel.uuid);
        return ok(result);
    }

    private Channel channelFor(String profileA, String profileB) {
        String key = profileA.compareTo(profileB) < 0 ? profileA + "|" + profileB : profileB + "|" + profileA;
        Channel channel = channelsByPair.get(key);
        if (channel == null) {
            channel = new Channel(UUID.randomUUID().toString(), profileA, profileB);
            channelsByPair.put(key, channel);
            channelsByUuid.put(channel.uuid, channel);
        }
        return channel;
    }

    /** GET private-chat/channel/{uuid}?page&size: the channel's messages, newest first. */
    private MockResponse channelHistory(String me, String uuid, int page, int size) {
        Channel channel = channelsByUuid.get(uuid);
        if (channel == null) return error(404, "Chat not found");
        if (!channel.hasMember(me)) return error(403, "This chat is not yours");
        List<JsonObject> newestFirst = new ArrayList<>(channel.messages);
        Collections.reverse(newestFirst);
        JsonArray array = new JsonArray();
        for (JsonObject message : page(newestFirst, page, size)) array.add(message);
        return ok(array);
    }

    /** GET private-chat/history: the other side of each of my chats that has a message, latest chat first. */
    private MockResponse conversations(String me, int page, int size) {
        List<Channel> mine = new ArrayList<>();
        for (Channel channel : channelsByUuid.values()) {
            if (channel.hasMember(me) && !channel.messages.isEmpty()) mine.add(channel);
        }
        Collections.sort(mine, (a, b) -> Integer.compare(lastId(b), lastId(a)));
        JsonArray array = new JsonArray();
        for (Channel channel : page(mine, page, size)) {
            JsonObject last = channel.messages.get(channel.messages.size() - 1);
            array.add(chatProfile(me, channel.other(me), string(last, "message")));
        }
        return ok(array);
    }

    /** GET private-chat/online: my accepted connections that have a chat session open now. */
    private MockResponse onlineConnections(String me, int page, int size) {
        List<String> online = new ArrayList<>();
        for (String other : store.connectedProfileIds(me)) {
            if (isOnline(other)) online.add(other);
        }
        JsonArray array = new JsonArray();
        for (String other : page(online, page, size)) array.add(chatProfile(me, other, null));
        return ok(array);
    }

    private JsonObject chatProfile(String me, String other, String lastMessage) {
        JsonObject profile = store.profileJson(other);
        JsonObject dto = new JsonObject();
        if (lastMessage != null) dto.addProperty("message", lastMessage);
        dto.addProperty("displayName", store.displayName(other));
        String photo = firstSmallPhoto(profile);
        if (photo != null) dto.addProperty("photo", photo);
        dto.addProperty("online", isOnline(other));
        dto.addProperty("profileId", other);
        if (profile != null && profile.has("age") && !profile.get("age").isJsonNull()) dto.add("age", profile.get("age"));
        if (profile != null && string(profile, "maritalStatus") != null) dto.addProperty("maritalStatus", string(profile, "maritalStatus"));
        dto.addProperty("rejected", store.isRejected(me, other));
        return dto;
    }

    private static String firstSmallPhoto(JsonObject profile) {
        if (profile == null || !profile.has("photos") || !profile.get("photos").isJsonObject()) return null;
        JsonElement small = profile.getAsJsonObject("photos").get("small");
        if (small == null || !small.isJsonArray() || small.getAsJsonArray().size() == 0) return null;
        JsonElement first = small.getAsJsonArray().get(0);
        return first.isJsonObject() ? string(first.getAsJsonObject(), "path") : null;
    }

    private static int lastId(Channel channel) {
        return channel.messages.get(channel.messages.size() - 1).get("id").getAsInt();
    }

    private boolean isOnline(String profileId) {
        for (Session session : sessions) {
            if (profileId.equals(session.profileId)) return true;
        }
        return false;
    }

    private static <T> List<T> page(List<T> list, int page, int size) {
        long from = (long) page * size;
        if (from >= list.size()) return Collections.emptyList();
        return list.subList((int) from, (int) Math.min(list.size(), from + size));
    }

    private static int intParam(HttpUrl url, String name, int fallback) {
        String value = url.queryParameter(name);
        if (value == null || value.isEmpty()) return fallback;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String string(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() || !value.isJsonPrimitive() ? null : value.getAsString();
    }

    private static MockResponse ok(JsonElement body) {
        return ApiDispatcher.json(200, body);
    }

    private static MockResponse error(int code, String title) {
        return ApiDispatcher.error(code, title);
    }

    // ---------------------------------------------------------------- STOMP

    /** GET /ws-chat/websocket: one STOMP session per socket. */
    public MockResponse upgrade(RecordedRequest request) {
        return new MockResponse().withWebSocketUpgrade(new Session());
    }

    /** The publish side of SEND: store the message and deliver it to both topics. Lock held. */
    private void deliver(Session sender, Channel channel, String text) {
        String from = sender.profileId;
        String to = channel.other(from);
        JsonObject message = new JsonObject();
        message.addProperty("id", nextMessageId++);
        message.addProperty("uuid", channel.uuid);
        message.addProperty("timeSent", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).format(new Date()));
        message.addProperty("message", text);
        message.addProperty("fromUser", store.displayName(from));
        message.addProperty("toUser", store.displayName(to));
        message.addProperty("fromProfileId", from);
        message.addProperty("toProfileId", to);
        message.addProperty("type", "TEXT");
        channel.messages.add(message);
        String body = GSON.toJson(message);
        publish(CHANNEL_TOPIC + channel.uuid, body);
        publish(NOTIFICATION_TOPIC + to, body);
    }

    private void publish(String destination, String body) {
        for (Session session : sessions) {
            for (Map.Entry<String, String> subscription : session.subscriptions.entrySet()) {
                if (!subscription.getValue().equals(destination)) continue;
                Map<String, String> headers = new LinkedHashMap<>();
                headers.put("subscription", subscription.getKey());
                headers.put("message-id", String.valueOf(nextDeliveryId++));
                headers.put("destination", destination);
                headers.put("content-type", "application/json;charset=UTF-8");
                headers.put("content-length", String.valueOf(body.getBytes(UTF_8).length));
                session.send(new Frame("MESSAGE", headers, body));
            }
        }
    }

    private final class Session extends WebSocketListener {
        WebSocket socket;
        String profileId;
        boolean ended;
        volatile long lastReceivedAt = System.currentTimeMillis();
        /** subscription id -> destination */
        final Map<String, String> subscriptions = new LinkedHashMap<>();
        ScheduledFuture<?> beatTask;
        ScheduledFuture<?> checkTask;

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            synchronized (store) {
                socket = webSocket;
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            lastReceivedAt = System.currentTimeMillis();
            synchronized (store) {
                if (ended) return;
                if (socket == null) socket = webSocket;
                List<Frame> frames;
                try {
                    frames = Frame.parse(text);
                } catch (ProtocolException e) {
                    fail(e.getMessage(), null);
                    return;
                }
                for (Frame frame : frames) {
                    if (ended) return;
                    handle(frame);
                }
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
            synchronized (store) {
                end();
            }
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            synchronized (store) {
                end();
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            synchronized (store) {
                end();
            }
        }

        private void handle(Frame frame) {
            String command = frame.command;
            if (profileId == null) {
                if ("CONNECT".equals(command) || "STOMP".equals(command)) connect(frame);
                else fail("Send CONNECT first", frame);
                return;
            }
            switch (command) {
                case "SUBSCRIBE":
                    subscribe(frame);
                    break;
                case "UNSUBSCRIBE":
                    String id = frame.header("id");
                    if (id == null) {
                        fail("UNSUBSCRIBE needs an id header", frame);
                        return;
                    }
                    subscriptions.remove(id);
                    break;
                case "SEND":
                    sendMessage(frame);
                    break;
                case "DISCONNECT":
                    receipt(frame);
                    end();
                    socket.close(1000, null);
                    return;
                // ACK, NACK, BEGIN, COMMIT and ABORT, which STOMP 1.2 defines, all fall through to
                // here in this stub and get an ERROR frame that ends the session, while a STOMP
                // 1.2 server acts on them.
                default:
                    fail("Not supported here: " + command, frame);
                    return;
            }
            if (!ended) receipt(frame);
        }

        private void connect(Frame frame) {
            String versions = frame.header("accept-version");
            // A CONNECT with no accept-version header is accepted here and answered as 1.2, while
            // STOMP takes a missing accept-version to mean a client that speaks only 1.0.
            if (versions != null && !(("," + versions.replace(" ", "") + ",").contains(",1.2,"))) {
                fail("Supported protocol version is 1.2", frame);
                return;
            }
            String me = store.profileIdForToken(frame.header("Authorization"));
            if (me == null) {
                fail("Unauthorized", frame);
                return;
            }
            long cx = 0, cy = 0;
            String beat = frame.header("heart-beat");
            if (beat != null) {
                String[] parts = beat.split(",");
                try {
                    cx = Long.parseLong(parts[0].trim());
                    cy = parts.length > 1 ? Long.parseLong(parts[1].trim()) : 0;
                } catch (NumberFormatException e) {
                    fail("Bad heart-beat header: " + beat, frame);
                    return;
                }
            }
            profileId = me;
            sessions.add(this);
            Map<String, String> headers = new LinkedHashMap<>();
            headers.put("version", "1.2");
            headers.put("heart-beat", SERVER_HEARTBEAT + "," + SERVER_HEARTBEAT);
            headers.put("server", "fenlelia-stub");
            headers.put("user-name", me);
            send(new Frame("CONNECTED", headers, ""));
            final long sendEvery = cy == 0 ? 0 : Math.max(SERVER_HEARTBEAT, cy);
            final long expectEvery = cx == 0 ? 0 : Math.max(SERVER_HEARTBEAT, cx);
            final WebSocket ws = socket;
            if (sendEvery > 0) {
                beatTask = timer.scheduleAtFixedRate(() -> ws.send("\n"), sendEvery, sendEvery, TimeUnit.MILLISECONDS);
            }
            if (expectEvery > 0) {
                checkTask = timer.scheduleAtFixedRate(() -> {
                    if (System.currentTimeMillis() - lastReceivedAt > expectEvery * CLIENT_SILENCE_FACTOR) {
                        synchronized (store) {
                            end();
                        }
                        ws.close(1000, "heart-beat timeout");
                    }
                }, expectEvery, expectEvery, TimeUnit.MILLISECONDS);
            }
        }

        private void subscribe(Frame frame) {
            String id = frame.header("id");
            String destination = frame.header("destination");
            if (id == null || destination == null) {
                fail("SUBSCRIBE needs id and destination headers", frame);
                return;
            }
            if (destination.startsWith(NOTIFICATION_TOPIC)) {
                if (!destination.equals(NOTIFICATION_TOPIC + profileId)) {
                    fail("Not your notifications: " + destination, frame);
                    return;
                }
            } else if (destination.startsWith(CHANNEL_TOPIC)) {
                Channel channel = channelsByUuid.get(destination.substring(CHANNEL_TOPIC.length()));
                if (channel == null || !channel.hasMember(profileId)) {
                    fail("Not your chat: " + destination, frame);
                    return;
                }
            } else {
                fail("No such destination: " + destination, frame);
                return;
            }
            // The SUBSCRIBE ack header is ignored, so each subscription here acts as ack:auto;
            // under STOMP the client and client-individual modes put an ack header on each MESSAGE
            // and wait for ACK or NACK frames.
            subscriptions.put(id, destination);
        }

        private void sendMessage(Frame frame) {
            String destination = frame.header("destination");
            if (destination == null || !destination.startsWith(CHANNEL_SEND)) {
                fail("No such destination: " + destination, frame);
                return;
            }
            Channel channel = channelsByUuid.get(destination.substring(CHANNEL_SEND.length()));
            if (channel == null || !channel.hasMember(profileId)) {
                fail("Not your chat: " + destination, frame);
                return;
            }
            String text;
            try {
                JsonElement element = JsonParser.parseString(frame.body);
                text = element.isJsonObject() ? string(element.getAsJsonObject(), "message") : null;
            } catch (RuntimeException e) {
                text = null;
            }
            if (text == null || text.isEmpty()) {
                fail("The body must be a JSON object with a message", frame);
                return;
            }
            if (!store.isPaid(profileId)) {
                fail("Only paid members can send messages", frame);
                return;
            }
            if (store.isRejected(profileId, channel.other(profileId))) {
                fail("This profile has been rejected", frame);
                return;
            }
            deliver(this, channel, text);
        }

        private void receipt(Frame frame) {
            String receipt = frame.header("receipt");
            if (receipt == null) return;
            Map<String, String> headers = new LinkedHashMap<>();
            headers.put("receipt-id", receipt);
            send(new Frame("RECEIPT", headers, ""));
        }

        /** ERROR frame, then the connection is closed, as STOMP asks. */
        private void fail(String message, Frame cause) {
            Map<String, String> headers = new LinkedHashMap<>();
            headers.put("message", message);
            if (cause != null && cause.header("receipt") != null) headers.put("receipt-id", cause.header("receipt"));
            headers.put("content-type", "text/plain;charset=UTF-8");
            send(new Frame("ERROR", headers, message));
            end();
            if (socket != null) socket.close(1000, null);
        }

        private void send(Frame frame) {
            if (socket != null) socket.send(frame.encode());
        }

        /** Lock held. */
        private void end() {
            if (ended) return;
            ended = true;
            sessions.remove(this);
            if (beatTask != null) beatTask.cancel(false);
            if (checkTask != null) checkTask.cancel(false);
        }
    }

    /** A STOMP 1.2 frame; header values are escaped in every frame but CONNECT and CONNECTED. */
    static final class Frame {
        final String command;
        final Map<String, String> headers;
        final String body;

        Frame(String command, Map<String, String> headers, String body) {
            this.command = command;
            this.headers = headers;
            this.body = body;
        }

        String header(String key) {
            return headers.get(key);
        }

        String encode() {
            boolean escape = !"CONNECT".equals(command) && !"CONNECTED".equals(command);
            StringBuilder sb = new StringBuilder(command).append('\n');
            for (Map.Entry<String, String> header : headers.entrySet()) {
                sb.append(escape ? escape(header.getKey()) : header.getKey()).append(':')
                        .append(escape ? escape(header.getValue()) : header.getValue()).append('\n');
            }
            sb.append('\n');
            if (body != null) sb.append(body);
            return sb.append('\0').toString();
        }

        /** Every frame in one WebSocket message; EOLs between frames are heart-beats. */
        static List<Frame> parse(String text) throws ProtocolException {
            byte[] data = text.getBytes(UTF_8);
            List<Frame> frames = new ArrayList<>();
            int i = 0;
            while (i < data.length) {
                if (data[i] == '\n' || data[i] == '\r') {
                    i++;
                    continue;
                }
                int lineEnd = indexOf(data, (byte) '\n', i);
                if (lineEnd < 0) throw new ProtocolException("Frame without a command line");
                String command = line(data, i, lineEnd);
                i = lineEnd + 1;
                boolean escaped = !"CONNECT".equals(command) && !"CONNECTED".equals(command);
                Map<String, String> headers = new LinkedHashMap<>();
                while (true) {
                    lineEnd = indexOf(data, (byte) '\n', i);
                    if (lineEnd < 0) throw new ProtocolException("Frame without a blank line after its headers");
                    String line = line(data, i, lineEnd);
                    i = lineEnd + 1;
                    if (line.isEmpty()) break;
                    int colon = line.indexOf(':');
                    if (colon < 0) throw new ProtocolException("Bad header: " + line);
                    String key = escaped ? unescape(line.substring(0, colon)) : line.substring(0, colon);
                    String value = escaped ? unescape(line.substring(colon + 1)) : line.substring(colon + 1);
                    if (!headers.containsKey(key)) headers.put(key, value);
                }
                int end;
                String length = headers.get("content-length");
                if (length != null) {
                    try {
                        end = i + Integer.parseInt(length.trim());
                    } catch (NumberFormatException e) {
                        throw new ProtocolException("Bad content-length: " + length);
                    }
                    if (end < i || end >= data.length || data[end] != 0) {
                        throw new ProtocolException("Body does not match its content-length");
                    }
                } else {
                    end = indexOf(data, (byte) 0, i);
                    if (end < 0) throw new ProtocolException("Frame without a NUL terminator");
                }
                frames.add(new Frame(command, headers, new String(data, i, end - i, UTF_8)));
                i = end + 1;
            }
            return frames;
        }

        private static int indexOf(byte[] data, byte b, int from) {
            for (int i = from; i < data.length; i++) {
                if (data[i] == b) return i;
            }
            return -1;
        }

        private static String line(byte[] data, int start, int end) {
            if (end > start && data[end - 1] == '\r') end--;
            return new String(data, start, end - start, UTF_8);
        }

        private static String escape(String s) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '\\': sb.append("\\\\"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\n': sb.append("\\n"); break;
                    case ':': sb.append("\\c"); break;
                    default: sb.append(c);
                }
            }
            return sb.toString();
        }

        private static String unescape(String s) throws ProtocolException {
            if (s.indexOf('\\') < 0) return s;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                if (++i >= s.length()) throw new ProtocolException("Bad escape in header: " + s);
                switch (s.charAt(i)) {
                    case '\\': sb.append('\\'); break;
                    case 'r': sb.append('\r'); break;
                    case 'n': sb.append('\n'); break;
                    case 'c': sb.append(':'); break;
                    default: throw new ProtocolException("Bad escape in header: " + s);
                }
            }
            return sb.toString();
        }
    }
}
