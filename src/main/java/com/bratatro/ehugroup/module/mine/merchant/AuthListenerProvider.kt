/*
 * Turns a finished social-login authorization into stored WeChat binding data for the merchant
 * info screen. Each call to the provider builds a new listener tied to the same activity. On
 * success the listener reads openid, profile_image_url and name from the result map and writes
 * them into act.info. It then swaps the "bind" prompt for the avatar and nickname views. Failure,
 * cancel and error each show only a toast.
 */
package com.bratatro.ehugroup.module.mine.merchant

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.utilitie.glide.GlideApp
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.bean.SHARE_MEDIA

/** 友盟授权监听者的提供者 */
internal class AuthListenerProvider(private val act: MerchantInfoAct)
    : () -> UMAuthListener {

    override fun invoke(): UMAuthListener {
        return object : UMAuthListener {

            override fun onComplete(platform: SHARE_MEDIA?, action: Int, data: Map<String, String>?) {
                // A null map or a missing key becomes an empty string through orEmpty, so either
                // case falls into the failure branch below.
                val openId = data?.get("openid").orEmpty()
                val avatar = data?.get("profile_image_url").orEmpty()
                val nick = data?.get("name").orEmpty()
                // Only openId and nick must be non-blank, so an empty avatar URL is still stored
                // and passed to Glide.
                if (openId.isNotBlank() && nick.isNotBlank()) {
                    act.info.openId = openId
                    act.info.wechatAvatar = avatar
                    act.info.wechatNick = nick

                    //更新UI
                    act.findViewById<TextView>(R.id.tv_bind_wx).visibility = View.GONE
                    act.findViewById<ImageView>(R.id.iv_wx_avatar).visibility = View.VISIBLE
                    act.findViewById<TextView>(R.id.tv_wx_nickname).visibility = View.VISIBLE

                    act.findViewById<TextView>(R.id.tv_wx_nickname).text = nick
                    // The avatar goes into the same image view made visible above, loaded with
                    // circular options through the app's generated Glide API.
                    GlideApp.with(act)
                            .load(avatar)
                            .simpleCircleOptions()
                            .into(act.findViewById<ImageView>(R.id.iv_wx_avatar))
                } else {
                    ToastUtils.showShort("获取授权信息失败，请重新尝试！")
                }
            }

            override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
                ToastUtils.showShort("授权取消！")
            }

            override fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?) {
                ToastUtils.showShort("授权失败！")
            }

            /**
             * Nothing happens at start, so no progress indicator is shown while authorization
             * runs.
             */
            override fun onStart(platform: SHARE_MEDIA?) {}

        }
    }

}
