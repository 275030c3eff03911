/*
 * Hosts the app's three bottom tabs as fragments in one container and switches between them by
 * showing and hiding, not replacing, so each tab keeps its state. On setup it asks the server for
 * a newer app version and maps the reply into the update library's bean. Exiting needs two back
 * presses close together.
 */
package com.bratatro.ehugroup.module.main

import android.widget.RadioGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FragmentUtils
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.base.BaseActivity
import com.bratatro.ehugroup.data.model.CheckUpdate
import com.bratatro.ehugroup.module.home.HomeFgt
import com.bratatro.ehugroup.module.mine.MineFgt
import com.bratatro.ehugroup.module.order.OrderFgt
import com.bratatro.ehugroup.utilitie.update.Callback
import com.bratatro.ehugroup.utilitie.update.updateApp
import com.bratatro.ehugroup.utilitie.update.UpdateAppHttpUtil
import com.vector.update_app.UpdateAppBean

class MainActivity : BaseActivity() {

    /**
     * Time of the last back press that showed the reminder; starting at 0 makes the first press
     * always fall outside the 2-second window.
     */
    private var backTime: Long = 0

    /**
     * Index of the visible tab; 0 matches the fragment shown first by the add call in initView.
     */
    private var lastSelected: Int = 0

    private val fragments: ArrayList<Fragment> by lazy {
        arrayListOf(HomeFgt.newInstance(), OrderFgt.newInstance(), MineFgt.newInstance())
    }

    override fun initView() {
        super.initView()
        FragmentUtils.add(supportFragmentManager, fragments, R.id.fl_container, 0)
        findViewById<RadioGroup>(R.id.rg_home_tab)?.setOnCheckedChangeListener { group, _ ->
            val index = group.indexOfChild(findViewById(group.checkedRadioButtonId))
            if (lastSelected != index) {
                FragmentUtils.showHide(fragments[index], fragments[lastSelected])
            }
            lastSelected = index
        }
        // Checking the home button fires the listener once; if it is the first child, index equals
        // lastSelected and no showHide happens.
        findViewById<RadioGroup>(R.id.rg_home_tab).check(R.id.rb_home)
    }

    override fun initAction() {
        checkUpdate()
    }

    override fun getLayoutRes(): Int = R.layout.act_main

    override fun onBackPressed() {
        toastBack()
    }

    // A second back press within 2 seconds closes the activity
    private fun toastBack() {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - backTime < 2000) {
            finish()
        } else {
            Toast.makeText(this, R.string.back_remind, Toast.LENGTH_SHORT).show()
            backTime = currentTimeMillis
        }
    }

    private fun checkUpdate() {
        updateApp("common/checkUpdate", UpdateAppHttpUtil()) {
            val params = HashMap<String, String>()
            params["appType"] = "19"
            params["appVersion"] = AppUtils.getAppVersionName()
            setParams(params)
            setThemeColor(ContextCompat.getColor(this@MainActivity, R.color.orange))
        }.checkNewApp(Callback().apply {
            parseJson {
                val info = JSON.parseObject(it, CheckUpdate::class.java)
                // appLevel 0 or 1 marks an update, and only 1 also sets the constraint flag;
                // appLevel 2 gives "No" and false.
                UpdateAppBean()
                    .setUpdate(if (info.appLevel == 0 || info.appLevel == 1) {
                        "Yes"
                    } else {
                        "No"
                    })
                    .setNewVersion(info.appVersion)
                    .setApkFileUrl(info.appUrl)
                    .setUpdateLog(info.updateDescription)
                    .setConstraint(info.appLevel == 1)
            }
        })
    }
}
