/*
 * Shows and edits a withdrawal receipt account made of a linked WEIXIN identity, an 18-character
 * ID card number and an ID card photo. All of it lives in the shared authInfo field, which can be
 * seeded from the fragment argument. It is then filled by the Umeng auth callback, by the
 * image-upload observer and by the number check, and inflateUI redraws the views from it. Photos
 * go through a chain: permission request, Matisse picker (request code 100), Luban compression on
 * an IO thread, then viewModel upload. Saving runs isValid, blanks placeholder values and passes
 * authInfo to the view model, whose LiveData results drive progress, toasts and the masked number.
 */
package com.bratatro.ehugroup.module.mine.withdraw

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseFragment
import com.bratatro.ehugroup.data.local.CacheMgt
import com.bratatro.ehugroup.data.model.finance.WXAuth
import com.bratatro.ehugroup.request.NetworkError
import com.bratatro.ehugroup.utilitie.glide.GlideApp
import com.bratatro.ehugroup.utilitie.glide.GlideEngine
import com.github.carecluse.superutil.ToastUtils
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareConfig
import com.umeng.socialize.bean.SHARE_MEDIA
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import top.zibin.luban.Luban

/**
 * 简述：收款信息
 */
class ReceiptInfoFgt : BaseFragment(), View.OnClickListener {


    /**
     * Fragment-scoped view model, created on first access; its LiveData are observed in
     * initAction.
     */
    private val viewModel: ReceiptInfoViewModel by lazy {
        ViewModelProviders.of(this).get(ReceiptInfoViewModel::class.java)
    }
    /**
     * Created lazily with _mActivity, and the config is applied once before the first
     * getPlatformInfo call.
     */
    private val shareApi: UMShareAPI by lazy {
        UMShareAPI.get(_mActivity).apply {
            setShareConfig(
                UMShareConfig()
                    .isNeedAuthOnGetUserInfo(true)
            )
        }
    }
    /**
     * Handles the result of requestWXAuth. Only the openid, profile_image_url and name keys of the
     * returned map are read, and a missing key becomes an empty string.
     */
    private val authListener: UMAuthListener by lazy {
        object : UMAuthListener {
            override fun onComplete(platform: SHARE_MEDIA?, action: Int, data: MutableMap<String, String>?) {
                val openId = data?.get("openid") ?: ""
                val avatar = data?.get("profile_image_url") ?: ""
                val nickName = data?.get("name") ?: ""
                // An empty openid or name is rejected, so authInfo only ever gets a complete
                // identity from this path. The avatar may still be empty.
                if (openId.isNullOrBlank() || nickName.isNullOrBlank()) {
                    ToastUtils.showShortToast("获取授权信息失败，请重新尝试！")
                } else {
                    // An existing authInfo is updated in place, so its ID number and picture
                    // survive a change of account.
                    if (authInfo == null) authInfo = WXAuth(openId, avatar, nickName)
                    else {
                        authInfo!!.openId = openId
                        authInfo!!.avatar = avatar
                        authInfo!!.nickName = nickName
                    }
                    inflateUI()
                }
            }

            override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
                ToastUtils.showShortToast("授权取消！")
            }

            override fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?) {
                ToastUtils.showShortToast("授权失败！")
            }

            override fun onStart(platform: SHARE_MEDIA?) {}

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.fgt_receipt_info, container, false)!!

    /**
     * Arguments are read here, before initView, so the first inflateUI call already sees the
     * passed authInfo.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            authInfo = it.getParcelable(ARGS_AUTH_INFO)
        }
    }

    override fun initView(view: View) {
        initToolbar(getString(R.string.receipt_info))
        // Must run before initAction so that the clear icon's starting visibility reflects any
        // number filled in from authInfo.
        inflateUI()
        view.findViewById<TextView>(R.id.tv_bind_wx)?.setOnClickListener(this)
        view.findViewById<ImageView>(R.id.iv_wx_avatar)?.setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_wx_nickname)?.setOnClickListener(this)
        view.findViewById<ImageView>(R.id.iv_id_card)?.setOnClickListener(this)
        view.findViewById<Button>(R.id.btn_save)?.setOnClickListener(this)
        initAction()
    }

    /**
     * Shared state of the screen. It starts null and is later set from arguments, auth, upload or
     * number entry. Each writer creates a WXAuth when it is still null.
     */
    var authInfo: WXAuth? = null

    /**
     * Does nothing while authInfo is null, leaving the bind prompt visible. Otherwise it swaps the
     * prompt for the avatar and nickname.
     */
    fun inflateUI() {
        if (authInfo == null) return

        view?.findViewById<TextView>(R.id.tv_bind_wx)?.visibility = View.GONE
        view?.findViewById<ImageView>(R.id.iv_wx_avatar)?.visibility = View.VISIBLE
        view?.findViewById<TextView>(R.id.tv_wx_nickname)?.visibility = View.VISIBLE
        GlideApp.with(this)
            .load(authInfo?.avatar)
            .simpleCircleOptions()
            .into(view?.findViewById<ImageView>(R.id.iv_wx_avatar)!!)
        view?.findViewById<TextView>(R.id.tv_wx_nickname)?.text = authInfo?.nickName

        // The number shown may be the masked form received from the fragment argument; a number
        // already typed is kept.
        view?.findViewById<EditText>(R.id.et_id_card_no)?.apply { if (text.isNullOrEmpty()) setText(authInfo!!.idCardNum) }

        // The picture field picks the image to show. The value "1" shows the uploaded marker
        // drawable, a value starting with "http" loads that URL, and anything else, including
        // null, shows the upload prompt.
        GlideApp.with(this)
            .load(if (authInfo!!.idCardPic?.contentEquals("1") == true) R.drawable.uploaded_id_card
                else if (authInfo!!.idCardPic?.startsWith("http") == true) authInfo!!.idCardPic else R.drawable.upload_id_card)
            .into(view?.findViewById<ImageView>(R.id.iv_id_card)!!)
    }

    private fun initAction() {
        // The listener returns true, so touches on the background are consumed. It moves focus to
        // the root and hides the keyboard.
        view?.findViewById<LinearLayout>(R.id.root_view)?.setOnTouchListener { v, _ ->
            if (v.id != R.id.et_id_card_no) {
                view?.findViewById<LinearLayout>(R.id.root_view)?.requestFocus()
                hideSoftInput()
            }
            true
        }

        // Sets the starting state of the clear icon, because the watcher below only reacts to
        // later edits.
        view?.findViewById<ImageView>(R.id.iv_clear)?.apply {
            visibility =
                    if (view?.findViewById<EditText>(R.id.et_id_card_no)?.text?.isNullOrBlank() == false) View.VISIBLE
                    else View.GONE
        }
        view?.findViewById<EditText>(R.id.et_id_card_no)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                view?.findViewById<ImageView>(R.id.iv_clear)?.visibility =
                        if (s?.isNullOrBlank() == false) View.VISIBLE
                        else View.GONE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        view?.findViewById<ImageView>(R.id.iv_clear)?.setOnClickListener {
            view?.findViewById<EditText>(R.id.et_id_card_no)?.setText("")
        }

        viewModel.authStatus.observe(this, Observer {
            NetworkError.statusWithProgress(_mActivity, it)
        })
        // After a save succeeds, a newly typed number is shown masked as its first character, 16
        // asterisks and its 18th character. For example, "1" and "X" at the ends give
        // "1****************X". A number that was already masked or was nulled by onClick is left
        // alone.
        viewModel.auth.observe(this, Observer {
            ToastUtils.showShortToast("保存成功！")
            authInfo!!.idCardNum?.apply {
                if (length == 18 && !contains("*")) {
                    view?.findViewById<EditText>(R.id.et_id_card_no)?.setText("${authInfo!!.idCardNum!![0]}****************${authInfo!!.idCardNum!![17]}")
                }
            }
            GlideApp.with(this).load(R.drawable.uploaded_id_card).into(view?.findViewById<ImageView>(R.id.iv_id_card)!!)
        })
        viewModel.imgUrlStatus.observe(this, Observer {
            NetworkError.statusWithProgress(_mActivity, it)
        })
        // Only the first URL in the result is used. It is shown at once and stored as the picture
        // value that isValid and save read.
        viewModel.imgUrl.observe(this, Observer {
            it?.apply {
                get(0)?.apply {
                    GlideApp.with(this@ReceiptInfoFgt)
                        .load(this)
                        .into(view?.findViewById<ImageView>(R.id.iv_id_card)!!)
                    if (authInfo == null) authInfo = WXAuth().also { auth -> auth.idCardPic = this }
                    else authInfo!!.idCardPic = this
                }
            }
        })
    }

    private fun showChangeDlg() {
        AlertDialog.Builder(_mActivity)
            .setTitle("提示")
            .setMessage("是否更换收款账号？")
            .setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }
            .setPositiveButton("确定") { dialog, _ ->
                dialog.dismiss()
                requestWXAuth()
            }
            .show()
    }

    private fun showDisableDlg() {
        AlertDialog.Builder(_mActivity)
            .setTitle("提示")
            .setMessage("子账号不能绑定收款账号！")
            .setPositiveButton("确定") { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }

    /**
     * 请求微信授权
     */
    private fun requestWXAuth() {
        // The result arrives asynchronously in authListener, which rebuilds the UI on success.
        shareApi.getPlatformInfo(_mActivity, SHARE_MEDIA.WEIXIN, authListener)
    }

    /**
     * The checks short-circuit, so only the first failure shows a toast. isBindWX must come first:
     * it returns true only when authInfo is non-null, which the save branch relies on.
     */
    private fun isValid(): Boolean {
        if (!isBindWX()) return false
        if (!isIdCardNumValid()) return false
        if (!hasIdCard()) return false
        return true
    }

    private fun isBindWX(): Boolean {
        authInfo?.apply {
            if (openId.isNullOrBlank() || nickName.isNullOrBlank()) {
                ToastUtils.showShortToast("请绑定微信号！")
                return false
            } else return true
        }
        ToastUtils.showShortToast("请绑定微信号！")
        return false
    }

    /**
     * The photo counts as present when the ImageView's current drawable matches none of the
     * placeholder, upload prompt or load-failure drawables, compared by constant state. The
     * uploaded marker and loaded images pass; a view with no drawable fails.
     */
    private fun hasIdCard(): Boolean {
        view?.findViewById<ImageView>(R.id.iv_id_card)
            ?.drawable
            ?.current
            ?.constantState?.apply {
                if (this != ContextCompat.getDrawable(_mActivity, R.drawable.image_placeholder)?.constantState
                    && this != ContextCompat.getDrawable(_mActivity, R.drawable.upload_id_card)?.constantState
                    && this != ContextCompat.getDrawable(_mActivity, R.drawable.image_load_failed)?.constantState
                ) {
                    return true
                }
            }
        ToastUtils.showShortToast("请上传身份证人像一面")
        return false
    }

    /**
     * Only the length is checked. On success the field text is copied into authInfo, so a masked
     * 18-character value such as "1****************X" also passes and is stored here.
     */
    private fun isIdCardNumValid(): Boolean {
        view?.findViewById<EditText>(R.id.et_id_card_no)?.text?.apply {
            if (length == 18) {
                if (authInfo == null) authInfo = WXAuth().also { auth -> auth.idCardNum = this.toString() }
                else authInfo!!.idCardNum = this.toString()
                return true
            }
        }
        ToastUtils.showShortToast("身份证号位数错误！")
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 100 matches the request code given to forResult in takePhoto.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // Only the first picked path is used.
            Matisse.obtainPathResult(data)?.get(0)?.apply {
                Observable.just(data?.let { this })
                    .subscribeOn(Schedulers.io())
                    .map {
                        // Compression runs on the IO scheduler, and the first output file is sent
                        // to requestUpload on the main thread. Any thrown error ends in the
                        // failure toast instead.
                        Luban.with(_mActivity).load(it).get()[0]
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        viewModel.requestUpload(it)
                    }, {
                        ToastUtils.showShortToast("图片压缩失败！")
                    })
            }
        }
    }

    /**
     * One JPEG, PNG, GIF or BMP image can be picked, or a photo captured. Captures are stored
     * through the given file provider authority.
     */
    private fun takePhoto() {
        Matisse.from(this)
            .choose(MimeType.of(MimeType.JPEG, MimeType.PNG, MimeType.GIF, MimeType.BMP))
            .capture(true)
            .countable(true)
            .maxSelectable(1)
            .thumbnailScale(0.85f)
            .captureStrategy(CaptureStrategy(false, "com.bratatro.ehugroup.fileProvider"))
            .theme(R.style.MatisseStyle)
            .imageEngine(GlideEngine())
            .forResult(100)
    }

    /**
     * Asks for storage and camera together. The rationale dialog lets the user continue or cancel
     * the request.
     */
    private fun requestPermission() {
        AndPermission.with(this)
            .runtime()
            .permission(Permission.Group.STORAGE, Permission.Group.CAMERA)
            .rationale { context, permissions, executor ->
                val texts = Permission.transformText(context, permissions)
                val message = context.getString(R.string.message_permission_rationale, TextUtils.join("\n", texts))
                AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(R.string.title_dialog)
                    .setMessage(message)
                    .setPositiveButton(R.string.resume) { _, _ -> executor.execute() }
                    .setNegativeButton(R.string.cancel) { _, _ -> executor.cancel() }
                    .show()
            }
            .onGranted {
                // takePhoto only starts once both permission groups are granted.
                takePhoto()
            }

            .onDenied {
                // Only a permanent denial gets a dialog, which offers the app's settings screen.
                // Any other denial ends silently.
                if (AndPermission.hasAlwaysDeniedPermission(_mActivity, it)) {
                    val texts = Permission.transformText(_mActivity, it)
                    val message = getString(R.string.message_permission_rationale, TextUtils.join("\n", texts))
                    AlertDialog.Builder(_mActivity)
                        .setCancelable(false)
                        .setTitle(R.string.title_dialog)
                        .setMessage(message)
                        .setPositiveButton(R.string.resume) { _, _ ->
                            AndPermission.with(this)
                                .runtime()
                                .setting()
                                .start(0)
                        }
                        .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
                        .show()
                }
            }
            .start()
    }

    override fun onClick(v: View?) {
        // When no cached user exists, parentId is null. Null is also not equal to 0, so the
        // binding actions show the disable dialog.
        val userBean = CacheMgt.queryUser()
        val parentId = userBean?.user?.parentId
        when (v?.id) {
            R.id.tv_bind_wx -> {
                view?.findViewById<LinearLayout>(R.id.root_view)?.requestFocus()
                if (parentId != 0) {
                    showDisableDlg()
                } else {
                    requestWXAuth()
                }
            }
            // When an account is already shown, tapping it asks for confirmation before starting a
            // new authorization.
            R.id.iv_wx_avatar, R.id.tv_wx_nickname -> {
                view?.findViewById<LinearLayout>(R.id.root_view)?.requestFocus()
                if (parentId != 0) {
                    showDisableDlg()
                } else {
                    showChangeDlg()
                }
            }
            R.id.iv_id_card -> {
                view?.findViewById<LinearLayout>(R.id.root_view)?.requestFocus()
                requestPermission()
            }
            R.id.btn_save -> {
                if (!isValid()) return
                authInfo!!.apply {
                    // Masked numbers and the "1" uploaded marker are sent as null instead of their
                    // display values. This changes authInfo itself, so a later save also sends
                    // null for them.
                    if (idCardNum?.contains("*") == true) idCardNum = null
                    if (idCardPic == "1") idCardPic = null
                }
                viewModel.requestSaveAuth(authInfo!!)
            }
        }
    }

    companion object {

        private const val ARGS_AUTH_INFO = "auth_info"

        /**
         * The authInfo argument may be null. onCreate then leaves the field null and the screen
         * starts unbound.
         */
        @JvmStatic
        fun getInstance(authInfo: WXAuth?): ReceiptInfoFgt {
            return ReceiptInfoFgt().apply {
                arguments = Bundle().apply {
                    putParcelable(ARGS_AUTH_INFO, authInfo)
                }
            }
        }
    }

}
