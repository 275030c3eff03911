/*
 * Collects the payout details a user must supply before saving: a WeChat account bound through
 * Umeng authorization, and an ID card number plus a portrait-side photo read by Baidu OCR. start()
 * may pass a HeadWXAuth, and its authInfo seeds the mutable authInfo field. The WeChat callback,
 * the ID card flow and the upload observer all write into that same field. Tapping the ID card
 * image runs these steps in order: permission request, OCR token setup, camera capture,
 * recognition, name check, compression and upload, with the uploaded URL coming back through the
 * view model. Save validates the account, the ID number and the picture, then hands a cleaned copy
 * to the view model, and the screen closes once the save is reported.
 */
package com.bratatro.ehugroup.module.mine.withdraw

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.AccessToken
import com.baidu.ocr.sdk.model.IDCardParams
import com.baidu.ocr.sdk.model.IDCardResult
import com.baidu.ocr.ui.camera.CameraActivity
import com.baidu.ocr.ui.camera.CameraNativeHelper
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseActivity
import com.bratatro.ehugroup.data.model.finance.HeadWXAuth
import com.bratatro.ehugroup.data.model.finance.WXAuth
import com.bratatro.ehugroup.request.NetworkError
import com.bratatro.ehugroup.utilitie.glide.GlideApp
import com.lxj.xpopup.XPopup
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareConfig
import com.umeng.socialize.bean.SHARE_MEDIA
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import top.zibin.luban.Luban
import java.io.File
import kotlin.math.roundToInt

/**
 * The activity is its own click listener, so each of the five clickable views registered in
 * initView is handled by the single when in onClick.
 */
class ReceiptInfoAct : BaseActivity(), View.OnClickListener {

    companion object {
        /**
         * start() writes the HeadWXAuth under this key and initView reads it back with the same
         * key, so the two must stay in step.
         */
        private const val ARGS_AUTH_INFO = "auth_info"
        /**
         * onActivityResult only reacts to this code together with RESULT_OK; a cancelled capture
         * is ignored.
         */
        const val REQUEST_CODE_ID_CARD = 200
        const val REQUEST_CODE_CHOOSE_PIC = 100
        /**
         * When authInfo is null the bundle stays empty, so the screen opens with nothing prefilled
         * and headWXAuth stays null.
         */
        fun start(authInfo: HeadWXAuth?) {
            val bundle = Bundle()
            authInfo?.let { bundle.putParcelable(ARGS_AUTH_INFO, it) }
            ActivityUtils.startActivity(bundle, ReceiptInfoAct::class.java)
        }
    }

    private val viewModel by lazy {
        ViewModelProvider(this).get(ReceiptInfoViewModel::class.java)
    }

    private val shareApi by lazy {
        UMShareAPI.get(this).apply { shareConfig = UMShareConfig().isNeedAuthOnGetUserInfo(true) }
    }

    private val authListener: UMAuthListener by lazy {
        object : UMAuthListener {
            override fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?) {
                ToastUtils.showShort("授权失败！")
            }

            override fun onComplete(platform: SHARE_MEDIA?, action: Int, data: MutableMap<String, String>?) {
                // The pairs nest as ((openid, avatar), name), so first.first is the openid,
                // first.second the avatar URL and second the nickname; missing keys become empty
                // strings.
                val profile = (data?.get("openid") ?: "") to (data?.get("profile_image_url") ?: "") to (data?.get("name") ?: "")
                // Only openid and nickname are checked, so an empty avatar URL is still stored.
                if (profile.first.first.isNotBlank() && profile.second.isNotBlank()) {
                    // When authInfo already exists its fields are updated in place, so an ID
                    // number or picture set earlier on the same object is kept.
                    if (this@ReceiptInfoAct.authInfo == null) this@ReceiptInfoAct.authInfo = WXAuth(profile.first.first, profile.first.second, profile.second)
                    else {
                        this@ReceiptInfoAct.authInfo?.let {
                            it.openId = profile.first.first
                            it.avatar = profile.first.second
                            it.nickName = profile.second
                        }
                    }
                    updateAuthInfo()
                } else ToastUtils.showShort("获取授权信息失败，请重新尝试！")
            }

            override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
                ToastUtils.showShort("授权取消！")
            }

            override fun onStart(platform: SHARE_MEDIA?) {
            }

        }
    }

    private var authInfo: WXAuth? = null
    /**
     * Filled from authInfo.idCardNum in inflateUI or from the OCR result once the user confirms
     * it, and checked by isIdCardNumValid at save time.
     */
    private var idCard: String = ""
    /**
     * Its realName is used as the name the OCR result must match and is copied into the saved
     * record.
     */
    private var headWXAuth: HeadWXAuth? = null

    override fun getLayoutRes(): Int = R.layout.act_receipt_info

    override fun initView() {

        initToolbar(getString(R.string.receipt_info))

        headWXAuth = intent?.getParcelableExtra(ARGS_AUTH_INFO)
        authInfo = headWXAuth?.authInfo
        // Runs before the listeners are attached, so the views already show the stored account and
        // picture state.
        inflateUI()

        findViewById<TextView>(R.id.tv_bind_wx)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_wx_avatar)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_wx_nickname)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_id_card)?.setOnClickListener(this)
        findViewById<TextView>(R.id.btn_save)?.setOnClickListener(this)
    }

    private fun inflateUI() {
        authInfo?.let {
            updateAuthInfo()
            idCard = it.idCardNum ?: ""
            // A value starting with "http" is loaded as a remote image, "1" shows the uploaded
            // drawable, and null or any other value shows the upload prompt.
            GlideApp.with(this).load((if (it.idCardPic?.startsWith("http") == true) it.idCardPic else it.idCardPic?.let {
                when {
                    it.contentEquals("1") -> R.drawable.uploaded_id_card
                    else -> R.drawable.upload_id_card
                }
            } ?: R.drawable.upload_id_card)).into(findViewById(R.id.iv_id_card))
        }
    }

    /**
     * Only switches the bind prompt to the avatar and nickname views; nothing here switches them
     * back, and it also runs when authInfo has no WeChat data yet.
     */
    fun updateAuthInfo() {
        if (authInfo != null) {
            findViewById<TextView>(R.id.tv_bind_wx)?.visibility = View.GONE
            findViewById<ImageView>(R.id.iv_wx_avatar)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_wx_nickname)?.visibility = View.VISIBLE
            GlideApp.with(this).load(authInfo?.avatar).simpleCircleOptions().into(findViewById(R.id.iv_wx_avatar))
            findViewById<TextView>(R.id.tv_wx_nickname)?.text = authInfo?.nickName
        }
    }

    override fun initAction() {

        // Both request streams pass their status to the same helper together with this activity.
        viewModel.authStatus.observe(this) {
            NetworkError.statusWithProgress(this, it)
        }
        // Any value emitted on auth counts as success: a toast is shown and the screen finishes.
        viewModel.auth.observe(this) {
            ToastUtils.showShort("保存成功！")
            this@ReceiptInfoAct.finish()
        }

        viewModel.imgUrlStatus.observe(this) {
            NetworkError.statusWithProgress(this, it)
        }

        // Only the first URL of the upload result is used; it replaces the stored picture value,
        // so hasIdCard sees the new value at the next save.
        viewModel.imgUrl.observe(this) {
            it?.get(0)?.let {
                GlideApp.with(this).load(it).into(findViewById(R.id.iv_id_card))
                if (authInfo == null) authInfo = WXAuth().apply { idCardPic = it }
                else authInfo?.idCardPic = it
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_bind_wx -> requestWXAuth()
            R.id.iv_wx_avatar,
            R.id.tv_wx_nickname -> showChangeDlg()
            R.id.iv_id_card -> requestPermission()
            R.id.btn_save -> {
                if (isValid()) {
                    authInfo?.copy()?.let { auth ->
                        // Masked ID numbers and the "1" placeholder picture are not sent back (in a
                        // copy, so a failed save can be tried again)
                        auth.idCardNum = if (auth.idCardNum?.contains("*") == true) null else auth.idCardNum
                        auth.idCardPic = if (auth.idCardPic?.contentEquals("1") == true) null else auth.idCardPic
                        // This precondition requires the screen to have been started with a
                        // non-null HeadWXAuth.
                        auth.realName = headWXAuth!!.realName
                        viewModel.requestSaveAuth(auth)
                    }
                }
            }
        }
    }

    /**
     * Confirming calls requestWXAuth again, and a successful callback overwrites openId, avatar
     * and nickname on the existing authInfo.
     */
    private fun showChangeDlg() = XPopup.Builder(this).dismissOnTouchOutside(false).maxWidth((ScreenUtils.getScreenWidth() * 0.8).roundToInt()).asConfirm(null, "是否更换收款账号？", { requestWXAuth() }).bindLayout(R.layout.dlg_with_two_btn).show()

    private fun requestWXAuth() = shareApi.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener)

    /**
     * The checks short-circuit in order: WeChat binding, then ID number, then picture, so only the
     * first failure's toast appears. hasIdCard's authInfo!! depends on isBindWX having already
     * passed. isIdCardNumValid writes idCard into authInfo, which must happen before onClick
     * copies it.
     */
    private fun isValid(): Boolean {
        return !(!isBindWX() || !isIdCardNumValid() || !hasIdCard())
    }

    /**
     * A null authInfo fails this check, because both null-safe reads then count as blank.
     */
    private fun isBindWX(): Boolean {
        return if (authInfo?.openId.isNullOrBlank() || authInfo?.nickName.isNullOrBlank()) {
            ToastUtils.showShort("请绑定微信号！")
            false
        } else true
    }

    private fun hasIdCard(): Boolean {
        return when {
            // "1" means the ID card picture has already been uploaded
            authInfo!!.idCardPic?.contentEquals("1") == true -> true
            authInfo!!.idCardPic?.startsWith("http") == true -> true
            else -> {
                ToastUtils.showShort("请上传身份证人像一面")
                false
            }
        }
    }

    /**
     * Only the length is checked: an 18-character value such as a masked number containing "*"
     * passes, while 17 digits fail with a toast.
     */
    private fun isIdCardNumValid(): Boolean {
        return when {
            idCard.length != 18 -> {
                ToastUtils.showShort("身份证号位数错误！")
                false
            }
            else -> {
                // After isBindWX has passed, authInfo is non-null, so the null branch only matters
                // if this check is called on its own.
                when (authInfo) {
                    null -> authInfo = WXAuth().apply { idCardNum = idCard }
                    else -> authInfo?.idCardNum = idCard
                }
                true
            }
        }
    }

    private fun recIDCard(filePath: String) {
        val param = IDCardParams()
        param.imageFile = File(filePath)
        param.idCardSide = IDCardParams.ID_CARD_SIDE_FRONT
        param.detectDirection = false
        param.imageQuality = 20

        // The progress indicator is dismissed in both the result and the error callback.
        showProgress()
        OCR.getInstance(this).recognizeIDCard(param, object : OnResultListener<IDCardResult> {
            override fun onResult(result: IDCardResult?) {
                dismissProgress()
                // Both the ID number and the name must be recognized; otherwise a dialog offers to
                // rescan through startScanAct.
                if (!result?.idNumber?.words.isNullOrBlank() && !result?.name?.words.isNullOrBlank()) {
                    // The recognized name text must equal the realName passed in through start();
                    // a mismatch offers a rescan instead of an upload.
                    if (result?.name.toString().contentEquals(headWXAuth?.realName)) {
                        XPopup.Builder(this@ReceiptInfoAct).dismissOnTouchOutside(false).maxWidth((ScreenUtils.getScreenWidth() * 0.8).roundToInt()).asConfirm(null, "收款人姓名：${headWXAuth?.realName!!}\n身份证号：${result?.idNumber.toString()}", "取消", "确认", {
                            // idCard changes only when the user confirms the dialog; cancelling
                            // leaves the previous number and picture untouched.
                            idCard = result?.idNumber.toString()
                            CoroutineScope(Dispatchers.IO).launch {
                                // Luban's get() compresses synchronously, which is why it runs on
                                // the IO dispatcher; its first output file is uploaded, and the
                                // resulting URL arrives through the imgUrl observer.
                                val file = Luban.with(this@ReceiptInfoAct).load(filePath).get()[0]
                                viewModel.requestUpload(file)
                            }
                        }, null, false).bindLayout(R.layout.dlg_with_two_btn).show()
                    } else
                        XPopup.Builder(this@ReceiptInfoAct).dismissOnTouchOutside(false).maxWidth((ScreenUtils.getScreenWidth() * 0.8).roundToInt()).asConfirm(null, "姓名不一致，请上传${headWXAuth?.realName ?: ""}身份证照片", "取消", "重新上传", { startScanAct() }, null, false).bindLayout(R.layout.dlg_with_two_btn).show()
                } else XPopup.Builder(this@ReceiptInfoAct).dismissOnTouchOutside(false).maxWidth((ScreenUtils.getScreenWidth() * 0.8).roundToInt()).asConfirm(null, "无法识别，请重新上传${headWXAuth?.realName ?: ""}身份证照片", "取消", "重新上传", { startScanAct() }, null, false).bindLayout(R.layout.dlg_with_two_btn).show()
            }

            override fun onError(error: OCRError) {
                ToastUtils.showShort(error.message)
                dismissProgress()
            }
        })
    }

    private fun requestPermission() {
        // The OCR flow starts only after both the camera and storage groups are granted.
        AndPermission.with(this).runtime().permission(Permission.Group.CAMERA, Permission.Group.STORAGE).onGranted {
            initAccessToken()
        }.onDenied {
            when {
                // A permanent denial opens a dialog that leads to the app settings, while other
                // denials just show a toast. In neither case does the flow continue, so the user
                // must tap the image again.
                AndPermission.hasAlwaysDeniedPermission(this@ReceiptInfoAct, it) ->
                    XPopup.Builder(this@ReceiptInfoAct).dismissOnTouchOutside(false)
                        .maxWidth((ScreenUtils.getScreenWidth() * 0.8).roundToInt())
                        .asConfirm(null, "请授予必需的相机和存储读写权限，去设置？", {
                            AndPermission.with(this@ReceiptInfoAct).runtime().setting().start(0)
                        })
                        .bindLayout(R.layout.dlg_with_two_btn)
                        .show()
                else -> ToastUtils.showShort("请授予必需的相机和存储读写权限！")
            }
        }.start()
    }

    private fun initAccessToken() {
        // The token is requested on every tap of the image; if it fails, the error is only logged
        // and the camera never opens.
        OCR.getInstance(this).initAccessToken(object : OnResultListener<AccessToken> {
            override fun onResult(accessToken: AccessToken?) {
                // Errors from the native camera setup are only logged, and startScanAct still runs
                // right after this call.
                CameraNativeHelper.init(this@ReceiptInfoAct, OCR.getInstance(this@ReceiptInfoAct).license, object : CameraNativeHelper.CameraNativeInitCallback {
                    override fun onError(errorCode: Int, e: Throwable?) {
                        LogUtils.e("初始化错误，错误原因：${
                            when (errorCode) {
                                10 -> "加载so失败，请确保apk中存在ui部分的so"
                                11 -> "授权本地质量控制token获取失败"
                                12 -> "本地质量控制"
                                else -> errorCode.toString()
                            }
                        }")
                    }
                })
                startScanAct()
            }

            override fun onError(error: OCRError?) {
                LogUtils.e("获取token失败, ${error?.message}")
            }

        }, Utils.getApp())
    }

    /**
     * The capture always goes to one fixed file, idCard.jpg, in the app files directory,
     * overwriting the previous shot; onActivityResult rebuilds the same path, so the two must
     * match.
     */
    fun startScanAct() {
        val intent = Intent(this, CameraActivity::class.java).apply {
            putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH, FileUtils.getFileByPath("${Utils.getApp().filesDir}${File.separator}idCard.jpg").absolutePath)
            putExtra(CameraActivity.KEY_CONTENT_TYPE, CameraActivity.CONTENT_TYPE_ID_CARD_FRONT)
        }
        startActivityForResult(intent, REQUEST_CODE_ID_CARD)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_CODE_ID_CARD && resultCode == RESULT_OK) {
            data?.let {
                // The path is rebuilt here rather than read from data, so data only needs to be
                // non-null for recognition to start.
                FileUtils.getFileByPath("${Utils.getApp().filesDir}${File.separator}idCard.jpg").absolutePath.let {
                    if (!TextUtils.isEmpty(it)) {
                        recIDCard(it)
                    }
                }
            }
        }
    }

}
