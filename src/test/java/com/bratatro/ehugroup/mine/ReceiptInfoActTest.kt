/*
 * Tests ReceiptInfoAct, opened with a HeadWXAuth under auth_info, against the wxAuth record of the
 * backend's first store. The WeChat binding result is steered by the stub.wechat system properties
 * that wechat sets and tearDown clears; with none set, the second test expects binding to fail.
 * The first test rebinds and saves, checking that the masked ID number and the "1" picture shown
 * on screen are not written back as shown. The second checks the order in which save refuses and
 * that the ID-card scan starts nothing.
 */
package com.bratatro.ehugroup.mine

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.StandIn
import com.bratatro.ehugroup.constant.SpKeys
import com.bratatro.ehugroup.data.model.finance.HeadWXAuth
import com.bratatro.ehugroup.data.model.finance.WXAuth
import com.bratatro.ehugroup.module.mine.withdraw.ReceiptInfoAct
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import standin.backend.BackendStandIn

@RunWith(RobolectricTestRunner::class)
class ReceiptInfoActTest {
    @Before
    fun setUp() {
        StandIn.start()
        StandIn.login()
    }

    @After
    fun tearDown() {
        listOf("openid", "name", "avatar").forEach { System.clearProperty("stub.wechat.$it") }
    }

    /**
     * A null WXAuth opens the screen with no payee bound.
     */
    private fun open(auth: WXAuth?) = Robolectric.buildActivity(ReceiptInfoAct::class.java,
        Intent().putExtra("auth_info", HeadWXAuth("Lin Mei", auth))).setup().get()

    /**
     * Only openid and name are set here, while tearDown also clears an avatar property that this
     * helper leaves unset.
     */
    private fun wechat(openId: String, name: String) {
        System.setProperty("stub.wechat.openid", openId)
        System.setProperty("stub.wechat.name", name)
    }

    @Test
    fun changeWechatPayeeAndSave() {
        // The picture address is built from the base URL stored in SPUtils, so the backend holds a
        // full address while the screen is given only the placeholder.
        val pic = SPUtils.getInstance().getString(SpKeys.SP_BASE_URL) + "files/id.jpg"
        BackendStandIn.db.getJSONArray("stores").getJSONObject(0).getJSONObject("wxAuth")["idCardPic"] = pic
        // as the server hands them back: the ID number masked, the stored picture as the "1" placeholder
        val act = open(WXAuth("wx-open-lin", "", "LinMei", "440300********1234", "1", "Lin Mei"))
        wechat("wx-open-new", "NewLin")
        // For a payee who is already bound, tapping the nickname first asks for confirmation
        // before rebinding.
        act.findViewById<View>(R.id.tv_wx_nickname).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_confirm).performClick()
        StandIn.until { act.findViewById<TextView>(R.id.tv_wx_nickname).text == "NewLin" }
        act.findViewById<View>(R.id.btn_save).performClick()
        StandIn.awaitToast("保存成功！")
        assertTrue(act.isFinishing)
        // The record must end up with the new openId and nickname and the unchanged real name. It
        // must also keep the original picture address instead of the placeholder and the full ID
        // number instead of the masked text the screen received.
        val saved = BackendStandIn.db.getJSONArray("stores").getJSONObject(0).getJSONObject("wxAuth")
        assertEquals("wx-open-new", saved.getString("openId"))
        assertEquals("NewLin", saved.getString("nickName"))
        assertEquals("Lin Mei", saved.getString("realName"))
        assertEquals(pic, saved.getString("idCardPic"))
        assertEquals("440300199001011234", saved.getString("idCardNum"))
    }

    @Test
    fun saveNeedsWechatAndIdCardAndTheScanIsRefused() {
        val act = open(null)
        act.findViewById<View>(R.id.btn_save).performClick()
        // With no payee bound, save stops at the WeChat check before anything else.
        StandIn.awaitToast("请绑定微信号！")
        act.findViewById<View>(R.id.tv_bind_wx).performClick()
        StandIn.awaitToast("授权失败！") // no WeChat on this device
        wechat("wx-open-new", "NewLin")
        act.findViewById<View>(R.id.tv_bind_wx).performClick()
        StandIn.until { act.findViewById<TextView>(R.id.tv_wx_nickname).text == "NewLin" }
        act.findViewById<View>(R.id.btn_save).performClick()
        // Once WeChat is bound, save moves on to the ID number, which was never entered and fails
        // the length check.
        StandIn.awaitToast("身份证号位数错误！")

        // Permissions are granted only here, so every earlier step runs without camera or storage
        // access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        act.findViewById<View>(R.id.iv_id_card).performClick()
        // The scan attempt stops after a failed token fetch that shows only in the log, so the
        // test waits for that log line and then checks that no activity was started for a result.
        StandIn.until { ShadowLog.getLogs().any { "获取token失败" in it.msg } }
        assertNull(shadowOf(act).nextStartedActivityForResult)
    }
}
