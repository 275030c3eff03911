/*
 * Lets a user enter or edit a community store's details. These cover the community name, address
 * and map point, leader name, avatar and phone, invite code, a WeChat binding and an ID card photo
 * read by OCR. New accounts also enter a login phone, password and SMS code. Loading starts with
 * the province list, and then fetches the store when the cached login carries a nonzero community
 * id. Picked images, OCR output, social login data and map picks are written into the shared info
 * object, and assignData copies the text inputs into it before isValid checks them. Saving edits
 * when the cached store status is 1 and registers otherwise, and LiveData observers react to each
 * result.
 */
package com.bratatro.ehugroup.module.mine.merchant

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.baidu.mapapi.map.BaiduMapOptions
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.InfoWindow
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.model.LatLng
import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.AccessToken
import com.baidu.ocr.sdk.model.IDCardParams
import com.baidu.ocr.sdk.model.IDCardResult
import com.baidu.ocr.ui.camera.CameraActivity
import com.baidu.ocr.ui.camera.CameraNativeHelper
import com.baidu.ocr.ui.camera.CameraView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.CacheDoubleStaticUtils
import com.blankj.utilcode.util.CacheMemoryUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.ViewUtils
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseActivity
import com.bratatro.ehugroup.constant.SpKeys
import com.bratatro.ehugroup.data.local.CacheMgt
import com.bratatro.ehugroup.data.model.City
import com.bratatro.ehugroup.data.model.LoginInfo
import com.bratatro.ehugroup.data.model.Province
import com.bratatro.ehugroup.data.model.Store
import com.bratatro.ehugroup.eventbus.LoginInfoChangeEvent
import com.bratatro.ehugroup.request.NetworkError
import com.bratatro.ehugroup.utilitie.glide.GlideApp
import com.bratatro.ehugroup.utilitie.glide.GlideEngine
import com.gyf.immersionbar.ImmersionBar
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareConfig
import com.umeng.socialize.bean.SHARE_MEDIA
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

class MerchantInfoAct : BaseActivity(), View.OnClickListener {

    /**
     * Picker data built by setProvinceList. optionItem2 holds one city list per province at the
     * same index as that province in optionItem1, so a picker selection (i, j) reads
     * optionItem2[i][j].
     */
    private var optionItem1: ArrayList<Province>? = null
    private var optionItem2: ArrayList<ArrayList<City>>? = null
    /**
     * Backing field for info. updateMerchantDB replaces it as a whole when the server returns the
     * store.
     */
    private var merchantInfo: Store? = null
    /**
     * Read from the launch extra in initView. When true, inflateUI shows the empty form and
     * isValid adds the login phone, password and SMS code checks.
     */
    private var isNew = false
    private var mapView: MapView? = null
    /**
     * Built on the first showCityPicker call and reused afterwards. Later calls only reset its
     * data and show it.
     */
    var optionsPickerView: OptionsPickerView<Any>? = null
    /**
     * Set by requestPermission before any picker or camera opens, so the upload observer knows
     * where the first uploaded URL belongs: 1 writes headAvatar, 2 writes idCardPic, and any other
     * value drops the result.
     */
    private var imgType = 0
    internal val viewModel: MerchantInfoViewModel by lazy {
        ViewModelProvider(this).get(MerchantInfoViewModel::class.java)
    }
    /**
     * Read from CacheMgt on first access and then kept for the life of the activity. The edit
     * observer and inflateUI dereference it with !!.
     */
    private val loginResult: LoginInfo? by lazy {
        CacheMgt.queryLoginInfo()
    }
    /**
     * Created on first use with authorization required before user info is fetched. Every
     * authListener callback except onStart releases it.
     */
    private val shareApi: UMShareAPI by lazy {
        UMShareAPI.get(this).apply {
            setShareConfig(UMShareConfig().isNeedAuthOnGetUserInfo(true))
        }
    }
    /**
     * On completion it copies the openid, iconurl and name entries into info and shows name and
     * avatar; a missing key yields null and leaves the bind button showing. Cancel and error only
     * release the API, so info keeps any earlier binding.
     */
    private val authListener: UMAuthListener by lazy {
        object : UMAuthListener {
            override fun onComplete(platform: SHARE_MEDIA?, action: Int, data: MutableMap<String, String>?) {
                info.openId = data?.get("openid")
                info.wechatAvatar = data?.get("iconurl")
                info.wechatNick = data?.get("name")
                inflateBindWX(data?.get("name"), data?.get("iconurl"))
                shareApi.release()
            }

            override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
                shareApi.release()
            }

            override fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?) {
                shareApi.release()
            }

            override fun onStart(platform: SHARE_MEDIA?) {}

        }
    }

    /**
     * Never returns null. The first read creates an empty Store, so OCR results, uploads or map
     * picks made before server data arrives land in that object until updateMerchantDB swaps in
     * the fetched one.
     */
    val info: Store
        get() {
            if (merchantInfo == null)
                merchantInfo = Store()
            return merchantInfo!!
        }

    /**
     * Switches off the base class's immersion bar handling and applies its own settings first.
     * These are toolbar as title bar, dark status font and keyboard adjustment; only then does it
     * call super.init.
     */
    override fun init(savedInstanceState: Bundle?) {
        setUseImmersionBar(false)
        ImmersionBar.with(this).apply {
            titleBar(R.id.toolbar)
            statusBarDarkFont(true, 0.16f)
            keyboardEnable(true)
            init()
        }
        super.init(savedInstanceState)
    }

    override fun getLayoutRes(): Int {
        return R.layout.act_merchant_info
    }

    /**
     * Reads the new-entry flag, routes every tappable view to onClick and creates the map view.
     * Calls using ?. skip any of these views the layout lacks.
     */
    override fun initView() {
        initToolbar(getString(R.string.shop_info))
        isNew = intent.getBooleanExtra(ARGS_IS_NEW, false)
        findViewById<LinearLayout>(R.id.ll_province).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_city).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_bind_wx)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_wx_avatar)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_wx_nickname)?.setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_upload_id_card)?.setOnClickListener(this)
        findViewById<TextView>(R.id.btn_save)?.setOnClickListener(this)
        findViewById<View>(R.id.mask_map)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_avatar)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_send_code)?.setOnClickListener(this)
        initMap()
    }

    /**
     * Observers are registered before the first request. The province result then drives the rest
     * of loading: store fetch when possible, then inflateUI.
     */
    override fun initAction() {
        requestListeners()
        viewModel.getProvinceList()
    }

    /**
     * Each request exposes a status LiveData, passed to NetworkError.statusWithProgress for
     * progress and error display, and a result LiveData handled below.
     */
    private fun requestListeners() {
        viewModel.uploadStatus.observe(this, Observer {
            NetworkError.statusWithProgress(this, it)
        })
        viewModel.upload.observe(this, Observer {
            // Only index 0 is read, matching the single image the picker or OCR flow uploads. A
            // null first entry is ignored.
            if (it != null)
                it[0]?.apply {
                    when (imgType) {
                        1 -> {
                            info.headAvatar = this
                            GlideApp.with(this@MerchantInfoAct)
                                .load(this)
                                .simpleCircleOptions()
                                .into(findViewById<ImageView>(R.id.iv_avatar))
                        }

                        2 -> {
                            info.idCardPic = this
                            inflateIdCard(this)
                        }
                    }
                }

        })
        viewModel.authStatus.observe(this, Observer {
            NetworkError.statusWithProgress(this, it)
        })
        viewModel.auth.observe(this, Observer {
            ToastUtils.showShort("保存成功！")
            finish()
        })
        viewModel.provinceStatus.observe(this, Observer {
            NetworkError.statusWithProgress(this, it)
        })
        // Caches the provinces in memory under CACHE_PROVINCE. inflateUI and showCityList read
        // them from there, which is why this must run before either.
        viewModel.province.observe(this, Observer {
            CacheMemoryUtils.getInstance().put(SpKeys.CACHE_PROVINCE, it)
            val communityId = loginResult?.store?.communityId
            // A community id of null or 0 means no store exists yet, so the form is filled without
            // a store request.
            if (communityId != null && communityId != 0)
                viewModel.getMerchant(communityId)
            else
                inflateUI()
        })
        viewModel.infoStatus.observe(this, Observer {
            NetworkError.statusWithProgress(this, it)
        })
        // The fetched store becomes info and is mirrored into the cached login before the form is
        // filled from it.
        viewModel.info.observe(this, Observer {
            updateMerchantDB(it)
            inflateUI()
        })
        viewModel.editStatus.observe(this, Observer {
            NetworkError.statusWithProgress(this, it)
        })
        // After a successful edit, the cached store and the held loginResult are both updated from
        // info. A change event carries the updated login before the screen closes.
        viewModel.edit.observe(this, Observer {
            ToastUtils.showShort("修改成功！")
            updateMerchantDB(info)
            EventBus.getDefault().post(LoginInfoChangeEvent(loginResult!!.apply { store = info }))
            finish()
        })
        // The send-code button is enabled only while its text equals the default label. Any
        // countdown text, for example a remaining-seconds value, differs from it and keeps the
        // button disabled.
        viewModel.countDownLiveData.observe(this, Observer {
            findViewById<TextView>(R.id.tv_send_code)?.apply {
                text = it
                val default = getString(R.string.get_verification_code)
                isEnabled = it == default
            }
        })
        // Moves focus to the container so no input keeps it, then starts the resend countdown.
        viewModel.verifyCode.observe(this, Observer {
            // Verification code sent successfully
            findViewById<LinearLayout>(R.id.ll_container).requestFocus()
            viewModel.startCountDown()
        })
        viewModel.verifyCodeStatus.observe(this, Observer {
            NetworkError.statusWithProgress(this, it)
        })
        viewModel.registerStatus.observe(this, Observer {
            NetworkError.statusWithProgress(this, it)
        })
        // After registration the whole form is locked, save becomes a disabled pending button, and
        // the countdown is stopped. The send-code button is also hidden, so no further code can be
        // requested.
        viewModel.register.observe(this, Observer {
            ViewUtils.setViewEnabled(findViewById(R.id.ll_container), false)
            findViewById<TextView>(R.id.btn_save).apply {
                isEnabled = false
                text = "审核中"
            }
            viewModel.cancelCountDown()
            findViewById<TextView>(R.id.tv_send_code).visibility = View.GONE
        })
    }

    /**
     * Copies the inputs into info, then checks fields in a fixed order and stops at the first
     * failure with a toast. Stores that are not new skip the login block at the end.
     */
    private fun isValid(): Boolean {
        assignData()
        when {
            info.communityName.isNullOrBlank() -> {
                ToastUtils.showLong("小区名称不能为空")
                return false
            }
            // cityId is only set through the city picker or server data, so a user who never picks
            // a city fails here even with an address typed.
            info.cityId == 0 || info.headAddress.isNullOrBlank() -> {
                ToastUtils.showLong("地址不能为空")
                return false
            }
            info.headName.isNullOrBlank() -> {
                ToastUtils.showLong("团长姓名不能为空")
                return false
            }
            info.headAvatar.isNullOrBlank() -> {
                ToastUtils.showLong("团长头像不能为空")
                return false
            }
            info.headPhone.isNullOrBlank() -> {
                ToastUtils.showLong("联系电话不能为空")
                return false
            }
            // Blank input, the placeholder that inflateUI writes for an empty invite phone, or
            // exactly 11 characters pass. For example, a 10-character entry fails.
            info.invitePhone != "无" && !info.invitePhone.isNullOrBlank() && info.invitePhone?.length != 11 -> {
                ToastUtils.showLong("请输入正确的11位邀请码")
                return false
            }
            info.openId.isNullOrBlank() -> {
                ToastUtils.showLong("微信号不能为空")
                return false
            }
            info.idCardPic.isNullOrBlank() || info.idCardNum.isNullOrBlank() -> {
                ToastUtils.showLong("身份证信息不能为空")
                return false
            }
            // realName is set only by a successful OCR scan or by server data. A leader name typed
            // after scanning a card with a different name fails here.
            info.realName != info.headName -> {
                ToastUtils.showLong("姓名不一致，请上传${info.headName}身份证照片")
                return false
            }
            isNew -> {
                // This inner when has no else, so once all four login checks pass, control falls
                // through to return true.
                when {
                    info.loginPhone.isNullOrBlank() -> {
                        ToastUtils.showLong("登录账号不能为空")
                        return false
                    }
                    // Only the length is checked here. The send-code button uses
                    // RegexUtils.isMobileSimple instead, so the two checks can disagree.
                    !info.loginPhone.isNullOrBlank() && info.loginPhone?.length != 11 -> {
                        ToastUtils.showLong("请输入正确的手机号")
                        return false
                    }
                    info.loginPassword.isNullOrBlank() -> {
                        ToastUtils.showLong("密码不能为空")
                        return false
                    }
                    info.smsCode.isNullOrBlank() -> {
                        ToastUtils.showLong("验证码不能为空")
                        return false
                    }
                }
            }
        }
        return true
    }

    /**
     * Takes merchant as the new info, then copies the listed fields from it into the cached
     * login's store and writes that back. Cached fields not listed keep their values, and nothing
     * is written when no login or store is cached.
     */
    private fun updateMerchantDB(merchant: Store) {
        merchantInfo = merchant
        val loginInfo = CacheMgt.queryLoginInfo()
        loginInfo?.store?.apply {
            communityName = info.communityName
            communityNotice = info.communityNotice
            qrCode = info.qrCode
            latitude = info.latitude
            longitude = info.longitude
            headName = info.headName
            headAvatar = info.headAvatar
            headAddress = info.headAddress
            headPhone = info.headPhone
            openId = info.openId
            wechatNick = info.wechatNick
            wechatAvatar = info.wechatAvatar
            idCardPic = info.idCardPic
            idCardNum = info.idCardNum
            realName = info.realName
            cityId = info.cityId
            accountType = info.accountType
            account = info.account
            accountName = info.accountName
            bankName = info.bankName
            serviceCharge = info.serviceCharge
            miniCodeUrl = info.miniCodeUrl
            invitePhone = info.invitePhone
            status = info.status
            CacheMgt.updateStore(this)
        }
    }

    /**
     * Existing stores fill the inputs from merchantInfo and set the lock state by status. New
     * entries, or missing store data, show the login section, the unbound WeChat state and a
     * default map point.
     */
    private fun inflateUI() {
        if (!isNew && merchantInfo != null)
            merchantInfo!!.apply {
                findViewById<EditText>(R.id.et_area_name)?.setText(communityName)
                findViewById<EditText>(R.id.et_address_detail)?.setText(headAddress)
                findViewById<EditText>(R.id.et_merchant_name)?.setText(headName)
                findViewById<EditText>(R.id.et_contact)?.setText(headPhone)
                findViewById<EditText>(R.id.et_invite_code)?.setText(
                    if (invitePhone.isNullOrBlank()) "无" else invitePhone
                )
                // The login phone comes from the cached user, not from the store, and is shown
                // only for existing stores.
                findViewById<EditText>(R.id.et_login_phone)
                    .setText(loginResult!!.user?.phone)
                inflateBindWX(wechatNick, wechatAvatar)
                GlideApp.with(this@MerchantInfoAct)
                    .load(headAvatar)
                    .simpleCircleOptions()
                    .into(findViewById<ImageView>(R.id.iv_avatar))
                inflateBindWX(wechatNick, wechatAvatar)
                inflateIdCard(idCardPic)
                setMapStatus(latitude, longitude)
                // The cast assumes the province list is cached. That holds on this path because
                // the store request is issued only from the province observer after it stored the
                // list.
                @Suppress("UNCHECKED_CAST")
                (CacheMemoryUtils.getInstance().get(SpKeys.CACHE_PROVINCE) as List<Province>).run {
                    if (isNotEmpty())
                        inflateCityName(cityId, this)
                }
                // Status -1 locks the whole form, leaves only the login phone row visible with a
                // disabled pending button, and returns. Status 1 locks the form except the listed
                // views, hides the login section, disables the invite code and enables save. Other
                // values keep the layout defaults.
                when (status) {
                    -1 -> {
                        ViewUtils.setViewEnabled(findViewById(R.id.ll_container), false)
                        findViewById<LinearLayout>(R.id.ll_login).visibility = View.VISIBLE
                        findViewById<View>(R.id.divider_login_phone).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ll_login_pwd).visibility = View.GONE
                        findViewById<View>(R.id.divider_login_pwd).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ll_verify_code).visibility = View.GONE
                        findViewById<TextView>(R.id.btn_save).apply {
                            visibility = View.VISIBLE
                            text = "审核中"
                            isEnabled = false
                        }
                        return
                    }
                    1 -> {
                        ViewUtils.setViewEnabled(
                            findViewById(R.id.ll_container),
                            false,
                            findViewById(R.id.mask_map),
                            findViewById(R.id.et_merchant_name),
                            findViewById(R.id.iv_avatar),
                            findViewById(R.id.et_contact),
                            findViewById(R.id.tv_bind_wx),
                            findViewById(R.id.iv_wx_avatar),
                            findViewById(R.id.tv_wx_nickname),
                            findViewById(R.id.fl_upload_id_card)
                        )
                        findViewById<LinearLayout>(R.id.ll_login).visibility = View.GONE
                        findViewById<EditText>(R.id.et_invite_code).isEnabled = false
                        findViewById<TextView>(R.id.btn_save).apply {
                            visibility = View.VISIBLE
                            text = "保存"
                            isEnabled = true
                        }
                    }
                }
            }
        else {
            findViewById<LinearLayout>(R.id.ll_login).visibility = View.VISIBLE
            findViewById<TextView>(R.id.btn_save).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_bind_wx).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_wx_avatar).visibility = View.GONE
            findViewById<TextView>(R.id.tv_wx_nickname).visibility = View.GONE
            // Fixed starting point for a new store. This call only moves the map and does not
            // write into info's coordinates.
            setMapStatus(39.914714, 116.403694)
        }
    }

    private fun inflateBindWX(name: String?, avatar: String?) {
        // Both nickname and avatar must be non-blank to show the bound state; if either is missing
        // the bind button is shown again.
        if (!name.isNullOrBlank() && !avatar.isNullOrBlank()) {
            findViewById<TextView>(R.id.tv_bind_wx).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_wx_avatar).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_wx_nickname).apply {
                visibility = View.VISIBLE
            }
            GlideApp.with(this@MerchantInfoAct)
                .load(avatar)
                .simpleCircleOptions()
                .into(findViewById<ImageView>(R.id.iv_wx_avatar))
            findViewById<TextView>(R.id.tv_wx_nickname).text = name
        } else {
            findViewById<TextView>(R.id.tv_bind_wx).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_wx_avatar).visibility = View.GONE
            findViewById<TextView>(R.id.tv_wx_nickname).visibility = View.GONE
        }
    }

    private fun inflateIdCard(img: String?) {
        // A blank image shows the upload tip and leaves any previously loaded ID picture in place.
        if (img.isNullOrBlank())
            findViewById<TextView>(R.id.tv_id_card_tip).visibility = View.VISIBLE
        else {
            findViewById<TextView>(R.id.tv_id_card_tip).visibility = View.GONE
            GlideApp.with(this)
                .load(img)
                .simpleOptions()
                .into(findViewById<ImageView>(R.id.iv_id_card))
        }
    }

    /**
     * Compares each city's string id with cityId as text. For example, cityId 12 matches "12" but
     * not "012", and no match leaves both labels unchanged.
     */
    private fun inflateCityName(cityId: Int, list: List<Province>) {
        list.forEach { province ->
            province.cities.forEach { city ->
                if (city.cityid == cityId.toString()) {
                    findViewById<TextView>(R.id.tv_province).text = province.province
                    findViewById<TextView>(R.id.tv_city).text = city.city
                }
            }
        }
    }

    /**
     * Handles only RESULT_OK for the picker, camera and address codes. The permission settings
     * code and any other result fall through without action.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            requestCode == REQUEST_CODE_CHOOSE_PIC && resultCode == Activity.RESULT_OK ->
                Matisse.obtainPathResult(data)?.apply {
                    if (isNotEmpty())
                        uploadImages(this)
                }

            // The OCR camera writes to the fixed idCard.jpg path that startScanAct passed. The
            // path is therefore rebuilt here, and data is only checked for null.
            requestCode == REQUEST_CODE_ID_CARD && resultCode == Activity.RESULT_OK ->
                if (data != null) {
                    val file = FileUtils.getFileByPath(
                        "${Utils.getApp().filesDir}${File.separator}idCard.jpg"
                    )
                    val filePath = file.absolutePath
                    if (!TextUtils.isEmpty(filePath)) {
                        recIDCard(filePath)
                    }
                }

            // Stores the picked point in info and re-centres the map on it. A result without the
            // extra is ignored.
            requestCode == REQUEST_CODE_SELECT_ADDRESS && resultCode == Activity.RESULT_OK ->
                data?.getParcelableExtra<LatLng>(SelectAddressAct.EXTRAS_LAT_LON)?.let { latLng ->
                    info.latitude = latLng.latitude
                    info.longitude = latLng.longitude
                    setMapStatus(latLng.latitude, latLng.longitude)
                }
        }
    }

    /**
     * The job runs on the main dispatcher in GlobalScope, so it is not cancelled when this
     * activity is destroyed.
     */
    private fun uploadImages(imgList: List<String>) {
        GlobalScope.launch(Dispatchers.Main) {
            UploadImagesLambda(this@MerchantInfoAct, imgList).run()
        }
    }

    /**
     * Sends the front-side image at quality 20 without direction detection. A result without an ID
     * number only toasts. Otherwise name and number go into info and the same file is uploaded,
     * and the upload observer stores its URL as idCardPic because imgType was set to 2.
     */
    private fun recIDCard(filePath: String) {
        val param = IDCardParams().apply {
            imageFile = File(filePath)
            // 设置身份证正反面
            idCardSide = "front"
            // 设置方向检测
            isDetectDirection = false
            // 设置图像压缩质量
            imageQuality = 20
        }
        showProgress()
        OCR.getInstance(this).recognizeIDCard(param, object : OnResultListener<IDCardResult> {
            override fun onResult(result: IDCardResult?) {
                dismissProgress()
                val idNumber = result?.idNumber?.words
                if (idNumber.isNullOrBlank()) {
                    ToastUtils.showShort("未能识别身份证信息，请重新拍摄上传。")
                    return
                }
                // The name can be null even when the number is present, which later fails the name
                // comparison in isValid.
                info.realName = result?.name?.words
                info.idCardNum = idNumber
                uploadImages(listOf(filePath))
            }

            override fun onError(error: OCRError) {
                LogUtils.e("识别失败, ${error.message}")
                dismissProgress()
                ToastUtils.showLong("未能识别身份证信息，请重新拍摄上传。")
            }
        })
    }

    /**
     * Opens the OCR camera for the card front, writing to the same path onActivityResult reads.
     */
    fun startScanAct() {
        val intent = Intent(this, CameraActivity::class.java).apply {
            val file = FileUtils.getFileByPath(
                "${Utils.getApp().filesDir}${File.separator}idCard.jpg"
            )
            putExtra("outputFilePath", file.absolutePath)
            putExtra("contentType", "IDCardFront")
        }
        startActivityForResult(intent, REQUEST_CODE_ID_CARD)
    }

    /**
     * Fetches the OCR access token, then starts native quality control with the license and opens
     * the camera right away without waiting for that init callback. Token failure is only logged,
     * so the camera never opens.
     */
    private fun initAccessToken() {
        OCR.getInstance(this).initAccessToken(object : OnResultListener<AccessToken?> {
            override fun onResult(result: AccessToken?) {
                CameraNativeHelper
                    .init(this@MerchantInfoAct, OCR.getInstance(this@MerchantInfoAct).license) { errorCode, msg ->
                        val msgInit = when (errorCode) {
                            CameraView.NATIVE_SOLOAD_FAIL -> "本地质量控制初始化错误，请参阅文档说明"
                            CameraView.NATIVE_AUTH_FAIL -> "本地质量控制鉴权失败，请打开日志参考错误原因"
                            CameraView.NATIVE_INIT_FAIL -> "本地质量控制初始化未完成"
                            else -> ""
                        }
                        ToastUtils.showShort(msgInit)
                    }
                startScanAct()
            }

            override fun onError(error: OCRError?) {
                LogUtils.e("获取token失败, ${error?.message}")
            }
        }, Utils.getApp())
    }

    /**
     * Picks or captures one JPEG, PNG or GIF, saving captures through the app's file provider
     * authority. The path list returns under REQUEST_CODE_CHOOSE_PIC.
     */
    private fun takePhoto() {
        Matisse.from(this)
            .choose(MimeType.of(MimeType.JPEG, MimeType.PNG, MimeType.GIF))
            .capture(true)
            .countable(false)
            .maxSelectable(1)
            .thumbnailScale(0.85f)
            .captureStrategy(CaptureStrategy(false, "${Utils.getApp().packageName}.file.path.share"))
            .theme(R.style.MatisseStyle)
            .imageEngine(GlideEngine())
            .forResult(REQUEST_CODE_CHOOSE_PIC)
    }

    private fun requestPermission(type: Int) {
        // Set before the permission prompt so the upload that follows is routed even though the
        // callback fires later.
        imgType = type
        AndPermission.with(this)
            .runtime()
            .permission(
                Permission.Group.CAMERA, Permission.Group.STORAGE
            )
            .onGranted {
                // Type 1 opens the image picker. Any other type first requires a non-blank leader
                // name and then starts the OCR token and camera flow.
                when (type) {
                    1 -> takePhoto()
                    else ->
                        if (findViewById<EditText>(R.id.et_merchant_name).text.isBlank())
                            ToastUtils.showLong("团长姓名不能为空")
                        else
                            initAccessToken()
                }
            }
            .onDenied {
                // The dialog appears only when a permission is permanently denied. Its positive
                // button opens system settings, and that result code is not handled in
                // onActivityResult.
                if (AndPermission.hasAlwaysDeniedPermission(this@MerchantInfoAct, it)) {
                    AlertDialog.Builder(ActivityUtils.getTopActivity())
                        .setTitle("重要提示")
                        .setMessage("权限被禁止，需要开启系统权限")
                        .setNegativeButton("取消") { dialog, _ ->
                            dialog.dismiss()
                        }
                        .setPositiveButton("去开启") { dialog, _ ->
                            dialog.dismiss()
                            AndPermission.with(this@MerchantInfoAct)
                                .runtime()
                                .setting()
                                .start(REQUEST_CODE_REQUEST_PERMISSION)
                        }
                        .create()
                        .show()
                }
            }
            .start()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_province, R.id.ll_city -> showCityList()
            R.id.mask_map -> SelectAddressAct.startForResult(
                this, REQUEST_CODE_SELECT_ADDRESS,
                LatLng(info.latitude, info.longitude)
            )
            // Any of the three WeChat views requests platform user info; authListener then fills
            // info and the view.
            R.id.tv_bind_wx, R.id.iv_wx_avatar, R.id.tv_wx_nickname ->
                shareApi.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener)
            R.id.fl_upload_id_card -> requestPermission(2)
            R.id.iv_avatar -> requestPermission(1)
            R.id.tv_send_code -> {
                val phone = findViewById<EditText>(R.id.et_login_phone)
                // Sends a code only for a phone that passes the simple mobile pattern; otherwise
                // it shows a toast.
                if (RegexUtils.isMobileSimple(phone.text.toString()))
                    viewModel.requestVerifyCode(phone.text.toString())
                else
                    ToastUtils.showLong("请输入正确的手机号")
            }
            R.id.btn_save -> {
                assignData()
                if (isValid())
                    // Status 1 on the cached store means edit; anything else, including no cached
                    // store, registers.
                    if (loginResult?.store?.status == 1)
                        viewModel.editMerchant(info)
                    else
                        viewModel.registerMerchant(info)
            }

        }
    }

    /**
     * Hides the keyboard and opens the picker only when a non-empty province list is cached;
     * otherwise the tap does nothing.
     */
    private fun showCityList() {
        KeyboardUtils.hideSoftInput(this)
        @Suppress("UNCHECKED_CAST")
        (CacheMemoryUtils.getInstance().get(SpKeys.CACHE_PROVINCE) as List<Province>?)?.apply {
            if (isNotEmpty()) {
                setProvinceList(this)
                showCityPicker()
            }
        }
    }

    /**
     * Rebuilt on every picker open. Each province adds exactly one entry, its city list, so
     * optionItem2 stays index-aligned with optionItem1.
     */
    private fun setProvinceList(list: List<Province>) {
        optionItem1 = list as ArrayList<Province>
        optionItem2 = ArrayList()
        optionItem1?.forEach {
            @Suppress("UNCHECKED_CAST")
            optionItem2!!.addAll(listOf(it.cities) as Collection<ArrayList<City>>)
        }
    }

    private fun showCityPicker() {
        if (optionsPickerView == null)
            // The listener maps selection indices through the aligned lists. For example, options1
            // = 2 and options2 = 0 read province 2 and optionItem2[2][0]. The third index is
            // unused.
            optionsPickerView = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, options2, options3, v ->
                findViewById<TextView>(R.id.tv_province).text =
                    optionItem1?.get(options1)?.province
                findViewById<TextView>(R.id.tv_city).text =
                    optionItem2?.get(options1)?.get(options2)?.city
                // The city's string id is parsed to an Int, giving the nonzero cityId that isValid
                // requires.
                info.cityId =
                    (optionItem2?.get(options1)?.get(options2)?.cityid)!!.toInt()

            })
                .setLayoutRes(R.layout.popup_city_picker) { v ->
                    v.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
                        optionsPickerView?.dismiss()
                    }
                    // With this custom layout, only returnData makes the select listener fire, so
                    // OK must call it before dismissing. Cancel just closes.
                    v.findViewById<TextView>(R.id.tv_ok).setOnClickListener {
                        optionsPickerView?.returnData()
                        optionsPickerView?.dismiss()
                    }
                }
                .setContentTextSize(16)
                .setLineSpacingMultiplier(2f)
                .build<Any>()
        // Data is set on every show so the reused picker reflects the list just rebuilt.
        optionsPickerView?.setPicker(optionItem1, optionItem2)
        optionsPickerView?.show()
    }


    /**
     * Forwards the activity lifecycle to the map view.
     */
    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView?.onPause()
    }

    /**
     * Removes the cached login info unless the cached store has status 1, then destroys the map
     * before the base teardown.
     */
    override fun onDestroy() {
        val loginInfo = CacheMgt.queryLoginInfo()
        if (loginInfo == null || loginInfo.store == null || loginInfo.store?.status != 1)
            CacheDoubleStaticUtils.remove(SpKeys.CACHE_LOGIN_INFO)
        mapView?.onDestroy()
        super.onDestroy()
    }

    /**
     * The map is a static preview with all gestures and controls off. Taps land on mask_map, which
     * opens the address picker.
     */
    private fun initMap() {
        mapView = MapView(
            this, BaiduMapOptions()
                .compassEnabled(false)
                .rotateGesturesEnabled(false)
                .scrollGesturesEnabled(false)
                .overlookingGesturesEnabled(false)
                .zoomControlsEnabled(false)
                .zoomGesturesEnabled(false)
                .scaleControlEnabled(false)
        ).also {
            findViewById<FrameLayout>(R.id.fl_map).addView(it)
        }
    }

    /**
     * Centres on the point at zoom 16 and clears earlier overlays so only one pin remains. It then
     * adds the pin and a small hint window offset by minus 16 dp.
     */
    private fun setMapStatus(lat: Double, lon: Double) {
        mapView?.map?.setMapStatus(
            MapStatusUpdateFactory.newMapStatus(
                MapStatus.Builder().target(
                    LatLng(lat, lon)
                ).zoom(16f).build()
            )
        )
        mapView?.map?.clear()
        mapView?.map?.addOverlay(
            MarkerOptions().position(
                LatLng(lat, lon)
            ).icon(BitmapDescriptorFactory.fromResource(R.drawable.loc_pin))
        )
        mapView?.map?.showInfoWindow(
            InfoWindow(
                TextView(this).apply {
                    text = "点击修改"
                    textSize = 10f
                    setBackgroundResource(R.drawable.bubble)
                    setTextColor(ContextCompat.getColor(this@MerchantInfoAct, R.color.gray_33))
                }, LatLng(lat, lon), -SizeUtils.dp2px(16f)
            )
        )
    }

    /**
     * Copies the text inputs into info and always sets registerType to 1. A blank password becomes
     * null; any other password is stored as an MD5 hex string. Fields set elsewhere, such as
     * cityId, images, openId, ID data and coordinates, are untouched.
     */
    private fun assignData() {
        info.apply {
            registerType = 1
            invitePhone = findViewById<EditText>(R.id.et_invite_code).text.toString()
            smsCode = findViewById<EditText>(R.id.et_verify_code).text.toString()
            wechatNick = findViewById<TextView>(R.id.tv_wx_nickname).text.toString()
            loginPhone = findViewById<EditText>(R.id.et_login_phone).text.toString()
            loginPassword = findViewById<EditText>(R.id.et_pwd).text.toString().takeIf { it.isNotBlank() }?.let { EncryptUtils.encryptMD5ToString(it) }
            communityName = findViewById<EditText>(R.id.et_area_name).text.toString()
            headPhone = findViewById<EditText>(R.id.et_contact).text.toString()
            headName = findViewById<EditText>(R.id.et_merchant_name).text.toString()
            headAddress = findViewById<EditText>(R.id.et_address_detail).text.toString()
        }
    }

    /**
     * Request codes tell onActivityResult which flow returned.
     */
    companion object {
        const val REQUEST_CODE_CHOOSE_PIC = 100
        const val REQUEST_CODE_REQUEST_PERMISSION = 200
        const val REQUEST_CODE_ID_CARD = 300
        const val REQUEST_CODE_SELECT_ADDRESS = 400
        const val ARGS_IS_NEW = "is_new"

        /**
         * Starts the screen through ActivityUtils with the new-entry flag in the extras bundle. It
         * defaults to a new store.
         */
        fun start(isNew: Boolean = true) {
            Bundle().apply {
                putBoolean(ARGS_IS_NEW, isNew)
                ActivityUtils.startActivity(this, MerchantInfoAct::class.java)
            }
        }
    }

}
