/*
 * Stand-in for Umeng share's UMShareAPI (com.umeng.socialize, not served): WeChat sign-in.
 * The WeChat app is a host that isn't here: getPlatformInfo answers, on the main thread, with the
 * account configured in the settings (data keys openid, uid, name, iconurl, profile_image_url), or
 * fails (onError) when none is configured.
 * Settings (Java system properties, read at call time):
 *   stub.wechat.openid  openid of the WeChat account (unset: WeChat is not installed)
 *   stub.wechat.name    its nickname
 *   stub.wechat.avatar  its avatar URL
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    /** The action code passed to UMAuthListener for getPlatformInfo. */
    public static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;
    private UMShareConfig shareConfig = new UMShareConfig();

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        return instance;
    }

    public UMShareConfig getShareConfig() {
        return shareConfig;
    }

    public void setShareConfig(UMShareConfig config) {
        shareConfig = config;
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        listener.onStart(platform);
        final String openId = System.getProperty("stub.wechat.openid");
        final Map<String, String> data = new HashMap<>();
        if (openId != null) {
            data.put("openid", openId);
            data.put("uid", openId);
            data.put("name", System.getProperty("stub.wechat.name", ""));
            data.put("iconurl", System.getProperty("stub.wechat.avatar", ""));
            data.put("profile_image_url", data.get("iconurl"));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (openId == null) {
                    listener.onError(platform, ACTION_GET_PROFILE, new IllegalStateException("未安装微信客户端 (WeChat is not installed)"));
                } else {
                    listener.onComplete(platform, ACTION_GET_PROFILE, data);
                }
            }
        });
    }

    /** Drops this instance (and its config): the next get() makes a new one. */
    public void release() {
        synchronized (UMShareAPI.class) {
            if (instance == this) instance = null;
        }
    }

    /** Results of the WeChat app's screens; sign-in and share answer directly, so there is none to hand on. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
