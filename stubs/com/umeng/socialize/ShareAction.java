/*
 * Stand-in for Umeng share's ShareAction (com.umeng.socialize, not served): share() hands the
 * content to the WeChat app, a host that isn't here. With a WeChat account set (stub.wechat.openid,
 * see UMShareAPI) the content is kept in {@link #shared} and the listener gets onStart, then
 * onResult; without one, onError saying WeChat is not installed (both on the main thread).
 */
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    /** What was handed to WeChat, oldest first (UMImage or UMWeb). */
    public static final java.util.List<Object> shared = new java.util.ArrayList<>();
    private final Activity activity;
    private SHARE_MEDIA platform;
    private Object media;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        media = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        media = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        if (callback == null) return;
        callback.onStart(platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (System.getProperty("stub.wechat.openid") != null) {
                    shared.add(media);
                    callback.onResult(platform);
                } else callback.onError(platform, new IllegalStateException("未安装微信客户端 (WeChat is not installed)"));
            }
        });
    }
}
