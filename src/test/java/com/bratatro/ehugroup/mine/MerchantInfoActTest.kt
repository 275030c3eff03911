/*
 * Checks MerchantInfoAct on a store from BackendStandIn.db: editing the point, avatar and contact
 * phone with the screen's checks along the way, placing a store with no point at the device
 * location, and re-registering a rejected store with an SMS code. Each test edits the store record
 * before opening the screen, picks photos or points through separate activities whose results it
 * passes back by hand, and reads the saved fields from the database afterwards. setUp grants
 * camera and storage permissions and gives the store an ID-card picture; tearDown clears the
 * system properties the tests set.
 */
package com.bratatro.ehugroup.mine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.model.LatLng
import com.blankj.utilcode.util.SPUtils
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.StandIn
import com.bratatro.ehugroup.constant.SpKeys
import com.bratatro.ehugroup.data.local.CacheMgt
import com.bratatro.ehugroup.module.main.MainActivity
import com.bratatro.ehugroup.module.mine.merchant.MerchantInfoAct
import com.bratatro.ehugroup.module.mine.merchant.SelectAddressAct
import com.zhihu.matisse.ui.MatisseActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowLog
import standin.backend.BackendStandIn
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class MerchantInfoActTest {
    /**
     * A getter, so each use reads the store from the database again and sees what a save wrote.
     */
    private val store get() = BackendStandIn.db.getJSONArray("stores").getJSONObject(0)
    /**
     * Built from the current base URL, so the picture URL points at files on the same server.
     */
    private val fileUrl get() = SPUtils.getInstance().getString(SpKeys.SP_BASE_URL) + "files/id.jpg"

    @Before
    fun setUp() {
        StandIn.start()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Gives the store an ID-card picture before each test; the name check below compares the
        // typed name against it.
        store["idCardPic"] = fileUrl
    }

    @After
    fun tearDown() {
        // System properties last for the whole JVM, so they are cleared to keep them out of later
        // tests.
        System.clearProperty("stub.gallery.dir")
        System.clearProperty("stub.location")
    }

    private fun open(): MerchantInfoAct {
        val act = Robolectric.buildActivity(MerchantInfoAct::class.java, Intent().putExtra("is_new", false)).setup().get()
        // A non-empty area name is the sign that the store details have loaded into the form.
        StandIn.until { act.findViewById<EditText>(R.id.et_area_name).text.isNotEmpty() }
        return act
    }

    private fun Activity.edit(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun editPointAvatarAndPhoneThenSave() {
        StandIn.login()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.click(R.id.rb_mine)
        StandIn.until { main.findViewById<TextView>(R.id.tv_store_name) != null }
        // Blanked so the final check can only pass once the Mine page has reloaded the store name.
        main.findViewById<TextView>(R.id.tv_store_name).text = ""
        val act = open()
        assertEquals("Shenzhen", act.findViewById<TextView>(R.id.tv_city).text.toString())
        act.edit(R.id.et_contact, "13900000000")

        act.click(R.id.mask_map)
        val pick = shadowOf(act).nextStartedActivityForResult
        assertEquals(SelectAddressAct::class.java.name, pick.intent.component!!.className)
        // The map picker opens at the store's saved latitude.
        assertEquals(22.5431, pick.intent.getParcelableExtra<LatLng>("lat_lon")!!.latitude, 1e-9)
        // A new point is returned as if chosen on the map.
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra("lat_lon", LatLng(22.55, 114.06)))

        act.click(R.id.btn_save)
        // Save fails first because the store has no avatar yet.
        StandIn.awaitToast("团长头像不能为空")

        val gallery = Files.createTempDirectory("gallery").toFile()
        File(gallery, "me.jpg").outputStream().use {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        System.setProperty("stub.gallery.dir", gallery.path)
        act.click(R.id.iv_avatar)
        var req: ShadowActivity.IntentForResult? = null
        // nextStartedActivityForResult removes the request from the queue, so the assignment keeps
        // it for later use.
        StandIn.until { req = shadowOf(act).nextStartedActivityForResult; req != null }
        val picker = Robolectric.buildActivity(MatisseActivity::class.java, req!!.intent).setup().get()
        // In the picker layout, child 1 of the content root is the photo list and child 2 the
        // apply button.
        val rows = picker.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        (rows.getChildAt(1) as ListView).performItemClick(null, 0, 0)
        (rows.getChildAt(2) as Button).performClick()
        shadowOf(act).receiveResult(req!!.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // Waits for the upload result to be non-null and keeps its first URL, which the save must
        // store as headAvatar.
        val avatar = StandIn.await(act.viewModel.upload) { it != null }!![0]

        act.edit(R.id.et_merchant_name, "Wang Fang")
        act.click(R.id.btn_save)
        // A name that differs from the ID-card name is refused, and the toast quotes the typed
        // name.
        StandIn.awaitToast("姓名不一致，请上传Wang Fang身份证照片")
        act.edit(R.id.et_merchant_name, "Lin Mei")
        act.click(R.id.btn_save)
        StandIn.awaitToast("修改成功！")
        assertTrue(act.isFinishing)
        assertEquals(avatar, store.getString("headAvatar"))
        assertEquals("13900000000", store.getString("headPhone"))
        assertEquals(22.55, store.getDoubleValue("latitude"), 1e-9)
        // Saving also updates the cached login's store, not only the database.
        assertEquals("13900000000", CacheMgt.queryLoginInfo()!!.store!!.headPhone)
        StandIn.until { main.findViewById<TextView>(R.id.tv_store_name).text == store.getString("communityName") }
    }

    @Test
    fun storeWithoutAPointIsPlacedAtTheDeviceLocation() {
        // Zero coordinates stand for a store without a point; the avatar is set so the save isn't
        // stopped by the avatar check.
        store["latitude"] = 0; store["longitude"] = 0; store["headAvatar"] = fileUrl
        // Location given as latitude,longitude.
        System.setProperty("stub.location", "22.543096,114.057865")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        StandIn.login()
        val act = open()
        act.click(R.id.mask_map)
        val pick = shadowOf(act).nextStartedActivityForResult
        val select = Robolectric.buildActivity(SelectAddressAct::class.java, pick.intent).setup().get()
        val map = select.findViewById<MapView>(R.id.map_view)
        // The picker is ready once the map shows the address label for that location.
        StandIn.until { (0 until map.childCount).any { (map.getChildAt(it) as? TextView)?.text == "深圳市福田区福中三路" } }
        shadowOf(select).clickMenuItem(R.id.om_menu_confirm)
        // Passing the picker's own result back makes the saved point the device location.
        shadowOf(act).receiveResult(pick.intent, shadowOf(select).resultCode, shadowOf(select).resultIntent)
        act.click(R.id.btn_save)
        StandIn.awaitToast("修改成功！")
        assertEquals(22.543096, store.getDoubleValue("latitude"), 1e-9)
        assertEquals(114.057865, store.getDoubleValue("longitude"), 1e-9)
    }

    @Test
    fun rejectedStoreRegistersWithSmsCode() {
        // Status 2 puts the form into registration mode, which asks for a password and SMS code.
        store["status"] = 2
        store["headAvatar"] = fileUrl
        StandIn.login()
        val act = open()
        act.edit(R.id.et_address_detail, "")
        act.click(R.id.btn_save)
        // An empty detailed address is refused first.
        StandIn.awaitToast("地址不能为空")
        act.edit(R.id.et_address_detail, "8 Pine Road")
        act.edit(R.id.et_invite_code, "123")
        act.click(R.id.btn_save)
        // A short invite code is refused; the value entered next is accepted in place of a code.
        StandIn.awaitToast("请输入正确的11位邀请码")
        act.edit(R.id.et_invite_code, "无")

        act.click(R.id.ll_city)
        act.click(R.id.tv_ok)
        // Confirming the city picker without changing it selects Guangzhou, stored as cityId
        // 440100 after saving.
        assertEquals("Guangzhou", act.findViewById<TextView>(R.id.tv_city).text.toString())

        // The ID-card scan stops at the OCR licence check, which the stand-in refuses.
        act.click(R.id.fl_upload_id_card)
        StandIn.until { ShadowLog.getLogs().any { "获取token失败" in it.msg } }
        // No activity is started for the scan.
        assertNull(shadowOf(act).nextStartedActivityForResult)

        act.edit(R.id.et_pwd, "abcdef")
        val send = act.findViewById<TextView>(R.id.tv_send_code)
        send.performClick()
        // The disabled send button shows the code was sent and the countdown runs.
        StandIn.until { !send.isEnabled }
        act.edit(R.id.et_verify_code, BackendStandIn.smsCodes[StandIn.OWNER_PHONE]!!)
        act.click(R.id.btn_save)
        // The button text changes once the application is submitted, and the store status becomes
        // 1.
        StandIn.until { act.findViewById<TextView>(R.id.btn_save).text == "审核中" }
        assertEquals(1, store.getIntValue("status"))
        assertEquals(440100, store.getIntValue("cityId"))
        assertEquals("8 Pine Road", store.getString("headAddress"))
        // Logging in with the new password returns a token, so registration also set the password.
        assertNotNull(StandIn.login(password = "abcdef").jwtToken)
    }
}
