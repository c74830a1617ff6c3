package com.videogo.openapi;

// Stand-in for the Ezviz open SDK's EZOpenSDKListener: the stream callback a local recording receives.
public class EZOpenSDKListener {
    public interface EZStandardFlowCallback {
        void onStandardFlowCallback(int type, byte[] data, int length);
    }
}
