/*
 * Logs why native camera setup failed. Codes 10 to 12 map to readable reasons, and any other code
 * is logged as its plain number.
 */
package com.bratatro.ehugroup.module.mine.merchant

import com.baidu.ocr.ui.camera.CameraNativeHelper
import com.blankj.utilcode.util.LogUtils

/** 相机初始化异常回调 */
internal object CameraInitErrorCallback : CameraNativeHelper.CameraNativeInitCallback {

    /**  @param errorCode 异常代码 */
    override fun onError(errorCode: Int, e: Throwable?) {
        val errorReason = when (errorCode) {
            10 -> "加载so失败，请确保apk中存在ui部分的so"
            11 -> "授权本地质量控制token获取失败"
            12 -> "本地质量控制"
            else -> "$errorCode"
        }
        LogUtils.e("初始化错误，错误原因：${errorReason}")
    }

}
