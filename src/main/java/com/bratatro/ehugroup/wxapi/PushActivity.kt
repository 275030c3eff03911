/*
 * Handles a tapped push notification by parsing its JSON body and passing the message's custom
 * field to MainActivity, then closing itself.
 */
package com.bratatro.ehugroup.wxapi

import android.content.Intent
import com.bratatro.ehugroup.module.main.MainActivity
import com.umeng.message.UmengNotifyClickActivity
import com.umeng.message.entity.UMessage
import org.json.JSONObject

/**
 * push跳转
 */
class PushActivity : UmengNotifyClickActivity() {
    override fun onMessage(intent: Intent?) {
        super.onMessage(intent)

        val body = intent?.getStringExtra("body")
        // A missing or blank body launches nothing, and this activity is not finished.
        if(!body.isNullOrBlank()) {
            val msg = UMessage(JSONObject(body))
            val launchIntent = Intent(this, MainActivity::class.java).apply {
                // MainActivity reads this payload under the "PUSH_MSG" key.
                putExtra("PUSH_MSG", msg.custom)
            }
            startActivity(launchIntent)
            finish()
        }
    }
}
