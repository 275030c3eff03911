/*
 * Shows the about screen: the app's version name, rows that open two agreement pages in a web
 * activity, a store-rating prompt and an update check. The four rows share one onClick handler.
 * The logo has its own listeners: a tap opens a full-size image viewer of a bundled drawable, and
 * a long press opens the server switcher only on debuggable builds. The update check builds a
 * request through updateApp and passes it a Callback. The Callback's hooks wrap the request with a
 * progress indicator and turn the server JSON into an UpdateAppBean, and checkNewApp then starts
 * the request.
 */
package com.bratatro.ehugroup.module.mine.about

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseActivity
import com.bratatro.ehugroup.base.SimpleTitleWebActivity
import com.bratatro.ehugroup.constant.Constants
import com.bratatro.ehugroup.data.model.CheckUpdate
import com.bratatro.ehugroup.utilitie.update.Callback
import com.bratatro.ehugroup.utilitie.update.UpdateAppHttpUtil
import com.bratatro.ehugroup.utilitie.update.updateApp
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.lxj.xpopup.interfaces.XPopupImageLoader
import com.vector.update_app.UpdateAppBean
import java.io.File
import kotlin.math.roundToInt
import kotlinx.android.synthetic.main.act_about.*

class AboutAct : BaseActivity(), View.OnClickListener {

    override fun getLayoutRes() = R.layout.act_about

    override fun initView() {
        initToolbar(getString(R.string.about))
        // The version name is formatted into the version_code_hint string resource, so the
        // placeholder in that resource decides where it appears in the text.
        tv_version_code.text = getString(R.string.version_code_hint, AppUtils.getAppVersionName())
    }

    override fun initAction() {
        ll_agreement.setOnClickListener(this)
        ll_policy.setOnClickListener(this)
        ll_evaluate.setOnClickListener(this)
        ll_check_upgrade.setOnClickListener(this)

        // Returning true consumes the long press on every build, so on a non-debuggable build a
        // long press does nothing and the tap listener below does not also fire for it.
        iv_ehu_logo.setOnLongClickListener {
            if (Constants.DEBUGGABLE) {
                startActivity(Intent(this, ChangeBaseUrlAct::class.java))
            }
            true
        }
        iv_ehu_logo.setOnClickListener {
            XPopup.Builder(this)
                    .asImageViewer(iv_ehu_logo, R.drawable.qr_code, object : XPopupImageLoader {
                        override fun loadImage(position: Int, uri: Any, imageView: ImageView) {
                            // Target.SIZE_ORIGINAL asks Glide for the image at its own pixel size
                            // instead of scaling it to the ImageView, so the viewer shows it at
                            // full resolution.
                            Glide.with(this@AboutAct).load(uri).apply(RequestOptions().override(Target.SIZE_ORIGINAL)).into(imageView)
                        }

                        override fun getImageFile(context: Context, uri: Any): File {
                            // submit().get() blocks the calling thread until Glide has fetched the
                            // file, and throws if the load fails.
                            return Glide.with(context).downloadOnly().load(uri).submit().get()
                        }
                    })
                    .show()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_agreement -> {
                val intent = Intent(this, SimpleTitleWebActivity::class.java)
                intent.putExtra("title", "易乎团长")
                intent.putExtra("url", "https://web.company.example/static/web/pact/index.html?pact=appehugroupuser")
                startActivity(intent)
            }
            R.id.ll_policy -> {
                val intent = Intent(this, SimpleTitleWebActivity::class.java)
                intent.putExtra("title", "易乎团长")
                intent.putExtra("url", "https://web.company.example/static/web/pact/index.html?pact=appehugroupcommun")
                startActivity(intent)
            }
            R.id.ll_evaluate -> {
                // Tapping outside cannot dismiss the dialog, and its width is capped at 80% of the
                // screen (a 1080 px wide screen gives 864). Confirming calls evaluate.
                XPopup.Builder(this)
                        .dismissOnTouchOutside(false)
                        .maxWidth((ScreenUtils.getScreenWidth() * 0.8).roundToInt())
                        .asConfirm(null, "即将去应用商店评价，立即前往？", OnConfirmListener(::evaluate))
                        .bindLayout(R.layout.dlg_with_two_btn)
                        .show()
            }
            R.id.ll_check_upgrade -> checkUpdate()
        }
    }

    private fun checkUpdate() {
        // The configuration lambda runs with a receiver that supplies setParams and setThemeColor.
        // That is why only the colour lookup needs the explicit this@AboutAct context.
        val updateAppManager = updateApp("common/checkUpdate", UpdateAppHttpUtil(), {
            val params = HashMap<String, String>()
            params["appType"] = "19"
            params["appVersion"] = AppUtils.getAppVersionName()
            setParams(params)
            setThemeColor(ContextCompat.getColor(this@AboutAct, R.color.orange))
        })

        // The hooks run around the request. The progress dialog is shown before it and dismissed
        // after it, and noNewApp shows a toast. parseJson returns the bean that describes the
        // available update.
        val callback = Callback()
        callback.onBefore {
            showProgress()
        }
        callback.onAfter {
            dismissProgress()
        }
        callback.noNewApp {
            ToastUtils.showShort("您已经是最新版本了")
        }
        callback.parseJson {
            val checkUpdate = JSON.parseObject(it, CheckUpdate::class.java)

            // appLevel 0 or 1 offers the update, 1 makes it mandatory
            UpdateAppBean()
                    .setUpdate(when (checkUpdate.appLevel) {
                        // For example, appLevel 2 gives "No" with constraint false, appLevel 1
                        // gives "Yes" with constraint true, and appLevel 0 gives "Yes" with
                        // constraint false.
                        0, 1 -> "Yes"
                        else -> "No"
                    })
                    .setNewVersion(checkUpdate.appVersion)
                    .setApkFileUrl(checkUpdate.appUrl)
                    .setUpdateLog(checkUpdate.updateDescription)
                    .setConstraint(checkUpdate.appLevel == 1)
        }
        updateAppManager.checkNewApp(callback)
    }

    private fun evaluate() {
        val marketIntent = Intent(Intent.ACTION_VIEW)
        try {
            // The market scheme is handled by whatever store app is installed. When none is
            // registered, startActivity throws ActivityNotFoundException, which is caught below to
            // show a toast instead of crashing.
            val uri = Uri.parse("market://details?id=${AppUtils.getAppPackageName()}")
            // The store opens in its own task rather than on this activity's back stack.
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            marketIntent.data = uri
            startActivity(marketIntent)
        } catch (e: ActivityNotFoundException) {
            ToastUtils.showShort("没有找到应用商店！")
        }
    }
}
