/*
 * Shows the About screen with the app's version name and three tappable rows: one rates the app in
 * a store, one checks for updates and one fetches the terms of service. The layout is inflated in
 * onCreateView, and initView then fills it through requireView, so it must run after the view
 * exists. initAction creates the lateinit AboutViewModel that onClick uses, so a click handled
 * before initView would throw. A terms request goes out through the view model, and the fragment
 * observes its status and data to show progress and open a web page. The update check uses the
 * updateApp and check helpers, with progress shown around the request.
 */
package com.bratatro.ehugroup.module.mine.about

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseActivity
import com.bratatro.ehugroup.base.BaseFragment
import com.bratatro.ehugroup.base.SimpleTitleWebActivity
import com.bratatro.ehugroup.data.model.CheckUpdate
import com.bratatro.ehugroup.request.NetworkError
import com.bratatro.ehugroup.utilitie.check
import com.bratatro.ehugroup.utilitie.updateApp
import com.bratatro.ehugroup.utilitie.update.UpdateAppHttpUtil
import com.github.carecluse.superutil.AppUtils
import com.github.carecluse.superutil.JsonUtils
import com.github.carecluse.superutil.ToastUtils
import com.vector.update_app.UpdateAppBean

class AboutFgt : BaseFragment(), View.OnClickListener {
    private lateinit var viewModel: AboutViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_about, container, false)
    }

    override fun initView(view: View) {
        initToolbar(getString(R.string.about))
        // The current version name is formatted into the version_code_hint string resource.
        requireView().findViewById<TextView>(R.id.tv_version_code).text = getString(R.string.version_code_hint, AppUtils.getAppVersionName(_mActivity))
        initAction()
    }

    private fun initAction() {
        // ViewModelProviders.of(this) scopes the view model to this fragment, so it survives
        // configuration changes.
        viewModel = ViewModelProviders.of(this).get(AboutViewModel::class.java)
        requireView().findViewById<LinearLayout>(R.id.ll_evaluate).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_check_upgrade).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_terms_of_service).setOnClickListener(this)
        // Returning true consumes the long press, so nothing else reacts to it.
        requireView().findViewById<ImageView>(R.id.iv_ehu_logo).setOnLongClickListener { true }

        // Each NetworkState of the latest agreement request is passed, with the host activity, to
        // NetworkError.statusWithProgress.
        viewModel.agreementStatus.observe(this, Observer { NetworkError.statusWithProgress(_mActivity, it) })
        // A null agreement opens nothing; otherwise "content" is always added and "title" only
        // when it is non-null.
        viewModel.agreement.observe(this, Observer { agreement ->
            agreement?.let {
                startActivity(Intent(_mActivity, SimpleTitleWebActivity::class.java).apply {
                    agreement.title?.let { putExtra("title", it) }
                    putExtra("content", agreement.content)
                })
            }
        })
    }

    override fun onClick(v: View?) {
        // A null view or any other id falls through and does nothing.
        when (v?.id) {
            R.id.ll_check_upgrade -> {
                checkUpdate()
            }
            R.id.ll_terms_of_service -> {
                // The value 6 is passed as the agreement type, and the result arrives through the
                // observers set in initAction.
                viewModel.requestAgreement(6)
            }
            R.id.ll_evaluate -> {
                // Only the positive button calls evaluate; both buttons dismiss the dialog.
                AlertDialog.Builder(_mActivity)
                        .setTitle("提示")
                        .setMessage("即将去应用商店评价，立即前往？")
                        .setNegativeButton("取消") { dialog, which -> dialog.dismiss() }
                        .setPositiveButton("确定") { dialog, which ->
                            evaluate()
                            dialog.dismiss()
                        }.show()
            }
        }
    }

    private fun checkUpdate() {
        // The block sets the request parameters (appType and the current version name) and the
        // orange theme color for the check against "common/checkUpdate".
        _mActivity.updateApp("common/checkUpdate", UpdateAppHttpUtil()) {
            val params = HashMap<String, String>()
            params["appType"] = "19"
            params["appVersion"] = AppUtils.getAppVersionName(_mActivity)
            setParams(params)
            setThemeColor(ContextCompat.getColor(_mActivity, R.color.orange))
        }.check {
            // Both progress callbacks cast the host to BaseActivity, so a host of any other type
            // throws here.
            onBefore {
                (_mActivity as BaseActivity).showProgress()
            }
            onAfter {
                (_mActivity as BaseActivity).dismissProgress()
            }
            noNewApp {
                ToastUtils.showShortToast("您已经是最新版本了")
            }
            parseJson {
                val checkUpdate = JsonUtils.parseObject(it, CheckUpdate::class.java)!!
                // The last expression is the UpdateAppBean returned to the parser: appLevel 0
                // gives update "Yes" with constraint false, appLevel 1 gives "Yes" with constraint
                // true, and any other value, such as 2, gives "No" with constraint false.
                UpdateAppBean().setUpdate(if (checkUpdate.appLevel == 0 || checkUpdate.appLevel == 1) "Yes" else "No")
                        .setNewVersion(checkUpdate.appVersion)
                        .setApkFileUrl(checkUpdate.appUrl)
                        .setUpdateLog(checkUpdate.updateDescription)
                        .setConstraint(checkUpdate.appLevel == 1)
            }
        }
    }

    private fun evaluate() {
        try {
            val uri = Uri.parse("market://details?id=${_mActivity.packageName}")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ToastUtils.showShortToast("没有找到应用商店！")
        }
    }

    companion object {
        @JvmStatic
        fun getInstance(): AboutFgt = AboutFgt()
    }
}
