package com.brivaro.icvss.api;

import org.json.JSONObject;

/**
 * Stand-in for the peephole cloud SDK's listener: every answer arrives as a JSON message with a "method".
 */
public interface ICVSSListener {
    void onDisconnect(int code);

    void onPingPong(int code);

    void onMeaasgeResponse(JSONObject message);
}
