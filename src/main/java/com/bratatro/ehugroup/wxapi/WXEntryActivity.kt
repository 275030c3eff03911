/*
 * Takes its behaviour unchanged from the Umeng WeChat callback activity.
 */
package com.bratatro.ehugroup.wxapi

import com.umeng.socialize.weixin.view.WXCallbackActivity

class WXEntryActivity : WXCallbackActivity()
