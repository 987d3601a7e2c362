package com.fenlelia;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean(null);
    public static final String APPLICATION_ID = "com.fenlelia";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "prod";
    public static final int VERSION_CODE = 15;
    public static final String VERSION_NAME = "1.15";
    public static final String CHAT_URL = "wss://api.example/ws-chat/websocket";
    public static final String SERVER_URL = "https://api.example/";
}
