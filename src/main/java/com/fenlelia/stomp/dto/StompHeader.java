package com.fenlelia.stomp.dto;

/**
 * One STOMP header line. The value may be null, in which case the header is left out of the frame.
 */
public class StompHeader {

    private final String key;
    private final String value;

    public StompHeader(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
