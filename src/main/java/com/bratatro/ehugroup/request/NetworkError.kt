/*
 * Turns request failures carried by LoadStatus into user feedback. The lifecycle-bound error
 * overload observes any number of status streams and hands each throwable, with the hosting
 * activity as context, to the Context overload. That overload maps the RetrofitException code to a
 * toast, a forced return to the login screen, or silence. statusWithProgress toggles a
 * BaseActivity progress dialog, then runs the same error handling.
 */
package com.bratatro.ehugroup.request

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ToastUtils
import com.bratatro.ehugroup.base.BaseActivity
import com.bratatro.ehugroup.data.local.CacheMgt
import com.bratatro.ehugroup.module.mine.login.LoginAct
import com.bratatro.ehugroup.utilitie.cleanData

object NetworkError {
    fun error(life: LifecycleOwner, vararg networks: LiveData<LoadStatus>) {
        val observer: Observer<LoadStatus> = Observer {
            // A detached Fragment yields a null activity, so code 400 still clears login data but
            // skips navigation.
            error((life as? Activity ?: (life as? Fragment)?.activity), it?.throwable)
        }
        for (data in networks) {
            // Owners that are neither Activity nor Fragment are never subscribed.
            when (life) {
                is Activity -> data.observe(life, observer)
                is Fragment -> data.observe(life, observer)
            }
        }
    }

    fun error(context: Context?, throwable: Throwable?) {
        if (throwable == null) {
            return
        }
        val responseThrowable = RetrofitException.retrofitException(throwable)
        when (responseThrowable.code) {
            1000, 1001, 1002, 1003, 1005 -> {
                ToastUtils.showShort(responseThrowable.message ?: "")
            }
            400 -> {
                //登录失效,清除登录数据并跳转登录页
                if (CacheMgt.queryLoginInfo() != null) {
                    cleanData()
                }
                if (context != null) {
                    val intent = Intent(context, LoginAct::class.java)
                    // Clearing the task stops back navigation from returning to pages of the
                    // expired session.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    context.startActivity(intent)
                }
            }
            399 -> {
                //不做提示
            }
            else -> {
                ToastUtils.showShort(responseThrowable.message ?: "")
            }
        }
    }

    fun statusWithProgress(context: Context?, status: LoadStatus?) {
        if (context == null) {
            return
        }
        // Any other status, including null, dismisses the progress.
        if (status == LoadStatus.LOADING) {
            (context as? BaseActivity)?.showProgress()
        } else {
            (context as? BaseActivity)?.dismissProgress()
        }
        status?.throwable?.let {
            error(context, it)
        }
    }
}
