/*
 * Handles the OCR result for an ID card photo taken from filePath. Any result first ends the
 * progress indicator, then decides between three dialogs. A missing ID number or name asks for a
 * re-upload. A recognized name that differs from the merchant name field also asks for a
 * re-upload. A matching name shows the name and ID number for confirmation. Confirming saves both
 * into act.info, compresses the photo and uploads it through the view model. An OCR error only
 * shows a toast and ends the progress indicator.
 */
package com.bratatro.ehugroup.module.mine.merchant

import android.widget.EditText
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.IDCardResult
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.bratatro.ehugroup.R
import com.lxj.xpopup.XPopup
import top.zibin.luban.Luban
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import kotlin.math.roundToInt

/** 身份证识别结果监听者 */
internal class RecIdCardListener(private val act: MerchantInfoAct,
                                 private val filePath: String
) : OnResultListener<IDCardResult> {

    override fun onResult(result: IDCardResult?) {
        // Progress is dismissed before any check, so it is cleared on every path, including the
        // early return.
        act.dismissProgress()

        //传的图片不是身份证
        if (result?.idNumber.toString().isBlank()
                || result?.name.toString().isBlank()) {
            XPopup.Builder(act)
                    .dismissOnTouchOutside(false)
                    .maxWidth((0.8 * ScreenUtils.getScreenWidth()).roundToInt())
                    .asConfirm(null,
                            "无法识别，请重新上传${act.findViewById<EditText>(R.id.et_merchant_name).text}身份证照片",
                            "取消", "重新上传",
                            { act.startScanAct() }, null, false)
                    .bindLayout(R.layout.dlg_with_two_btn)
                    .show()
            // Returning here keeps the name comparison and the confirm dialog from running on a
            // photo that was not read as an ID card.
            return
        }

        val realName = result?.name.toString()
        // contentEquals compares the recognized name with the field's current text character by
        // character. For example, a trailing space typed in the field counts as a mismatch.
        if (!realName.contentEquals(act.findViewById<EditText>(R.id.et_merchant_name).text)) {
            //姓名不一致，提示用姓名对应的身份证照片进行识别
            XPopup.Builder(act)
                    .dismissOnTouchOutside(false)
                    .maxWidth((0.8 * ScreenUtils.getScreenWidth()).roundToInt())
                    .asConfirm(null,
                            "姓名不一致，请上传${act.findViewById<EditText>(R.id.et_merchant_name).text}身份证照片",
                            "取消", "重新上传",
                            { act.startScanAct() }, null, false)
                    .bindLayout(R.layout.dlg_with_two_btn)
                    .show()
        } else {
            //提醒用户校验图片是否识别正确，确认或重新上传
            XPopup.Builder(act)
                    .dismissOnTouchOutside(false)
                    .maxWidth((0.8 * ScreenUtils.getScreenWidth()).roundToInt())
                    .asConfirm(null,
                            "收款人姓名：${act.findViewById<EditText>(R.id.et_merchant_name).text}"
                                    + "\n身份证号：${result?.idNumber}",
                            "取消", "确认",
                            {
                                //保存实名制数据
                                act.info.idCardNum = result?.idNumber.toString()
                                // These values are saved only when the user confirms, so
                                // cancelling leaves act.info unchanged.
                                act.info.realName = result?.name.toString()

                                //上传压缩图
                                CoroutineScope(Dispatchers.IO).launch {
                                    // Luban compression runs on the IO dispatcher, off the main
                                    // thread. The first file it returns is the one uploaded.
                                    val file: File = Luban.with(act)
                                            .load(filePath)
                                            .get()[0]
                                    act.viewModel.requestUpload(arrayListOf(file))
                                }
                            }, null, false)
                    .bindLayout(R.layout.dlg_with_two_btn)
                    .show()
        }
    }

    override fun onError(error: OCRError) {
        // An OCR failure shows the library's message and also ends the progress indicator started
        // before recognition.
        ToastUtils.showShort(error.message)
        act.dismissProgress()
    }

}
