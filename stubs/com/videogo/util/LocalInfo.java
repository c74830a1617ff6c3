package com.videogo.util;

// Stand-in for the Ezviz open SDK's LocalInfo: holds the access token of the signed-in Ezviz account.
public class LocalInfo {
    private static final LocalInfo INSTANCE = new LocalInfo();
    private volatile String accessToken = "";

    public static LocalInfo getInstance() {
        return INSTANCE;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken == null ? "" : accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
