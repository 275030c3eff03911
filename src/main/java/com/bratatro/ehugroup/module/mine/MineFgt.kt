/*
 * Shows the logged-in store's profile tab: an avatar and name read from the cached login info, and
 * a set of entries that each open another screen or a dialog through one click handler. The
 * sub-account entry is shown only for a main account. Logging out opens the login screen in a
 * fresh task and clears stored data on an I/O thread, and the QR dialog loads the store's code
 * image from the same cache. An EventBus subscriber keeps the avatar and name in step when login
 * info changes elsewhere.
 */
package com.bratatro.ehugroup.module.mine

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ThreadUtils
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseFragment
import com.bratatro.ehugroup.base.SimpleTitleWebActivity
import com.bratatro.ehugroup.constant.Constants
import com.bratatro.ehugroup.data.local.CacheMgt
import com.bratatro.ehugroup.eventbus.LoginInfoChangeEvent
import com.bratatro.ehugroup.module.mine.about.AboutAct
import com.bratatro.ehugroup.module.mine.login.LoginAct
import com.bratatro.ehugroup.module.mine.merchant.MerchantInfoAct
import com.bratatro.ehugroup.module.mine.password.UpdatePwdAct
import com.bratatro.ehugroup.module.mine.subaccount.SubAccountAct
import com.bratatro.ehugroup.module.mine.withdraw.RewardAct
import com.bratatro.ehugroup.utilitie.cleanData
import com.bratatro.ehugroup.utilitie.glide.GlideApp
import com.gyf.immersionbar.ImmersionBar
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.math.roundToInt

class MineFgt : BaseFragment(), View.OnClickListener {

    companion object {

        @JvmStatic
        fun newInstance(): MineFgt = MineFgt()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        registerEvent()
        return inflater.inflate(R.layout.fgt_mine, container, false)
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColor(R.color.dark_yellow)
            .statusBarDarkFont(true, 0.16f)
            .init()
    }

    /**
     * Every clickable view routes to onClick on this fragment; the ?. lookups skip any view the
     * layout lacks.
     */
    override fun initView(view: View) {
        view.apply {
            findViewById<ImageView>(R.id.iv_user_head_icon)?.setOnClickListener(this@MineFgt)
            findViewById<TextView>(R.id.tv_store_name)?.setOnClickListener(this@MineFgt)
            findViewById<TextView>(R.id.tv_update)?.setOnClickListener(this@MineFgt)
            findViewById<LinearLayout>(R.id.ll_change_password)?.setOnClickListener(this@MineFgt)
            findViewById<LinearLayout>(R.id.ll_sub_account)?.setOnClickListener(this@MineFgt)
            findViewById<LinearLayout>(R.id.ll_help)?.setOnClickListener(this@MineFgt)
            findViewById<LinearLayout>(R.id.ll_server)?.setOnClickListener(this@MineFgt)
            findViewById<LinearLayout>(R.id.ll_login_out)?.setOnClickListener(this@MineFgt)
            findViewById<LinearLayout>(R.id.ll_about)?.setOnClickListener(this@MineFgt)
            findViewById<TextView>(R.id.tv_qrcode)?.setOnClickListener(this@MineFgt)
            findViewById<LinearLayout>(R.id.ll_withdraw)?.setOnClickListener(this@MineFgt)

            // Afterwards the header is refreshed by onLoginInfoChanged rather than by rereading
            // the cache.
            initUI(this)
        }
    }

    private fun initUI(view: View) {
        val info = CacheMgt.queryLoginInfo()
        // Image and name are filled only while the fragment has a context; a missing login record
        // leaves the name empty and passes a null avatar to Glide.
        context?.let { ctx ->
            view.findViewById<ImageView>(R.id.iv_user_head_icon)?.apply {
                GlideApp.with(ctx).load(info?.store?.headAvatar).simpleCircleOptions().into(this)
            }
            view.findViewById<TextView>(R.id.tv_store_name)?.apply {
                text = info?.store?.communityName ?: ""
            }
        }
        // Sub accounts are managed only by a main account (parentId == 0)
        view.findViewById<LinearLayout>(R.id.ll_sub_account).apply {
            // The null check comes first so that a missing user or parentId hides the entry
            // instead of comparing null to 0.
            visibility = if (info?.user?.parentId != null && info.user?.parentId == 0) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    private fun logout() {
        XPopup.Builder(context)
            .dismissOnTouchOutside(false)
            .maxWidth((ScreenUtils.getScreenWidth() * 0.8).roundToInt())
            .asConfirm(null, "确定退出登录吗？", {
                // Starting the login screen with NEW_TASK and CLEAR_TASK drops this activity and
                // the rest of the back stack, so the user cannot go back to the logged-in screens;
                // data cleanup is then started on an I/O thread and its success is only logged.
                startActivity(Intent(activity, LoginAct::class.java).apply {
                    this.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                })
                ThreadUtils.executeByIo(object : ThreadUtils.SimpleTask<Unit>() {

                    override fun doInBackground() {
                        LogUtils.d("Clear data doInBackground.")
                        cleanData()
                    }

                    override fun onSuccess(result: Unit?) {
                        LogUtils.d("Clear data success.")
                    }
                })
            })
            .bindLayout(R.layout.dlg_with_two_btn)
            .show()
    }

    private fun showCustomerDlg() {
        XPopup.Builder(context)
            .dismissOnTouchOutside(false)
            .maxWidth((ScreenUtils.getScreenWidth() * 0.8).roundToInt())
            .asConfirm(null, "欢迎联系星河团长客服\n4000-123-456", {
                startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-0123-456")))
            })
            .bindLayout(R.layout.dlg_with_two_btn)
            .show()
    }

    override fun onClick(v: View?) {
        // Avatar, store name and the update text all open merchant info with the same false
        // argument; ids not listed fall through with no action.
        when (v?.id) {
            R.id.iv_user_head_icon, R.id.tv_store_name, R.id.tv_update -> {
                MerchantInfoAct.start(false)
            }
            R.id.ll_change_password -> {
                UpdatePwdAct.start(UpdatePwdAct.CHANGE_TYPE_MODIFY)
            }
            R.id.ll_sub_account -> {
                ActivityUtils.startActivity(SubAccountAct::class.java)
            }
            R.id.ll_withdraw -> {
                RewardAct.start(1)
            }
            R.id.ll_help -> {
                startActivity(Intent(activity, SimpleTitleWebActivity::class.java).apply {
                    this.putExtra("url", Constants.HELP_URL)
                })
            }
            R.id.ll_server -> {
                showCustomerDlg()
            }
            R.id.ll_login_out -> {
                logout()
            }
            R.id.ll_about -> {
                ActivityUtils.startActivity(AboutAct::class.java)
            }
            R.id.tv_qrcode -> {
                showBarcode()
            }
        }
    }

    private fun showBarcode() {
        // Nothing is shown while the host activity is null.
        mActivity?.apply {
            XPopup.Builder(this)
                .dismissOnTouchOutside(false)
                .asCustom(
                    object : CenterPopupView(this@apply) {

                        override fun onCreate() {
                            val ivQR = findViewById<ImageView>(R.id.iv_qr_code)
                            // The QR image is made a square 80% of the screen width, truncated
                            // with toInt: 1081 px gives 864, whereas the confirm dialogs round the
                            // same product to 865.
                            ivQR.layoutParams = ivQR.layoutParams.apply {
                                height = (ScreenUtils.getScreenWidth() * 0.8).toInt()
                                width = (ScreenUtils.getScreenWidth() * 0.8).toInt()
                            }

                            // Name and code URL are reread from the cache each time the dialog is
                            // created, so they reflect the latest stored login info.
                            val info = CacheMgt.queryLoginInfo()
                            findViewById<TextView>(R.id.tv_title).text =
                                info?.store?.communityName ?: ""
                            GlideApp.with(this@MineFgt.mActivity!!)
                                .load(info?.store?.miniCodeUrl)
                                .simpleOptions()
                                .into(ivQR)
                            findViewById<ImageView>(R.id.iv_close).setOnClickListener {
                                dismiss()
                            }
                        }

                        override fun getImplLayoutId(): Int {
                            return R.layout.dlg_face_invite
                        }
                    }
                ).show()
        }
    }

    /**
     * Delivered on the main thread, so the views can be touched directly; view and context are
     * null-checked because the event can arrive while the fragment has no view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginInfoChanged(event: LoginInfoChangeEvent) {
        event.info.store?.headAvatar?.apply {
            // A blank avatar URL is ignored and the current image is kept, while the store name is
            // always set, even to null, which leaves the TextView empty.
            if (isNotBlank()) {
                view?.findViewById<ImageView>(R.id.iv_user_head_icon)?.let { imageView ->
                    context?.let {
                        GlideApp.with(it).load(this)
                            .simpleCircleOptions().into(imageView)
                    }
                }
            }
        }
        view?.findViewById<TextView>(R.id.tv_store_name)?.text = event.info.store?.communityName
    }
}
