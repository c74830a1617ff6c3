package com.videogo.openapi.bean;

// Stand-in for the Ezviz open SDK's EZAccessToken bean.
public class EZAccessToken {
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
