/*
 * Stand-in for Umeng share's WXCallbackActivity (com.umeng.socialize.weixin.view, not served): the
 * screen the WeChat app calls back into. The WeChat app isn't here, so no call carries a result:
 * the screen closes at once.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
