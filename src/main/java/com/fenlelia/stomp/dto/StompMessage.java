package com.fenlelia.stomp.dto;

/**
 * A MESSAGE frame delivered on a subscribed topic; the app reads only its body.
 */
public class StompMessage {

    private final String payload;

    public StompMessage(String payload) {
        this.payload = payload;
    }

    public String getPayload() {
        return payload;
    }
}
