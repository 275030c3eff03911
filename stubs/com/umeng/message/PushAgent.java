/*
 * Stand-in for Umeng push's PushAgent (com.umeng.message, not served): the push service is a host
 * that isn't here; this keeps the device's aliases (by type) in memory and answers each alias call
 * through its callback on the main thread.
 */
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class PushAgent {
    private static PushAgent instance;
    private final Map<String, Set<String>> aliases = new HashMap<>();

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) instance = new PushAgent();
        return instance;
    }

    /** Makes [alias] the only alias of [type]. */
    public void setAlias(String alias, String type, UTrack.ICallBack callback) {
        Set<String> set = new LinkedHashSet<>();
        set.add(alias);
        synchronized (aliases) { aliases.put(type, set); }
        answer(callback, true, "alias set: " + type + "/" + alias);
    }

    public void addAlias(String alias, String type, UTrack.ICallBack callback) {
        synchronized (aliases) {
            if (!aliases.containsKey(type)) aliases.put(type, new LinkedHashSet<String>());
            aliases.get(type).add(alias);
        }
        answer(callback, true, "alias added: " + type + "/" + alias);
    }

    public void deleteAlias(String alias, String type, UTrack.ICallBack callback) {
        boolean removed;
        synchronized (aliases) { removed = aliases.containsKey(type) && aliases.get(type).remove(alias); }
        answer(callback, removed, removed ? "alias deleted: " + type + "/" + alias : "no such alias: " + type + "/" + alias);
    }

    private void answer(final UTrack.ICallBack callback, final boolean success, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMessage(success, message);
            }
        });
    }
}
