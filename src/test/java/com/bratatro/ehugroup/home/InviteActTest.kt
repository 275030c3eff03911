/*
 * Drives the invite screen end to end under Robolectric. It waits for the commission total, then
 * opens the share sheet and shares a link through ShareAction, reading the URL back from
 * ShareAction.shared. Next it opens the face-to-face dialog and decodes its QR bitmap with ZXing
 * to check that it encodes the same URL. Finally it follows the rules screen, the commission
 * statistics screen and its cash menu. sheet() and started() each consume UI events: started()
 * pops the next recorded intent.
 */
package com.bratatro.ehugroup.home

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.StandIn
import com.bratatro.ehugroup.constant.Constants
import com.bratatro.ehugroup.module.home.invite.CommissionStatisticsAct
import com.bratatro.ehugroup.module.home.invite.InviteAct
import com.bratatro.ehugroup.module.home.invite.InviteRuleAct
import com.bratatro.ehugroup.module.mine.withdraw.RewardAct
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.umeng.socialize.ShareAction
import com.umeng.socialize.media.UMWeb
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class InviteActTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.login()
    }

    /**
     * The !! fails the test when no activity was started, and each call consumes one recorded
     * intent.
     */
    private fun started() = shadowOf(app).nextStartedActivity!!
    /**
     * The dialog shown before the click is remembered so the wait can tell a new sheet from an
     * earlier one, such as the first share sheet when this is called a second time.
     */
    private fun sheet(act: InviteAct): android.app.Dialog {
        val before = ShadowDialog.getLatestDialog()
        act.findViewById<View>(R.id.iv_invite).performClick()
        StandIn.until { ShadowDialog.getLatestDialog().let { it != before && it.isShowing } }
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun totalShareFaceToFaceRulesAndInviteesByMonth() {
        val act = Robolectric.buildActivity(InviteAct::class.java).setup().get()
        // The total arrives asynchronously, so the text is polled until it matches.
        StandIn.until { act.findViewById<TextView>(R.id.tv_total).text.toString() == "已获得¥36.40元提成" }

        val share = sheet(act)
        assertEquals("邀请码：13800000001", share.findViewById<TextView>(R.id.tv_invite_code).text.toString())
        // Clearing the list first makes last() below the share from this click.
        ShareAction.shared.clear()
        // The property is set only for the click and the wait, and finally clears it even if the
        // wait fails, so it cannot reach later tests in the same JVM.
        System.setProperty("stub.wechat.openid", "wx-open-1")
        try {
            share.findViewById<View>(R.id.tv_wx).performClick()
            StandIn.until { ShareAction.shared.isNotEmpty() }
        } finally { System.clearProperty("stub.wechat.openid") }
        // The link carries the invite code and a masked form of it as invitedName; the share and
        // the QR code must both carry exactly this string.
        val url = "${Constants.WEB_URL}presell/#/register?invitedName=138****0001&invitedCode=13800000001"
        assertEquals(url, (ShareAction.shared.last() as UMWeb).url)

        sheet(act).findViewById<View>(R.id.tv_face).performClick()
        // The safe call tolerates a dialog that lacks the image view, or a QR code not drawn yet.
        StandIn.until { ShadowDialog.getLatestDialog().findViewById<ImageView>(R.id.iv_qr_code)?.drawable is BitmapDrawable }
        val qr = (ShadowDialog.getLatestDialog().findViewById<ImageView>(R.id.iv_qr_code).drawable as BitmapDrawable).bitmap
        // getPixels fills one ARGB int per pixel with a stride equal to the width, which is the
        // layout RGBLuminanceSource expects.
        val pixels = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
        // decode throws when it finds no code, which fails the test rather than returning null.
        val text = MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, pixels)))).text
        assertEquals(url, text)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.iv_close).performClick()

        act.findViewById<View>(R.id.iv_rule).performClick()
        assertEquals(InviteRuleAct::class.java.name, started().component!!.className)

        act.findViewById<View>(R.id.ll_info).performClick()
        // Built from the intent that the ll_info click started.
        val stats = Robolectric.buildActivity(CommissionStatisticsAct::class.java, started()).setup().get()
        val rv = stats.findViewById<RecyclerView>(R.id.recycler_view)
        // Waits until at least four items exist and position 3 is laid out, because row() uses !!
        // on the view holder.
        StandIn.until { (rv.adapter?.itemCount ?: 0) >= 4 && rv.findViewHolderForAdapterPosition(3) != null }
        fun row(pos: Int, id: Int) = rv.findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<TextView>(id).text.toString()
        // Positions 0 and 2 are month rows and positions 1 and 3 are invitee rows under them.
        assertEquals(listOf("2026-12", "累计提成¥8.20元", "13800000003", "12单"),
            listOf(row(0, R.id.tv_month), row(0, R.id.tv_reason), row(1, R.id.tv_nick_name), row(1, R.id.tv_amount)))
        assertEquals(listOf("2026-11", "13800000004"), listOf(row(2, R.id.tv_month), row(3, R.id.tv_nick_name)))
        // the menu opens the payouts on the commission tab
        shadowOf(stats).clickMenuItem(R.id.menu_cash)
        val reward = started()
        assertEquals(RewardAct::class.java.name, reward.component!!.className)
        // Index 2 here, against 1 from the income screen, selects a different payout tab.
        assertEquals(2, reward.getIntExtra(RewardAct.ARGS_INDEX, 0))
    }
}
