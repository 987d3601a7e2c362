package com.fenlelia.stomp;

/**
 * Entry point: builds a STOMP client over a WebSocket transport.
 */
public final class Stomp {

    public enum ConnectionProvider {
        OKHTTP
    }

    private Stomp() {
    }

    public static StompClient over(ConnectionProvider provider, String uri) {
        return new StompClient(uri);
    }
}
