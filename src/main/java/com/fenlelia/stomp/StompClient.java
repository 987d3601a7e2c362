/*
 * Speaks STOMP over one OkHttp WebSocket and exposes it as RxJava streams: lifecycle events, one
 * message flow per destination through topic, and send as a Completable. connect opens the socket,
 * and the Listener sends CONNECT once it opens. onConnected handles CONNECTED by starting the
 * heart-beat tasks, sending the kept subscriptions and setting the state to CONNECTED, which
 * releases any waiting sends. Every Listener callback except onClosing first checks, under the
 * instance lock, that its socket is still the current webSocket. After dropConnection clears it,
 * late callbacks from the old socket do nothing. The OkHttp client and the heart-beat timer are
 * static and shared by all instances.
 */
package com.fenlelia.stomp;

import com.fenlelia.stomp.dto.LifecycleEvent;
import com.fenlelia.stomp.dto.StompHeader;
import com.fenlelia.stomp.dto.StompMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * STOMP 1.2 client over an OkHttp WebSocket. Topics may be subscribed before connect: their
 * SUBSCRIBE frames go out once the server answers CONNECTED. Heart-beats are negotiated from
 * withClientHeartbeat/withServerHeartbeat as they stand when the socket opens; a server silent for
 * three of its intervals ends the connection with FAILED_SERVER_HEARTBEAT.
 */
public class StompClient {

    /**
     * The prefix plus nextSubscriptionId gives ids sub-0, sub-1 and so on. A number is never
     * reused within one client.
     */
    private static final String SUBSCRIPTION_PREFIX = "sub-";
    /**
     * For example, with expectEvery at 10000 ms, the connection is dropped after more than 30000
     * ms without any incoming text.
     */
    private static final int SERVER_SILENCE_FACTOR = 3;

    /**
     * Both are created lazily by client() and timer(), and every instance shares them.
     */
    private static OkHttpClient httpClient;
    private static ScheduledExecutorService timer;

    private enum State { DISCONNECTED, CONNECTING, CONNECTED }

    private final String uri;
    /**
     * These are read in onOpen on an OkHttp thread. Volatile makes a value set earlier on another
     * thread visible there.
     */
    private volatile int clientHeartbeat;
    private volatile int serverHeartbeat;

    /**
     * Serialized because events come from caller threads, OkHttp threads and the timer thread. A
     * subscriber sees only events published after it subscribes.
     */
    private final FlowableProcessor<LifecycleEvent> lifecycleProcessor = PublishProcessor.<LifecycleEvent>create().toSerialized();
    private final FlowableProcessor<StompFrame> messageProcessor = PublishProcessor.<StompFrame>create().toSerialized();
    /**
     * BehaviorProcessor keeps the latest state, so send sees the current state as soon as it
     * subscribes.
     */
    private final BehaviorProcessor<State> stateProcessor = BehaviorProcessor.createDefault(State.DISCONNECTED);

    /**
     * Holds one shared Flowable per destination, so many subscribers to one destination cause a
     * single SUBSCRIBE.
     */
    private final Map<String, Flowable<StompMessage>> topics = new HashMap<>();
    // destination -> subscription id, kept across the connect so SUBSCRIBE can be sent on CONNECTED
    private final Map<String, String> subscriptions = new LinkedHashMap<>();
    /**
     * Guarded by the instance lock, like the maps.
     */
    private int nextSubscriptionId;

    private WebSocket webSocket;
    private List<StompHeader> connectHeaders = Collections.emptyList();
    /**
     * These are the heart-beat values actually offered in CONNECT, captured in onOpen. Later with*
     * calls do not change the current negotiation.
     */
    private int sentClientHeartbeat;
    private int sentServerHeartbeat;
    /**
     * Volatile because onMessage writes it outside the lock and the timer task reads it.
     */
    private volatile long lastReceivedAt;
    private ScheduledFuture<?> clientBeatTask;
    private ScheduledFuture<?> serverCheckTask;

    StompClient(String uri) {
        this.uri = uri;
    }

    public StompClient withClientHeartbeat(int ms) {
        clientHeartbeat = ms;
        return this;
    }

    public StompClient withServerHeartbeat(int ms) {
        serverHeartbeat = ms;
        return this;
    }

    public Flowable<LifecycleEvent> lifecycle() {
        // Each call returns a new buffered view, so a slow subscriber gets buffering instead of a
        // backpressure error.
        return lifecycleProcessor.onBackpressureBuffer();
    }

    public synchronized boolean isConnected() {
        return stateProcessor.getValue() == State.CONNECTED;
    }

    public void connect(List<StompHeader> headers) {
        Exception error = null;
        synchronized (this) {
            // A second connect while a socket is opening or connected is ignored, along with its
            // headers.
            if (webSocket != null) return;
            // A copy, so later changes to the caller's list do not alter the CONNECT frame.
            connectHeaders = headers == null ? Collections.<StompHeader>emptyList() : new ArrayList<>(headers);
            try {
                // OkHttp's Request.Builder.url throws IllegalArgumentException for a URL it cannot
                // parse. The state then stays DISCONNECTED.
                webSocket = client().newWebSocket(new Request.Builder().url(uri).build(), new Listener());
                stateProcessor.onNext(State.CONNECTING);
            } catch (IllegalArgumentException e) {
                error = e;
            }
        }
        // Published outside the lock, so subscribers reacting to the error do not run while
        // holding it.
        if (error != null) lifecycleProcessor.onNext(new LifecycleEvent(LifecycleEvent.Type.ERROR, error));
    }

    public void disconnect() {
        WebSocket ws;
        boolean wasConnected;
        synchronized (this) {
            ws = webSocket;
            if (ws == null) return;
            wasConnected = isConnected();
            // DISCONNECT is sent only once STOMP is CONNECTED.
            if (wasConnected) ws.send(frame("DISCONNECT", null).encode());
            // Runs under the lock, so the socket's own onClosed finds webSocket changed and does
            // not publish a second CLOSED.
            dropConnection();
        }
        // close() goes out after the queued DISCONNECT; a socket not yet talking STOMP is just dropped
        if (wasConnected) ws.close(1000, null);
        else ws.cancel();
        // CLOSED is published here, because onSocketGone will ignore this socket.
        lifecycleProcessor.onNext(new LifecycleEvent(LifecycleEvent.Type.CLOSED));
    }

    public Flowable<StompMessage> topic(final String destination) {
        synchronized (this) {
            Flowable<StompMessage> flow = topics.get(destination);
            if (flow == null) {
                // share() subscribes upstream for the first subscriber, which triggers
                // subscribeTo. doFinally runs when the last one leaves, which triggers
                // unsubscribeFrom. The cached flow stays in topics, so a later subscriber starts
                // it again and gets a fresh id. Frames are matched by their destination header.
                flow = messageProcessor.onBackpressureBuffer()
                        .filter(frame -> destination.equals(frame.header("destination")))
                        .map(frame -> new StompMessage(frame.body))
                        .doOnSubscribe(s -> subscribeTo(destination))
                        .doFinally(() -> unsubscribeFrom(destination))
                        .share();
                topics.put(destination, flow);
            }
            return flow;
        }
    }

    /**
     * Completes once the SEND frame is handed to the socket. While the socket is still opening it
     * waits for CONNECTED; with no connection it fails.
     */
    public Completable send(final String destination, final String body) {
        // The work runs on each subscription. DISCONNECTED fails at once, CONNECTED writes at
        // once, and CONNECTING waits for the next state.
        return stateProcessor.filter(state -> state != State.CONNECTING)
                .firstOrError()
                .flatMapCompletable(state -> {
                    Map<String, String> headers = new LinkedHashMap<>();
                    headers.put("destination", destination);
                    headers.put("content-type", "text/plain;charset=UTF-8");
                    // The content-length header comes from StompFrame.byteLength of the body.
                    headers.put("content-length", String.valueOf(StompFrame.byteLength(body)));
                    // write checks the state again under the lock, since the connection can drop
                    // between the state emission and this line.
                    if (state == State.CONNECTED && write(new StompFrame("SEND", headers, body))) {
                        return Completable.complete();
                    }
                    return Completable.error(new IOException("STOMP client is not connected"));
                });
    }

    private synchronized boolean write(StompFrame frame) {
        // WebSocket.send returns false when the socket is closing or its queue is full. That false
        // turns into the IOException in send.
        return webSocket != null && isConnected() && webSocket.send(frame.encode());
    }

    private synchronized void subscribeTo(String destination) {
        // An existing id means a SUBSCRIBE is already sent or pending, so a second one is avoided.
        if (subscriptions.containsKey(destination)) return;
        String id = SUBSCRIPTION_PREFIX + nextSubscriptionId++;
        subscriptions.put(destination, id);
        // When not connected, the id waits in subscriptions and onConnected sends it.
        if (isConnected()) webSocket.send(subscribeFrame(id, destination).encode());
    }

    private synchronized void unsubscribeFrom(String destination) {
        // Removed even while disconnected, so the next CONNECTED does not subscribe again.
        String id = subscriptions.remove(destination);
        if (id != null && isConnected()) {
            Map<String, String> headers = new LinkedHashMap<>();
            headers.put("id", id);
            webSocket.send(new StompFrame("UNSUBSCRIBE", headers, null).encode());
        }
    }

    private static StompFrame subscribeFrame(String id, String destination) {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("id", id);
        headers.put("destination", destination);
        // With auto ack the server expects no ACK frames, and this client sends none.
        headers.put("ack", "auto");
        return new StompFrame("SUBSCRIBE", headers, null);
    }

    private static StompFrame frame(String command, Map<String, String> headers) {
        // Null headers become an empty map.
        return new StompFrame(command, headers == null ? new LinkedHashMap<String, String>() : headers, null);
    }

    /** Forgets the current socket; callbacks still arriving from it are ignored. Caller holds the lock. */
    private void dropConnection() {
        webSocket = null;
        // cancel(false) lets a beat or check that is already running finish.
        if (clientBeatTask != null) clientBeatTask.cancel(false);
        if (serverCheckTask != null) serverCheckTask.cancel(false);
        clientBeatTask = null;
        serverCheckTask = null;
        stateProcessor.onNext(State.DISCONNECTED);
    }

    private void onConnected(WebSocket ws, StompFrame connected) {
        synchronized (this) {
            // A CONNECTED frame from a replaced socket is ignored.
            if (ws != webSocket) return;
            // heart-beat "sx,sy" from the server against the "cx,cy" this client sent
            long sx = 0, sy = 0;
            String beat = connected.header("heart-beat");
            if (beat != null) {
                // A missing second value counts as 0. A malformed number, including an empty
                // header, turns both off.
                String[] parts = beat.split(",");
                try {
                    sx = Long.parseLong(parts[0].trim());
                    sy = parts.length > 1 ? Long.parseLong(parts[1].trim()) : 0;
                } catch (NumberFormatException ignored) {
                    sx = 0;
                    sy = 0;
                }
            }
            final long sendEvery = sentClientHeartbeat == 0 || sy == 0 ? 0 : Math.max(sentClientHeartbeat, sy);
            final long expectEvery = sentServerHeartbeat == 0 || sx == 0 ? 0 : Math.max(sentServerHeartbeat, sx);
            if (sendEvery > 0) {
                // Each beat is a lone newline, sent from the shared timer thread.
                clientBeatTask = timer().scheduleAtFixedRate(() -> ws.send("\n"), sendEvery, sendEvery, TimeUnit.MILLISECONDS);
            }
            if (expectEvery > 0) {
                serverCheckTask = timer().scheduleAtFixedRate(() -> {
                    // Any incoming text refreshes lastReceivedAt, so ordinary frames count as well
                    // as heart-beats.
                    if (System.currentTimeMillis() - lastReceivedAt > expectEvery * SERVER_SILENCE_FACTOR) {
                        onServerSilent(ws);
                    }
                }, expectEvery, expectEvery, TimeUnit.MILLISECONDS);
            }
            // The kept subscriptions go out before CONNECTED is published, so a SEND that waited for
            // the connection cannot reach the server ahead of them.
            for (Map.Entry<String, String> subscription : subscriptions.entrySet()) {
                ws.send(subscribeFrame(subscription.getValue(), subscription.getKey()).encode());
            }
            // This emission releases sends waiting on the state.
            stateProcessor.onNext(State.CONNECTED);
        }
    }

    private void onServerSilent(WebSocket ws) {
        synchronized (this) {
            // The check may fire just after the socket was replaced, so a stale one does nothing.
            if (ws != webSocket) return;
            dropConnection();
        }
        // cancel skips the closing handshake with a silent server. It runs outside the lock, so no
        // OkHttp call is made while holding it.
        ws.cancel();
        lifecycleProcessor.onNext(new LifecycleEvent(LifecycleEvent.Type.FAILED_SERVER_HEARTBEAT));
        lifecycleProcessor.onNext(new LifecycleEvent(LifecycleEvent.Type.CLOSED));
    }

    /**
     * failure is null for a normal close, which then publishes only CLOSED.
     */
    private void onSocketGone(WebSocket ws, Throwable failure) {
        synchronized (this) {
            if (ws != webSocket) return;
            dropConnection();
        }
        if (failure != null) {
            // A Throwable that is not an Exception is wrapped in an IOException so the event still
            // gets an Exception.
            Exception e = failure instanceof Exception ? (Exception) failure : new IOException(failure);
            lifecycleProcessor.onNext(new LifecycleEvent(LifecycleEvent.Type.ERROR, e));
        }
        lifecycleProcessor.onNext(new LifecycleEvent(LifecycleEvent.Type.CLOSED));
    }

    private class Listener extends WebSocketListener {

        @Override
        public void onOpen(WebSocket ws, Response response) {
            synchronized (StompClient.this) {
                if (ws != webSocket) return;
                // Resetting the time here makes the silence check count from the open and not from
                // a former connection.
                lastReceivedAt = System.currentTimeMillis();
                // A negative setting is offered as 0, which means off.
                sentClientHeartbeat = Math.max(clientHeartbeat, 0);
                sentServerHeartbeat = Math.max(serverHeartbeat, 0);
                Map<String, String> headers = new LinkedHashMap<>();
                headers.put("accept-version", "1.2");
                HttpUrl url = response.request().url();
                // The host header comes from the URL OkHttp actually requested.
                headers.put("host", url.host());
                headers.put("heart-beat", sentClientHeartbeat + "," + sentServerHeartbeat);
                for (StompHeader header : connectHeaders) {
                    // Caller headers go in after the defaults, so a caller header with the same
                    // key replaces that default.
                    if (header.getKey() != null && header.getValue() != null) headers.put(header.getKey(), header.getValue());
                }
                ws.send(new StompFrame("CONNECT", headers, null).encode());
            }
            // OPENED is published after CONNECT is queued, outside the lock.
            lifecycleProcessor.onNext(new LifecycleEvent(LifecycleEvent.Type.OPENED));
        }

        @Override
        public void onMessage(WebSocket ws, String text) {
            synchronized (StompClient.this) {
                // Only the identity check holds the lock. Parsing and dispatch run outside it, so
                // subscribers do not block other calls.
                if (ws != webSocket) return;
            }
            lastReceivedAt = System.currentTimeMillis();
            List<StompFrame> frames;
            try {
                // parse returns a list, so every frame in one text message is handled in order.
                frames = StompFrame.parse(text);
            } catch (IOException e) {
                // Unparsable text is reported but leaves the connection open.
                lifecycleProcessor.onNext(new LifecycleEvent(LifecycleEvent.Type.ERROR, e));
                return;
            }
            for (StompFrame frame : frames) {
                switch (frame.command) {
                    case "CONNECTED":
                        onConnected(ws, frame);
                        break;
                    case "MESSAGE":
                        // Every MESSAGE frame goes to messageProcessor, and each topic flow
                        // filters by destination.
                        messageProcessor.onNext(frame);
                        break;
                    case "ERROR":
                        String message = frame.header("message") != null ? frame.header("message") : frame.body;
                        // A STOMP ERROR only publishes an event. The connection ends when the
                        // socket closes and onClosed runs.
                        lifecycleProcessor.onNext(new LifecycleEvent(LifecycleEvent.Type.ERROR, new IOException("STOMP ERROR: " + message)));
                        break;
                    default:
                        // RECEIPT and anything else need no action
                        break;
                }
            }
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            // Answers the server's close with a normal close, so OkHttp can finish the handshake
            // and call onClosed.
            ws.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket ws, int code, String reason) {
            onSocketGone(ws, null);
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            onSocketGone(ws, t);
        }
    }

    private static synchronized OkHttpClient client() {
        // A single OkHttpClient, so all clients share its connection pool and threads.
        if (httpClient == null) httpClient = new OkHttpClient();
        return httpClient;
    }

    private static synchronized ScheduledExecutorService timer() {
        if (timer == null) {
            // A single daemon thread runs the beats and checks of all instances and does not keep
            // the process alive.
            timer = Executors.newSingleThreadScheduledExecutor(runnable -> {
                Thread thread = new Thread(runnable, "stomp-heartbeat");
                thread.setDaemon(true);
                return thread;
            });
        }
        return timer;
    }
}
