/*
 * Shows the invite screen. It requests commission data through InviteVM, shows the loading state
 * with a progress indicator, and writes the earned total in red. Taps open the rules screen, the
 * commission statistics screen or a bottom share sheet. The share sheet sends a register link
 * built from the logged-in user's phone to WeChat or WeChat Moments through Umeng, or opens a
 * popup with a QR code of the same link. Umeng needs share results forwarded through
 * onActivityResult so that it can report them to the shared listener.
 */
package com.bratatro.ehugroup.module.home.invite

import android.content.Intent
import android.graphics.Color
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseActivity
import com.bratatro.ehugroup.constant.Constants
import com.bratatro.ehugroup.data.local.CacheMgt
import com.bratatro.ehugroup.request.NetworkError
import com.bratatro.ehugroup.utilitie.glide.GlideApp
import com.bratatro.ehugroup.utilitie.utils.MoneyTextUtil
import com.bratatro.ehugroup.utilitie.utils.StringUtil
import com.king.zxing.util.CodeUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.core.CenterPopupView
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import kotlinx.android.synthetic.main.act_invite.*
import kotlinx.android.synthetic.main.dlg_face_invite.view.*
import kotlinx.android.synthetic.main.dlg_share_invite.view.*

/**
 * 邀请
 */
class InviteAct : BaseActivity(), View.OnClickListener {

    // Created lazily on first use in initAction, and scoped to this activity through
    // ViewModelProvider.
    private val viewModel: InviteVM by lazy {
        ViewModelProvider(this).get(InviteVM::class.java)
    }

    // Used by both share targets. Start, result and cancel are ignored, and only an error shows a
    // short toast with the throwable's message.
    private val umShareListener: UMShareListener = object : UMShareListener {

        override fun onStart(platform: SHARE_MEDIA?) {}

        override fun onResult(platform: SHARE_MEDIA?) {}

        override fun onCancel(platform: SHARE_MEDIA?) {}

        override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
            ToastUtils.showShort("分享失败：${t?.message}")
        }
    }

    override fun getLayoutRes(): Int = R.layout.act_invite

    override fun initView() {
        initToolbar(getString(R.string.invite_title))
        iv_rule.setOnClickListener(this)
        iv_invite.setOnClickListener(this)
        ll_info.setOnClickListener(this)

    }

    override fun initAction() {
        // Every LoadStatus change goes to NetworkError.statusWithProgress, which decides whether
        // to show or hide progress for this activity.
        viewModel.listState.observe(this, Observer {
            NetworkError.statusWithProgress(this, it)
        })
        viewModel.list.observe(this, Observer {
            // Only the first entry's totalCommissionAmount is shown. A null or empty list shows
            // 0.0, formatted by MoneyTextUtil, as red text between "已获得" and "元提成".
            SpanUtils.with(tv_total)
                    .append("已获得")
                    .append(MoneyTextUtil.getMoneyText(if (!it.isNullOrEmpty()) it[0].totalCommissionAmount else 0.0))
                    .setForegroundColor(Color.RED)
                    .append("元提成")
                    .create()
        })
        viewModel.requestList()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_rule -> ActivityUtils.startActivity(InviteRuleAct::class.java)
            R.id.iv_invite -> showSharePop()
            R.id.ll_info -> CommissionStatisticsAct.start()
        }
    }

    private fun showSharePop() {
        val info = CacheMgt.queryLoginInfo()
        // With no cached login the invite code line shows only its label.
        val phone = info?.user?.phone ?: ""
        XPopup.Builder(this)
                .asCustom(object : BottomPopupView(this) {
                    override fun getImplLayoutId(): Int = R.layout.dlg_share_invite

                    override fun onCreate() {
                        SpanUtils.with(tv_invite_code)
                                .append("邀请码：")
                                .setForegroundColor(Color.BLACK)
                                .append(phone)
                                .setForegroundColor(Color.RED)
                                .create()
                        tv_wx_circle.setOnClickListener {
                            // dismissWith starts the share only after the sheet finishes closing.
                            // The Moments and WeChat handlers differ only in the SHARE_MEDIA
                            // target.
                            dismissWith {
                                ShareAction(this@InviteAct)
                                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                        .withMedia(UMWeb(
                                                getShareUrl(),
                                                "邀请您加入【易乎团购】团长，百万家庭0成本创业首选",
                                                "0成本，0风险，在家兼职就能做",
                                                UMImage(this@InviteAct, R.mipmap.ic_launcher)
                                        ))
                                        .setCallback(umShareListener)
                                        .share()
                            }
                        }
                        tv_wx.setOnClickListener {
                            dismissWith {
                                ShareAction(this@InviteAct)
                                        .setPlatform(SHARE_MEDIA.WEIXIN)
                                        .withMedia(UMWeb(
                                                getShareUrl(),
                                                "邀请您加入【易乎团购】团长，百万家庭0成本创业首选",
                                                "0成本，0风险，在家兼职就能做",
                                                UMImage(this@InviteAct, R.mipmap.ic_launcher)
                                        ))
                                        .setCallback(umShareListener)
                                        .share()
                            }
                        }
                        // The sheet closes before the QR popup opens, so the two popups never
                        // stack.
                        tv_face.setOnClickListener {
                            dismiss()
                            showFacePop()
                        }
                    }

                })
                .show()
    }

    // Builds WEB_URL plus presell/#/register, with invitedName set to the phone masked by
    // StringUtil.hidePhoneMiddle and invitedCode set to the full phone. With no logged-in user it
    // returns an empty string.
    private fun getShareUrl(): String {
        CacheMgt.queryLoginInfo()?.user?.let {
            return "${Constants.WEB_URL}presell/#/register?invitedName=${StringUtil.hidePhoneMiddle(it.phone)}&invitedCode=${it.phone}"
        }
        return ""
    }

    private fun showFacePop() {
        XPopup.Builder(this)
                .dismissOnTouchOutside(false)
                .asCustom(object : CenterPopupView(this) {
                    override fun getImplLayoutId(): Int = R.layout.dlg_face_invite

                    override fun onCreate() {
                        val qrCode = iv_qr_code.layoutParams
                        // The view is a square whose side is 80% of the screen width. A 1080 px
                        // wide screen gives 864 px, the same size passed to createQRCode, so the
                        // bitmap fills the view.
                        qrCode.height = (ScreenUtils.getScreenWidth() * 0.8).toInt()
                        qrCode.width = (ScreenUtils.getScreenWidth() * 0.8).toInt()
                        iv_qr_code.layoutParams = qrCode
                        val qrcode = CodeUtils.createQRCode(getShareUrl(), (ScreenUtils.getScreenWidth() * 0.8).toInt())
                        GlideApp.with(this@InviteAct)
                                .load(qrcode)
                                .simpleOptions()
                                .into(iv_qr_code)
                        iv_close.setOnClickListener { dismiss() }
                    }
                })
                .show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The share platform returns its result to this activity. UMShareAPI needs it forwarded so
        // that it can call umShareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        /**
         * Launches from the current top activity. CLEAR_TOP with SINGLE_TOP reuses an existing
         * InviteAct in the task and finishes the activities above it, instead of stacking a second
         * copy.
         */
        fun start() {
            val topActivity = ActivityUtils.getTopActivity()
            val intent = Intent(topActivity, InviteAct::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            topActivity.startActivity(intent)

        }
    }
}
