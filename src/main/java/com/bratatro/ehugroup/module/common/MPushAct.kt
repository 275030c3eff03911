/*
 * Umeng notification-click activity that lets the parent class handle each message, then logs the
 * intent's body extra under the push tag.
 */
package com.bratatro.ehugroup.module.common

import android.content.Intent

import com.blankj.utilcode.util.LogUtils
import com.bratatro.ehugroup.constant.Tags
import com.umeng.message.UmengNotifyClickActivity

class MPushAct : UmengNotifyClickActivity() {

  override fun onMessage(intent: Intent?) {
    super.onMessage(intent)
    LogUtils.dTag(Tags.PUSH, "MPushAct.onMessage. body = [${intent?.getStringExtra("body")}]")
  }
}
