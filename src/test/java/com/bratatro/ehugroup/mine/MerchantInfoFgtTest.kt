/*
 * Drives MerchantInfoFgt under Robolectric against the backend that StandIn starts. setUp logs in
 * and writes a 60x40 PNG into a fresh temp directory named by the stub.gallery.dir property. It
 * also makes HTTPS accept any certificate and grants storage and camera permissions; tearDown
 * clears only the property. The first test picks that image in MatisseActivity and hands the crop
 * request to UCropActivity, then saves contact and notice and reads the first store in
 * BackendStandIn.db. The second seeds a local file path as headAvatar and checks that saving only
 * the contact keeps that path in the cached user.
 */
package com.bratatro.ehugroup.mine

import com.bratatro.ehugroup.FgtHost
import android.Manifest
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.StandIn
import com.bratatro.ehugroup.data.local.CacheMgt
import com.bratatro.ehugroup.module.mine.merchant.MerchantInfoFgt
import com.yalantis.ucrop.UCropActivity
import com.zhihu.matisse.ui.MatisseActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.backend.BackendStandIn
import java.awt.image.BufferedImage
import java.io.File
import java.nio.file.Files
import java.security.cert.X509Certificate
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager
import javax.imageio.ImageIO

/** The other version's store info: a new avatar (gallery, crop, compress, upload), contact and notice saved. */
@RunWith(RobolectricTestRunner::class)
class MerchantInfoFgtTest {
    @Before
    fun setUp() {
        StandIn.start()
        StandIn.login()
        // Each run creates a new temp directory and tearDown does not delete it; only the property
        // pointing at it is cleared.
        val gallery = Files.createTempDirectory("gallery").toFile()
        ImageIO.write(BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", File(gallery, "me.png"))
        System.setProperty("stub.gallery.dir", gallery.path)
        // Glide fetches the uploaded avatar from the stand-in's https, whose certificate is self-signed
        val trustAll = object : X509TrustManager {
            override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {}
            override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {}
            override fun getAcceptedIssuers() = arrayOf<X509Certificate>()
        }
        // This replaces the process-wide default factory for every later HttpsURLConnection, not
        // just Glide's, and it stays installed for the rest of the JVM run.
        HttpsURLConnection.setDefaultSSLSocketFactory(SSLContext.getInstance("TLS").apply { init(null, arrayOf(trustAll), null) }.socketFactory)
        // With these granted up front, the avatar click in the first test goes straight on to
        // start the gallery for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
    }

    @After
    fun tearDown() {
        System.clearProperty("stub.gallery.dir")
    }

    @Test
    fun savesANewAvatarContactAndNotice() {
        val fgt = FgtHost.start(MerchantInfoFgt.getInstance())
        val v = fgt.requireView()
        // The area name comes from the store loaded when the fragment starts, so waiting for it
        // orders every click after that first load.
        StandIn.until { v.findViewById<TextView>(R.id.tv_area_name).text == "Maple Court pickup point" }
        val host = shadowOf(fgt.requireActivity())

        v.findViewById<View>(R.id.iv_avatar).performClick()
        // The gallery may start after the click returns, so the test waits for a pending
        // start-for-result before taking it.
        StandIn.until { host.peekNextStartedActivityForResult() != null }
        val pick = host.nextStartedActivityForResult
        val gallery = Robolectric.buildActivity(MatisseActivity::class.java, pick.intent).setup().get()
        // The gallery layout is walked by index: child 1 is cast to the image ListView and child 2
        // is clicked to confirm, so a different child order makes the cast fail.
        val rows = gallery.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as LinearLayout
        (rows.getChildAt(1) as ListView).performItemClick(null, 0, 0)
        rows.getChildAt(2).performClick()
        // The gallery's result goes back with the original request intent, and that result is what
        // makes the fragment start the crop request awaited next.
        host.receiveResult(pick.intent, shadowOf(gallery).resultCode, shadowOf(gallery).resultIntent)

        StandIn.until { host.peekNextStartedActivityForResult() != null }
        val crop = host.nextStartedActivityForResult
        val cropper = Robolectric.buildActivity(UCropActivity::class.java, crop.intent).setup().get()
        // The cropper is only set up, never touched; its result code and intent as they stand
        // after setup are passed back.
        host.receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        // compressed, uploaded, and shown from its URL
        StandIn.until { v.findViewById<ImageView>(R.id.iv_avatar).drawable is BitmapDrawable }

        v.findViewById<EditText>(R.id.tv_contact).setText("13800000077")
        v.findViewById<EditText>(R.id.tv_area_notice).setText("Closed on Mondays")
        v.findViewById<View>(R.id.btn_save).performClick()
        // Waiting for this toast puts the database reads after the save request has finished.
        StandIn.awaitToast("修改店铺信息成功！")
        val store = BackendStandIn.db.getJSONArray("stores").getJSONObject(0)
        assertEquals("13800000077", store.getString("headPhone"))
        assertEquals("Closed on Mondays", store.getString("communityNotice"))
        // communityName was never edited, so the save must carry the loaded value through
        // unchanged.
        assertEquals("Maple Court pickup point", store.getString("communityName"))
        // Only the scheme of the uploaded avatar's address is checked, because its exact value
        // comes from the upload response.
        assertTrue(store.getString("headAvatar").startsWith("http"))
        // A successful save ends by finishing the host activity.
        StandIn.until { fgt.requireActivity().isFinishing }
    }

    @Test
    fun savingContactKeepsTheLoadedAvatar() {
        val avatar = File.createTempFile("avatar", ".png").also { ImageIO.write(BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", it) }.path
        // A plain local file path, not a URL, is written into the first store before the fragment
        // opens, so it becomes the avatar the screen loads.
        BackendStandIn.db.getJSONArray("stores").getJSONObject(0)["headAvatar"] = avatar
        val v = FgtHost.start(MerchantInfoFgt.getInstance()).requireView()
        StandIn.until { v.findViewById<ImageView>(R.id.iv_avatar).drawable is BitmapDrawable }
        v.findViewById<EditText>(R.id.tv_contact).setText("13800000077")
        v.findViewById<View>(R.id.btn_save).performClick()
        StandIn.awaitToast("修改店铺信息成功！")
        // The save must send the loaded path back unchanged, as seen through the store of the
        // locally cached user.
        assertEquals(avatar, CacheMgt.queryUser()!!.store!!.headAvatar)
    }
}
