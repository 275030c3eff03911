/*
 * Shows the cached user's store in a form, lets them replace its avatar and edit its pickup
 * address, contact and notice, then saves the changes. initAction registers the LiveData observers
 * and starts loading the merchant; each loaded value refills the form. An avatar goes through a
 * chain: permission request, the Matisse picker, UCrop square crop, Luban compression off the main
 * thread, then upload. Saving validates the form and sends the edited store. On success the cached
 * user is updated and a LoginInfoChangeEvent is posted. uploadImg carries the avatar URL between
 * loading, uploading and saving.
 */
package com.bratatro.ehugroup.module.mine.merchant

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.content.Context
import android.content.Intent

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseFragment
import com.bratatro.ehugroup.data.local.CacheMgt
import com.bratatro.ehugroup.data.model.Merchant
import com.bratatro.ehugroup.eventbus.LoginInfoChangeEvent
import com.bratatro.ehugroup.request.NetworkError
import com.bratatro.ehugroup.utilitie.glide.GlideApp
import com.bratatro.ehugroup.utilitie.glide.GlideEngine
import com.bratatro.ehugroup.utilitie.utils.EditTextUtil
import com.github.carecluse.superutil.ToastUtils
import com.yalantis.ucrop.UCrop
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission
import com.yanzhenjie.permission.Rationale
import com.yanzhenjie.permission.RequestExecutor
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.io.File

import org.greenrobot.eventbus.EventBus

import top.zibin.luban.Luban

class MerchantInfoFgt : BaseFragment() {

    companion object {
        /**
         * Must stay distinct from UCrop.REQUEST_CROP, because onActivityResult tells the picker
         * result from the crop result only by request code.
         */
        const val REQUEST_CODE_CHOOSE_PIC = 100

        @JvmStatic
        fun getInstance() = MerchantInfoFgt()
    }

    /**
     * Scoped to this fragment through ViewModelProviders.of(this). It is first created in
     * requestListeners, when initAction runs.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(MerchantInfoViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fgt_merchant_info, container, false)
    }

    override fun initView(view: View) {
        initToolbar(getString(R.string.shop_info))
        initAction()
    }

    private fun initAction() {
        // Observers are attached before the load starts, so the status updates from getMerchant
        // reach the progress handling.
        requestListeners()
        val user = CacheMgt.queryUser()
        // With no cached user or no store, nothing is loaded. info then has no value, and a save
        // starts from a blank Merchant().
        user?.apply {
            store?.apply {
                viewModel.getMerchant(communityId)
            }
        }

        // The picker opens only after the permission flow grants storage and camera access.
        view!!.findViewById<ImageView>(R.id.iv_avatar).setOnClickListener {
            requestPermission()
        }

        view!!.findViewById<Button>(R.id.btn_save)?.setOnClickListener {
            if (isValid()) {
                // the loaded store with the edited fields: the edit request takes the whole store
                val merchant = viewModel.info.value?.copy() ?: Merchant()
                // Either the avatar URL from the last loaded info or the URL from the latest
                // successful upload.
                merchant.headAvatar = uploadImg
                merchant.headAddress = view!!.findViewById<EditText>(R.id.tv_address_detail).text.toString()
                merchant.headPhone = view!!.findViewById<EditText>(R.id.tv_contact).text.toString()
                merchant.communityNotice = view!!.findViewById<EditText>(R.id.tv_area_notice).text.toString()
                viewModel.editMerchant(merchant)
            }
        }
    }

    private fun requestListeners() {
        viewModel.apply {
            // Each delivered Merchant overwrites every form field and resets uploadImg. A reload
            // therefore discards unsaved edits and a newer upload.
            info.observe(this@MerchantInfoFgt, Observer {
                inflateUI(it)
            })
            infoStatus.observe(this@MerchantInfoFgt, Observer {
                NetworkError.statusWithProgress(_mActivity, it)
            })
            uploadStatus.observe(this@MerchantInfoFgt, Observer {
                NetworkError.statusWithProgress(_mActivity, it)
            })
            upload.observe(this@MerchantInfoFgt, Observer {
                // Only the first returned URL is used, since one compressed file is uploaded at a
                // time. uploadImg holds the loaded avatar until an upload has succeeded.
                it?.get(0)?.apply {
                    uploadImg = this
                    GlideApp.with(this@MerchantInfoFgt)
                        .load(this)
                        .simpleCircleOptions()
                        .into(view!!.findViewById<ImageView>(R.id.iv_avatar))
                }
            })
            editStatus.observe(this@MerchantInfoFgt, Observer {
                NetworkError.statusWithProgress(_mActivity, it)
            })
            // The cached store is patched from uploadImg and the current field text, not from any
            // server response. The fields still hold what was sent because the screen is only
            // closed afterwards.
            edit.observe(this@MerchantInfoFgt, Observer {
                ToastUtils.showShortToast("修改店铺信息成功！")
                val user = CacheMgt.queryUser() ?: return@Observer
                user.store?.headAvatar = uploadImg
                user.store?.headAddress =
                    view!!.findViewById<EditText>(R.id.tv_address_detail).text.toString()
                user.store?.headPhone = view!!.findViewById<EditText>(R.id.tv_contact).text.toString()
                user.store?.communityNotice =
                    view!!.findViewById<EditText>(R.id.tv_area_notice).text.toString()
                // The user is cached before the event is posted, so listeners that re-read the
                // cache see the new store. pop() then leaves the screen.
                CacheMgt.cacheUser(user)
                EventBus.getDefault().post(LoginInfoChangeEvent(user))
                pop()
            })
        }
    }

    /**
     * Null until inflateUI or an upload sets it. It is read when the save request is built and
     * again when the cached user is patched.
     */
    private var uploadImg: String? = null

    /**
     * The checks run in order and stop at the first failure, so only one error is shown per tap.
     */
    private fun isValid(): Boolean {
        // Comparing constant states works because drawables inflated from the same resource share
        // one state. An image Glide loaded into the view has a different state.
        val drawable =
            view!!.findViewById<ImageView>(R.id.iv_avatar).drawable.current.constantState
        // An avatar still showing the placeholder or the failure image counts as not uploaded
        if (drawable == null || drawable == ContextCompat.getDrawable(
                _mActivity,
                R.drawable.image_placeholder
            )?.constantState || drawable == ContextCompat.getDrawable(
                _mActivity,
                R.drawable.image_load_failed
            )?.constantState
        ) {
            ToastUtils.showShortToast("请上传团长头像")
            return false
        }
        // isNullOrBlank also rejects whitespace-only input, so "   " fails this check.
        if (view!!.findViewById<EditText>(R.id.tv_address_detail)?.text.isNullOrBlank()) {
            EditTextUtil.setError(
                view!!.findViewById(R.id.tv_address_detail),
                "请输入取货地址"
            )
            return false
        }
        if (view!!.findViewById<EditText>(R.id.tv_contact)?.text.isNullOrBlank()) {
            EditTextUtil.setError(
                view!!.findViewById(R.id.tv_contact),
                "请输入联系方式"
            )
            return false
        }
        // length counts UTF-16 chars. A 50-char notice passes and a 51-char one fails.
        if (view!!.findViewById<EditText>(R.id.tv_area_notice).text.length > 50) {
            EditTextUtil.setError(
                view!!.findViewById(R.id.tv_area_notice),
                "公告最多50个字"
            )
            return false
        }
        return true
    }

    /**
     * Called for every info value. Each view is looked up with ?., so a value arriving while the
     * view is gone is skipped.
     */
    private fun inflateUI(merchant: Merchant) {
        uploadImg = merchant.headAvatar
        view?.findViewById<TextView>(R.id.tv_area_name)?.text = merchant.communityName
        view?.findViewById<TextView>(R.id.tv_user_name)?.text = merchant.headName
        view?.findViewById<EditText>(R.id.tv_address_detail)?.setText(merchant.headAddress)
        view?.findViewById<EditText>(R.id.tv_contact)?.setText(merchant.headPhone)
        view?.findViewById<EditText>(R.id.tv_area_notice)?.setText(merchant.communityNotice)
        view?.findViewById<ImageView>(R.id.iv_avatar)?.apply {
            GlideApp.with(_mActivity)
                .load(merchant.headAvatar)
                .simpleCircleOptions()
                .into(this)
        }
    }

    /**
     * This handles two stages of the avatar chain. The picker result leads to a crop, and the crop
     * result leads to compression and upload.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // REQUEST_CODE_CHOOSE_PIC is the code passed to forResult in takePhoto. maxSelectable(1)
        // means only the first result matters.
        if (requestCode == REQUEST_CODE_CHOOSE_PIC && resultCode == Activity.RESULT_OK) {
            val obtainResult = Matisse.obtainResult(data)
            // The picked Uri goes to cropImg. UCrop then reports back here with
            // UCrop.REQUEST_CROP.
            obtainResult?.get(0)?.apply {
                cropImg(this)
            }
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            // The crop's output file path starts a one-item stream. Compression runs on the io
            // scheduler, and the upload request is made back on the main thread.
            Observable.just(data?.let {
                UCrop.getOutput(it)?.path
            }!!) // RxJava takes no null item
                .subscribeOn(Schedulers.io())
                .map(object : Function<String, File> {
                    override fun apply(pic: String): File {
                        // Luban's get() compresses synchronously, which is why it runs inside map
                        // on the io thread. It returns one file per loaded input, so [0] is the
                        // only one.
                        return Luban.with(_mActivity).load(pic).get()[0]
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<File> {
                    override fun accept(zipPic: File) {
                        viewModel.requestUpload(listOf(zipPic))
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(e: Throwable) {
                        // Errors thrown by the compression in map end up here instead of crashing.
                        ToastUtils.showShortToast("图片压缩失败！")
                    }
                })

        }
    }

    /**
     * The output file in the external cache is named by the current millisecond, so each crop
     * writes a new file. The 1:1 ratio gives a square image for the circular avatar.
     */
    private fun cropImg(uri: Uri) {
        val options = UCrop.Options()
        options.setToolbarColor(
            ContextCompat.getColor(
                _mActivity,
                R.color.yellow
            )
        )
        options.setStatusBarColor(
            ContextCompat.getColor(
                _mActivity,
                R.color.yellow
            )
        )
        UCrop.of(
            uri, Uri.fromFile(
                File(
                    _mActivity.externalCacheDir, System.currentTimeMillis().toString() + ".jpg"
                )
            )
        )
            .withOptions(options)
            .withAspectRatio(1F, 1F)
            .start(context!!, this)
    }

    private fun takePhoto() {
        // Limits the picker to images, allows taking a photo, and permits one selection.
        // CaptureStrategy's false marks the captured photo as non-public, shared through the given
        // FileProvider authority.
        Matisse.from(this)
            .choose(MimeType.ofImage())
            .capture(true)
            .countable(true)
            .maxSelectable(1)
            .thumbnailScale(0.85f)
            .captureStrategy(CaptureStrategy(false, "com.bratatro.ehugroup.fileProvider"))
            .theme(R.style.MatisseStyle)
            .imageEngine(GlideEngine())
            .forResult(REQUEST_CODE_CHOOSE_PIC)
    }

    /**
     * Asks for the storage and camera groups together. Only when both are granted does the picker
     * open.
     */
    private fun requestPermission() {
        AndPermission.with(this)
            .runtime()
            .permission(Permission.Group.STORAGE, Permission.Group.CAMERA)
            .rationale(object : Rationale<List<String?>?> {
                // Shown when the library decides an explanation is needed. Resume continues the
                // request and cancel stops it, which then counts as denied.
                override fun showRationale(
                    context: Context,
                    data: List<String?>?,
                    executor: RequestExecutor
                ) {
                    val permission = Permission.transformText(context, data)
                    val message =
                        context.getString(R.string.message_permission_rationale, TextUtils.join("\n", permission))
                    val dialog = AlertDialog.Builder(context)
                        .setCancelable(false)
                        .setTitle(R.string.title_dialog)
                        .setMessage(message)
                        .setPositiveButton(
                            R.string.resume
                        ) { dialog, which -> executor.execute() }
                        .setNegativeButton(
                            R.string.cancel
                        ) { dialog, which -> executor.cancel() }
                    dialog.show()
                }
            })
            .onGranted(object : Action<List<String?>?> {
                override fun onAction(permissions: List<String?>?) {
                    takePhoto()
                }
            })
            .onDenied(object : Action<List<String?>?> {
                override fun onAction(permissions: List<String?>?) {
                    // A dialog appears only if some permission was denied permanently. Its resume
                    // button opens the app's permission settings. An ordinary denial does nothing,
                    // and the next avatar tap asks again.
                    if (AndPermission.hasAlwaysDeniedPermission(_mActivity, permissions)) {
                        val permission =
                            Permission.transformText(_mActivity, permissions)
                        val message = getString(
                            R.string.message_permission_rationale,
                            TextUtils.join("\n", permission)
                        )
                        val dialog = AlertDialog.Builder(_mActivity)
                            .setCancelable(false)
                            .setTitle(R.string.title_dialog)
                            .setMessage(message)
                            .setPositiveButton(
                                R.string.resume
                            ) { dialog, which ->
                                AndPermission.with(this@MerchantInfoFgt)
                                    .runtime()
                                    .setting()
                                    .start(0)
                            }
                            .setNegativeButton(
                                R.string.cancel
                            ) { dialog, which -> dialog.dismiss() }
                        dialog.show()
                    }
                }
            })
            .start()
    }

    /**
     * Hides the soft keyboard whenever this fragment stops being visible, such as after pop().
     */
    override fun onSupportInvisible() {
        hideSoftInput()
    }

}
