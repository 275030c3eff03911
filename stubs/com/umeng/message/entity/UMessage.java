/*
 * Stand-in for Umeng push's UMessage (com.umeng.message.entity, not served): a push message read
 * from its JSON, {"body": {"custom": "..."}} (custom: the app's own payload).
 */
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {
    public String custom;

    public UMessage(JSONObject json) {
        JSONObject body = json.optJSONObject("body");
        if (body != null) custom = body.optString("custom");
    }
}
