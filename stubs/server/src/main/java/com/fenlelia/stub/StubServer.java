/*
 * Part of the stand-in for the app's backend (written for this project; not the real server).
 * Entry point: one MockWebServer on 127.0.0.1 serving the REST API (ApiDispatcher), the chat
 * WebSocket and the uploaded files, all backed by one in-memory Store.
 * Standalone: mvn -q -f stubs/server/pom.xml compile exec:java -Dport=8089
 */
package com.fenlelia.stub;

import java.io.IOException;
import java.net.InetAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.MockWebServer;

public final class StubServer {
    private static final Logger REQUEST_LOG = Logger.getLogger(MockWebServer.class.getName());
    private final MockWebServer server;
    private final Store store;
    private final String url;

    private StubServer(MockWebServer server, Store store, String url) {
        this.server = server;
        this.store = store;
        this.url = url;
    }

    /** Starts on 127.0.0.1 at the given port (0 = any free port). */
    public static StubServer start(int port) throws IOException {
        // MockWebServer logs every request at INFO; in-process (the app's tests) that is only noise.
        REQUEST_LOG.setLevel(Level.WARNING);
        MockWebServer server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), port);
        String url = "http://127.0.0.1:" + server.getPort() + "/";
        Store store = new Store(url);
        server.setDispatcher(new ApiDispatcher(store, new ChatHub(store)));
        return new StubServer(server, store, url);
    }

    /** The base URL, e.g. "http://127.0.0.1:8089/"; the app appends "api/". */
    public String url() {
        return url;
    }

    public Store store() {
        return store;
    }

    public void stop() {
        try {
            server.shutdown();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        StubServer s = start(Integer.parseInt(System.getProperty("port", "8089")));
        REQUEST_LOG.setLevel(Level.INFO);
        System.out.println("[stub] server at " + s.url() + " (REST " + s.url() + "api/, chat ws://127.0.0.1:"
                + s.server.getPort() + "/ws-chat/websocket)");
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        Thread.currentThread().join();
    }
}
