/*
 * Covers the pickup list's scan flow: cameraSees draws a QR code into a PNG and names that file in
 * the stub.camera.frame property, then scan clicks the list's scan button, runs the started
 * ScanAct until it finishes and resumes the list. A code holding an openid is expected to fill the
 * header and the goods list, and text that is not such a code to show a toast and leave the header
 * hidden.
 */
package com.bratatro.ehugroup.home

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.StandIn
import com.bratatro.ehugroup.module.home.pickup.PickUpListAct
import com.bratatro.ehugroup.module.home.pickup.PickUpListApt
import com.bratatro.ehugroup.module.home.pickup.ScanAct
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
// Native graphics: BitmapFactory.decodeFile there needs java.io opened (surefire argLine).
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScanActTest {
    @Before
    fun setUp() {
        StandIn.start()
        StandIn.login()
        // Camera permission is granted up front so that ScanAct doesn't stop to ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
    }

    /** From PickUpListAct's scan button through ScanAct and back. */
    private fun scan(pickUp: ActivityController<PickUpListAct>) {
        pickUp.get().findViewById<View>(R.id.iv_scan).performClick()
        StandIn.until { true }
        val started = shadowOf(pickUp.get()).nextStartedActivity
        assertEquals(ScanAct::class.java.name, started.component!!.className)
        // The list is paused while ScanAct runs and resumed afterwards, so its pause and resume
        // callbacks run as they would when returning from another screen.
        pickUp.pause()
        val scanAct = Robolectric.buildActivity(ScanAct::class.java, started).setup().get()
        // ScanAct finishing on its own is the sign that the frame was read and the result handed
        // back.
        StandIn.until { scanAct.isFinishing }
        pickUp.resume()
    }

    @Test
    fun scannedCodeSearchesByOpenidAndABadCodeShowsItsToast() {
        val app = RuntimeEnvironment.getApplication()
        val pickUp = Robolectric.buildActivity(PickUpListAct::class.java, Intent(app, PickUpListAct::class.java)).setup()
        val act = pickUp.get()
        // JSON payload whose openid the list is expected to search by.
        cameraSees("""{"nickName":"Anna","openid":"wx-open-anna","userId":7}""")
        scan(pickUp)
        val rv = act.findViewById<RecyclerView>(R.id.recycler_view)
        // Waits for more than one adapter row before the header is checked.
        StandIn.until { (rv.adapter as PickUpListApt).data.size > 1 }
        assertEquals("Anna", act.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("共3件商品", act.findViewById<TextView>(R.id.tv_pending_count).text.toString())
        // Plain text that holds no such payload.
        cameraSees("not a pickup code")
        scan(pickUp)
        StandIn.awaitToast("该二维码无效！请检查后重试。")
        // After the bad code the header stays hidden.
        assertEquals(View.GONE, act.findViewById<View>(R.id.ll_header).visibility)
    }
}

/** Points the stand-in camera at a QR code of text. */
internal fun cameraSees(text: String) {
    // A 300×300 bit matrix; ZXing's QR writer scales the code into that size, with a margin.
    val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
    val img = BufferedImage(m.width, m.height, BufferedImage.TYPE_INT_RGB)
    // A set bit becomes black (0) and a clear bit white (0xFFFFFF).
    for (x in 0 until m.width) for (y in 0 until m.height) img.setRGB(x, y, if (m.get(x, y)) 0 else 0xFFFFFF)
    // The temp file is removed when the JVM exits; each call overwrites the property, so the frame
    // last set is the one read.
    val f = File.createTempFile("frame", ".png").apply { deleteOnExit() }
    ImageIO.write(img, "png", f)
    System.setProperty("stub.camera.frame", f.path)
}
