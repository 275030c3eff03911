/*
 * Collects a return request for one ordered item: the item's figures, a chosen reason, a refund
 * amount and up to three photos. Pressing commit takes one of two routes. If the grid holds
 * locally picked photos, they are compressed and uploaded first, and the returned URLs trigger the
 * submit. Otherwise the data is submitted directly. After the view model reports agreement, a
 * confirm-only dialog opens the result screen, posts an ApplyStatusEvent and closes this screen.
 * The fields read from the launch intent stay in place so they can be passed on to the result
 * screen.
 */
package com.bratatro.ehugroup.module.home.returnreason

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.core.text.HtmlCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target.SIZE_ORIGINAL
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseActivity
import com.bratatro.ehugroup.data.local.CacheMgt
import com.bratatro.ehugroup.data.model.ReasonCommit
import com.bratatro.ehugroup.data.model.ReturnInfo
import com.bratatro.ehugroup.eventbus.ApplyStatusEvent
import com.bratatro.ehugroup.module.common.MultiImgSelectApt
import com.bratatro.ehugroup.request.NetworkError
import com.bratatro.ehugroup.utilitie.glide.GlideApp
import com.bratatro.ehugroup.utilitie.glide.GlideEngine
import com.bratatro.ehugroup.utilitie.utils.EditTextUtil
import com.bratatro.ehugroup.utilitie.utils.MoneyTextUtil
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.lxj.xpopup.interfaces.XPopupImageLoader
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy

import java.io.File

import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

import top.zibin.luban.Luban

/**
 * Expects to be launched through start, because initView reads the extras by the same string keys
 * that start writes.
 */
class ReturnReasonAct : BaseActivity() {

    companion object {
        /**
         * Both request codes are checked in onActivityResult to tell the picker result apart from
         * a return from the permission settings screen.
         */
        const val REQUEST_CODE_CHOOSE_IMG = 100
        const val REQUEST_CODE_REQUEST_PERMISSION = 200

        fun start(
            orderId: Long,
            goodsImage: String,
            goodsName: String,
            currentPrice: Double,
            originalPrice: Double,
            paymentAmount: Double,
            returnInfo: ReturnInfo? = null
        ) {
            val bundle = Bundle().apply {
                putLong("orderId", orderId)
                putString("goodsImage", goodsImage)
                putString("goodsName", goodsName)
                putDouble("currentPrice", currentPrice)
                putDouble("originalPrice", originalPrice)
                putDouble("paymentAmount", paymentAmount)
                // The parcelable is added only when a ReturnInfo is given, so initView reads null
                // for returnInfo in the default case.
                returnInfo?.run {
                    putParcelable("returnInfo", this)
                }
            }

            ActivityUtils.startActivity(bundle, ReturnReasonAct::class.java)
        }
    }

    val viewModel by lazy { ViewModelProvider(this).get(ReturnReasonVM::class.java) }

    private var goodsImage: String = ""
    private var goodsName: String = ""
    private var currentPrice: Double = 0.0
    private var originalPrice: Double = 0.0
    private var paymentAmount: Double = 0.0

    /**
     * Holds only remote image URLs, which are added when an upload finishes; locally picked files
     * live in the adapter until they are uploaded.
     */
    private var imgList = mutableListOf<String>()
    private val imgListApt by lazy {
        MultiImgSelectApt(R.layout.item_multi_select_img).apply {
            addChildClickViewIds(R.id.iv_delete_item, R.id.iv_img)
        }
    }
    /**
     * Filled step by step: the radio listener sets reasonMarker and assignData fills the other
     * fields before each submit attempt; showTopDialog later reads it again.
     */
    private val commitBody by lazy { ReasonCommit() }

    private var orderId: Long = 0
    private var returnInfo: ReturnInfo? = null
    override fun getLayoutRes(): Int
        = R.layout.act_return_reason

    override fun initView() {
        initToolbar(getString(R.string.return_reason))
        orderId = intent.getLongExtra("orderId", 0)
        goodsImage = intent.getStringExtra("goodsImage").orEmpty()
        goodsName = intent.getStringExtra("goodsName").orEmpty()
        currentPrice = intent.getDoubleExtra("currentPrice", 0.0)
        originalPrice = intent.getDoubleExtra("originalPrice", 0.0)
        paymentAmount = intent.getDoubleExtra("paymentAmount", 0.0)
        returnInfo = intent.getParcelableExtra("returnInfo")
        inflateUI(goodsImage, goodsName, currentPrice, originalPrice, paymentAmount)
        // The filter is built from the range 0.0 to paymentAmount; isValid still checks the parsed
        // value, because the text can be empty or parse to 0.0.
        findViewById<EditText>(R.id.et_return_amount).filters = arrayOf(EditTextUtil.RangeFilter(false, 0.0, paymentAmount, 2))
        // reasonMarker is the checked button's child index plus one, so the first option in the
        // group gives 1 and the third gives 3.
        findViewById<RadioGroup>(R.id.rg_reason).setOnCheckedChangeListener { group, checkedId ->
            commitBody.reasonMarker = group.indexOfChild(findViewById(checkedId)).plus(1)
        }
    }

    override fun initAction() {
        registerRequestListeners()
        findViewById<Button>(R.id.btn_commit).setOnClickListener {
            // When there are local photos, the submit is deferred: uploadImages starts, and the
            // imgUrl observer calls commitData once the URLs arrive.
            if (!needUploadDetailImgs()) {
                commitData()
            }
        }
    }

    private fun registerRequestListeners() {
        viewModel.uploadStatus.observe(this) { status -> NetworkError.statusWithProgress(this, status) }
        // Uploaded URLs are appended to imgList and the grid is redrawn with them before
        // commitData validates the now non-empty picture list.
        viewModel.imgUrl.observe(this) { imgs ->
            imgList.addAll(imgs)
            imgListApt.showImages(imgList)
            commitData()
        }
        viewModel.agreeNetworkState.observe(this) { status -> NetworkError.statusWithProgress(this, status) }
        // Each agree emission opens the confirmation dialog, which is the only path forward from
        // this screen.
        viewModel.agree.observe(this) { showTopDialog() }
    }

    private fun inflateUI(
        goodsImage: String,
        goodsName: String,
        currentPrice: Double,
        originalPrice: Double,
        paymentAmount: Double
    ) {
        GlideApp.with(this).load(goodsImage).simpleOptions().into(findViewById<ImageView>(R.id.iv_goods_img))
        val tvGoodsName = findViewById<TextView>(R.id.tv_goods_name)
        tvGoodsName.text = goodsName
        val tvSellPrice = findViewById<TextView>(R.id.tv_sell_price)
        tvSellPrice.text = MoneyTextUtil.getText(currentPrice)
        val tvOriginPrice = findViewById<TextView>(R.id.tv_origin_price)
        tvOriginPrice.text = MoneyTextUtil.getText(originalPrice)
        // Adds the strike-through flag to the existing paint flags so the original price reads as
        // crossed out, while any flags already set are kept.
        tvOriginPrice.paintFlags = tvOriginPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        val tvRealPrice = findViewById<TextView>(R.id.tv_real_price)
        tvRealPrice.text = MoneyTextUtil.getText(paymentAmount)
        inflateReason()
    }

    private fun inflateReason() {
        val tvReasonTitle = findViewById<TextView>(R.id.tv_reason_title)
        tvReasonTitle.text = HtmlCompat.fromHtml(getString(R.string.return_reason_needed), HtmlCompat.FROM_HTML_MODE_COMPACT)
        val tvReasonImgTitle = findViewById<TextView>(R.id.tv_reason_img_title)
        tvReasonImgTitle.text = HtmlCompat.fromHtml(getString(R.string.reason_img_needed), HtmlCompat.FROM_HTML_MODE_COMPACT)
        val tvReturnAmountTitle = findViewById<TextView>(R.id.tv_return_amount_title)
        tvReturnAmountTitle.text = HtmlCompat.fromHtml(getString(R.string.return_amount_needed), HtmlCompat.FROM_HTML_MODE_COMPACT)
        val etReturnAmount = findViewById<EditText>(R.id.et_return_amount)
        // The hint is formatted with paymentAmount, so the user sees the upper limit that isValid
        // enforces.
        etReturnAmount.hint = getString(R.string.reason_return_amount_hint, paymentAmount)
        val rvReasonImg = findViewById<RecyclerView>(R.id.rv_reason_img)
        // Three columns match the three-photo limit, so all slots fit on one row.
        rvReasonImg.layoutManager = GridLayoutManager(this, 3)
        rvReasonImg.adapter = imgListApt
        imgListApt.setOnItemChildClickListener(OnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.iv_delete_item -> {
                    // Only already uploaded images are kept in imgList
                    if (imgListApt.data[position].startsWith("http")) {
                        imgList.remove(imgListApt.data[position])
                    }
                    imgListApt.remove(position)
                    // Restore the empty "add image" slot at the end
                    if (!TextUtils.isEmpty(imgListApt.data.last())) {
                        imgListApt.addData("")
                    }
                }

                R.id.iv_img -> {
                    imgListApt.selectPosition = position
                    if (TextUtils.isEmpty(imgListApt.getItem(position))) {
                        // The number of photos still allowed is derived from the tapped slot's
                        // position. For example, with one photo present the add slot is at
                        // position 1, so the picker allows 3 - 1 = 2 more.
                        requestPermission(3 - position)
                    } else {
                        showZoomImg(position)
                    }
                }

                else -> {
                }
            }
        })
        imgListApt.showImages(imgList)
    }

    /**
     * Validation runs on freshly assigned data, so a failed attempt shows a toast and sends
     * nothing; the user can correct the input and press commit again.
     */
    private fun commitData() {
        assignData()
        if (isValid()) {
            viewModel.agreeReturn(orderId, commitBody)
        }
    }

    private fun assignData() {
        // An empty string is sent when there is no cached login or user id.
        commitBody.operName = CacheMgt.queryLoginInfo()?.user?.userId?.toString().orEmpty()
        commitBody.returnReason = getReason()
        // Unparseable or empty input becomes 0.0, which isValid then rejects because the amount
        // must be greater than zero.
        commitBody.refundAmount = findViewById<EditText>(R.id.et_return_amount).text.toString().toDoubleOrNull() ?: 0.0
        // Only uploaded URLs go into the request, since imgList never holds local paths.
        commitBody.returnPics = imgList
    }

    private fun getReason(): String {
        // The reason text is taken from the label of the checked radio button, not from
        // reasonMarker.
        val oriReason = findViewById<RadioGroup>(R.id.rg_reason).findViewById<RadioButton>(findViewById<RadioGroup>(R.id.rg_reason).checkedRadioButtonId).text.toString()
        val reasonExt = findViewById<EditText>(R.id.et_reason_other).text.toString()
        // The extra text is appended after the "@#" separator
        if (!reasonExt.trim().isBlank()) {
            // For example, a checked label "A" with extra text "B" gives "A@#B", while extra text
            // of only spaces leaves just "A".
            return "$oriReason@#$reasonExt"
        }
        return oriReason
    }

    /**
     * Reads commitBody.returnReason, so it is meaningful only after assignData has run. For
     * example, "A@#B" becomes "A B", which is the form passed to the result screen.
     */
    private fun getPureReason(): String {
        with(commitBody.returnReason) {
            if (contains("@#")) {
                return replace("@#", " ")
            }
            return this
        }
    }

    private fun isValid(): Boolean {
        // The refund must lie in the interval (0, paymentAmount]. With paymentAmount 25.5, an
        // entry of 25.5 passes, while 0, an empty field or 30 each fail with a toast.
        return if (commitBody.refundAmount > paymentAmount || commitBody.refundAmount <= 0) {
            ToastUtils.showShort("退款金额金额必须是(0-$paymentAmount]的数字，最多两位小数")
            false
        } else if (commitBody.returnPics.isNullOrEmpty()) {
            ToastUtils.showShort("至少上传1张图片，最多3张")
            false
        } else {
            true
        }
    }

    private fun needUploadDetailImgs(): Boolean {
        // getAddImgs returns the local paths still waiting for upload; an empty result sends the
        // caller straight to commitData.
        return imgListApt.getAddImgs().let {
            if (it.isEmpty()) {
                false
            } else {
                uploadImages(it)
                true
            }
        }
    }

    private fun uploadImages(imgList: List<String>) {
        // Runs on the main thread so the progress dialog can be shown. Only the compression step
        // is moved to the IO dispatcher, and the upload is requested once the compressed files are
        // ready.
        GlobalScope.launch(Dispatchers.Main) {
            showProgress()
            var pic: List<File> = listOf()
            withContext(Dispatchers.IO) {
                // Luban compresses every selected path and returns the resulting files, which are
                // then sent by requestUpload.
                pic = Luban.with(this@ReturnReasonAct).load(imgList).get()
            }
            dismissProgress()
            viewModel.requestUpload(pic)
        }
    }

    private fun showZoomImg(position: Int) {
        // Opens a zoomable viewer that starts from the tapped cell's ImageView and uses Glide for
        // both the preview and the full-size file.
        XPopup.Builder(this)
            .asImageViewer(
                imgListApt.getViewByPosition(position, R.id.iv_img) as ImageView?,
                imgListApt.getItem(position),
                object : XPopupImageLoader {
                    override fun getImageFile(context: Context, uri: Any): File? {
                        try {
                            // Blocks until Glide has downloaded the file; on any exception the
                            // stack trace is printed and null is returned.
                            return Glide.with(this@ReturnReasonAct).downloadOnly().load(uri).submit().get()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        return null
                    }

                    override fun loadImage(position: Int, uri: Any, imageView: ImageView) {
                        // SIZE_ORIGINAL makes Glide load the image at its full size instead of
                        // scaling it to the view.
                        GlideApp.with(this@ReturnReasonAct).load(uri).apply(RequestOptions().override(SIZE_ORIGINAL)).into(imageView)
                    }
                }
            )
            .show()
    }

    private fun showTopDialog() {
        // Outside taps do not close the dialog and the cancel button is hidden, so confirming is
        // the only way out. The width is 80% of the screen, for example 864 px on a 1080 px wide
        // screen.
        XPopup.Builder(this)
            .dismissOnTouchOutside(false)
            .maxWidth((ScreenUtils.getScreenWidth() * 0.8).roundToInt())
            .asConfirm(
                null,
                "请收回退货商品，由司机带回！\n平台审核通过后退款",
                object : OnConfirmListener {
                    override fun onConfirm() {
                        // The result screen gets the same item figures plus a ReturnInfo built
                        // from the submitted amount, the reason with the separator replaced, the
                        // status value -1 and the uploaded picture URLs.
                        ReturnReasonResultAct.start(
                            goodsImage,
                            goodsName,
                            currentPrice,
                            originalPrice,
                            paymentAmount,
                            ReturnInfo(
                                commitBody.refundAmount,
                                getPureReason(),
                                -1,
                                commitBody.returnPics
                            )
                        )
                        // The same -1 status is broadcast on the default EventBus to subscribers
                        // before this screen finishes.
                        EventBus.getDefault().post(ApplyStatusEvent(-1))
                        finish()
                    }
                }
            )
            .hideCancelBtn()
            .bindLayout(R.layout.dlg_with_one_btn)
            .show()
    }

    private fun takePhoto(maxSelectable: Int) {
        // Allows JPEG, PNG and GIF files, offers in-picker camera capture and caps the selection
        // at maxSelectable. The capture strategy uses a file-provider authority built from the
        // app's package name.
        Matisse.from(this)
            .choose(MimeType.of(MimeType.JPEG, MimeType.PNG, MimeType.GIF))
            .capture(true)
            .countable(false)
            .maxSelectable(maxSelectable)
            .thumbnailScale(0.85f)
            .captureStrategy(
                CaptureStrategy(
                    false,
                    "${Utils.getApp().packageName}.file.path.share"
                )
            )
            .theme(R.style.MatisseStyle)
            .imageEngine(GlideEngine())
            .forResult(REQUEST_CODE_CHOOSE_IMG)
    }

    /**
     * Both storage and camera must be granted before the picker opens, since it can both browse
     * and capture.
     */
    private fun requestPermission(maxSelectable: Int) {
        AndPermission.with(this).runtime()
            .permission(
                Permission.Group.STORAGE,
                Permission.Group.CAMERA
            )
            .onGranted {
                takePhoto(maxSelectable)
            }
            .onDenied { permissions ->
                if (AndPermission.hasAlwaysDeniedPermission(this, permissions)) {
                    XPopup.Builder(this)
                        .dismissOnTouchOutside(false)
                        .maxWidth((ScreenUtils.getScreenWidth() * 0.8).roundToInt())
                        .asConfirm(
                            null,
                            "请授予必需的相机和存储读写权限，去设置？",
                            object : OnConfirmListener {
                                override fun onConfirm() {
                                    AndPermission.with(this@ReturnReasonAct).runtime().setting().start(REQUEST_CODE_REQUEST_PERMISSION)
                                }
                            }
                        )
                        .bindLayout(R.layout.dlg_with_two_btn)
                        .show()
                } else {
                    ToastUtils.showShort("请授予必需的相机和存储读写权限！")
                }
            }
            .start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_REQUEST_PERMISSION) {
            // The settings page gives no result of its own, so the permissions are checked again
            // after returning from it.
            if (!AndPermission.hasPermissions(this, Permission.Group.STORAGE, Permission.Group.CAMERA)) {
                ToastUtils.showShort("获取权限失败！")
            }
        } else if (requestCode == REQUEST_CODE_CHOOSE_IMG && resultCode == Activity.RESULT_OK) {
            if(Matisse.obtainPathResult(data) != null){
                for (path in Matisse.obtainPathResult(data)) {
                    // Each picked path is handed to the adapter, which puts local photos in the
                    // grid; they are uploaded only on the next commit.
                    imgListApt.addSelectImageUrl(path?.toString().orEmpty())
                }
            }
        }
    }

}
