/*
 * Stand-in for Umeng push's UmengNotifyClickActivity (com.umeng.message, not served): the screen a
 * tapped notification opens; it hands the notification (the Intent, message JSON in the "body"
 * extra, e.g. {"body":{"custom":"..."}}) to onMessage.
 */
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UmengNotifyClickActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onMessage(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onMessage(intent);
    }

    public void onMessage(Intent intent) {
    }
}
