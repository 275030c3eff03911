/*
 * Kotlin extensions that wrap the update library's builder and callbacks in lambda-style
 * configuration. updateApp creates a manager bound to the calling activity. check and download on
 * that manager then start the library's version check or apk download, with a callback set up by
 * the caller's block.
 */
package com.bratatro.ehugroup.utilitie

import android.app.Activity
import com.bratatro.ehugroup.utilitie.update.Callback
import com.bratatro.ehugroup.utilitie.update.DownloadCallback
import com.vector.update_app.HttpManager
import com.vector.update_app.UpdateAppManager

/**
 * 初始化app的升级检查
 */
fun Activity.updateApp(
    updateUrl_: String,
    httpManager_: HttpManager,
    init: (UpdateAppManager.Builder.() -> Unit)? = null
): UpdateAppManager {

    // 创建builder对象
    val builder = UpdateAppManager.Builder()

    // 设置构建对象参数
    builder.activity = this
    builder.setHttpManager(httpManager_)
    builder.setUpdateUrl(updateUrl_)
    // The caller's block runs after the activity, HTTP manager and URL are set, so it can override
    // any of them before build.
    init?.invoke(builder)

    // 构建manager对象
    val updateManager = builder.build()

    // 返回
    return updateManager
}

/**
 * 检查新版本
 */
fun UpdateAppManager.check(init: Callback.() -> Unit) {

    // 创建更新监听对象
    val callback = Callback()

    // 添加监听后的操作
    callback.init()

    // 执行检查升级
    this.checkNewApp(callback)
}

/**
 * 下载apk
 */
fun UpdateAppManager.download(init: DownloadCallback.() -> Unit) {

    // 创建下载监听
    val downloadCallback = DownloadCallback()

    // 设置监听后的功能
    downloadCallback.init()

    // 开始下载
    this.download(downloadCallback)
}
