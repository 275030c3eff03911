/*
 * Extension functions that build an UpdateAppManager from an Activity or a Fragment's host
 * activity, with an HTTP manager and an update URL. The optional init block runs after those three
 * setters and before build(). check and download apply a receiver block to a new Callback or
 * DownloadCallback and pass it to checkNewApp or download.
 */
package com.bratatro.ehugroup.utilitie.update

import android.app.Activity
import androidx.fragment.app.Fragment
import com.vector.update_app.HttpManager
import com.vector.update_app.UpdateAppManager

fun Activity.updateApp(
    updateUrl_: String,
    httpManager_: HttpManager,
    init: (UpdateAppManager.Builder.() -> Unit)? = null
): UpdateAppManager {
    return UpdateAppManager.Builder().apply {
        setActivity(this@updateApp)
        setHttpManager(httpManager_)
        setUpdateUrl(updateUrl_)
        init?.invoke(this)
    }.build()
}

fun Fragment.updateApp(
    updateUrl_: String,
    httpManager_: HttpManager,
    init: (UpdateAppManager.Builder.() -> Unit)? = null
): UpdateAppManager {
    return UpdateAppManager.Builder().apply {
        // Passes the Fragment's host activity, as returned by the activity property at the time of
        // the call.
        setActivity(activity)
        setHttpManager(httpManager_)
        setUpdateUrl(updateUrl_)
        init?.invoke(this)
    }.build()
}

fun UpdateAppManager.check(init: Callback.() -> Unit) {
    checkNewApp(Callback().apply(init))
}

fun UpdateAppManager.download(init: DownloadCallback.() -> Unit) {
    download(DownloadCallback().apply(init))
}
