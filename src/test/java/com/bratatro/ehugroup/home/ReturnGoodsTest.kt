/*
 * Drives the return-goods screens under Robolectric against the order records in
 * BackendStandIn.db: the return list with month headers, paging, and refuse and refund actions on
 * rows, then the reason form with its photo picker and result screen. Each test starts and logs in
 * through StandIn in setUp, may edit order JSON before building an activity, and then polls with
 * StandIn.until until asynchronous loads reach the adapter or the database. The private helpers
 * share one pattern: row forces a layout so view holders exist, dialog waits for a showing dialog,
 * and form builds the reason form for order 9009.
 */
package com.bratatro.ehugroup.home

import android.Manifest
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.StandIn
import com.bratatro.ehugroup.data.model.MultiItemData
import com.bratatro.ehugroup.data.model.ReturnGoods
import com.bratatro.ehugroup.data.model.ReturnInfo
import com.bratatro.ehugroup.module.common.MultiImgSelectApt
import com.bratatro.ehugroup.module.home.returngoods.ReturnGoodsListAct
import com.bratatro.ehugroup.module.home.returngoods.ReturnGoodsListAdapter
import com.bratatro.ehugroup.module.home.returnreason.ReturnReasonAct
import com.bratatro.ehugroup.module.home.returnreason.ReturnReasonResultAct
import com.bratatro.ehugroup.module.order.all.OrderDetaiAct
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zhihu.matisse.ui.MatisseActivity
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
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
import standin.backend.BackendStandIn

/**
 * Depth-first search of a view tree that returns the first view, the root included, that is an
 * instance of type, or null if there is none; a view that is not a ViewGroup ends its branch. The
 * picker test uses it to reach the ListView, whose id is not referenced.
 */
private fun <T : View> View.firstOf(type: Class<T>): T? = if (type.isInstance(this)) type.cast(this) else
    (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).firstOf(type) } }

/** The return list, the return reason form and its result screen against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ReturnGoodsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.login()
    }

    /**
     * Finds the order with that orderId in BackendStandIn.db; first throws NoSuchElementException
     * when no order matches.
     */
    private fun order(id: Int) = BackendStandIn.db.getJSONArray("orders").map { it as JSONObject }.first { it.getIntValue("orderId") == id }
    /**
     * Builds and returns the item view of one adapter position.
     */
    private fun row(list: RecyclerView, position: Int): View {
        // Measures the list and lays it out 8000 px tall so RecyclerView binds holders far down
        // the data; without this layout findViewHolderForAdapterPosition returns null and the !!
        // throws. The first test lays out the last position to get the next page loaded.
        list.measure(0, 0); list.layout(0, 0, 1080, 8000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }
    /** Waits for the latest dialog to show (with that content, if given), past progress dialogs. */
    private fun dialog(content: String? = null): android.app.Dialog {
        // The check passes only while the latest dialog is showing and, when content is given, its
        // tv_content text is exactly equal; a progress dialog shown in between fails the check, so
        // the wait moves past it.
        StandIn.until { ShadowDialog.getLatestDialog()?.let { d -> d.isShowing && (content == null ||
            d.findViewById<TextView>(R.id.tv_content)?.text?.toString() == content) } == true }
        return ShadowDialog.getLatestDialog()
    }

    private fun list(): Pair<ReturnGoodsListAct, ReturnGoodsListAdapter> {
        // setup() runs the full create, start and resume sequence, so the first page request has
        // already been made when the adapter is returned; the cast throws if recycler_view holds
        // another adapter type.
        val act = Robolectric.buildActivity(ReturnGoodsListAct::class.java).setup().get()
        return act to act.findViewById<RecyclerView>(R.id.recycler_view).adapter as ReturnGoodsListAdapter
    }
    /**
     * Keeps only the goods rows: header rows carry a month string, so the safe cast drops them.
     */
    private fun ReturnGoodsListAdapter.goods() = data.mapNotNull { it.data as? ReturnGoods }

    /** The form for pending return 9009 as Home and the list open it. */
    private fun form(): ReturnReasonAct {
        val o = order(9009)
        // paymentAmount comes from the stored order, so the form's upper limit on the refund
        // matches the value the rejection test reads back.
        val intent = Intent(app, ReturnReasonAct::class.java).putExtra("orderId", 9009L).putExtra("goodsImage", "")
            .putExtra("goodsName", "Oranges 2kg").putExtra("currentPrice", 15.8).putExtra("originalPrice", 19.0)
            .putExtra("paymentAmount", o.getDoubleValue("paymentAmount"))
        return Robolectric.buildActivity(ReturnReasonAct::class.java, intent).setup().get()
    }

    /** All return applications under month headers, the next page on scroll, a row opens its order. */
    @Test
    fun returnListHasMonthHeadersPagesAndOpensTheOrder() {
        // Order 9010 is the template for six added return orders.
        val base = order(9010)
        // Copies get ids 9101 to 9106, each dated i × 35 days before 9010; since no month has more
        // than 31 days, each copy lands in a different month from the one before it.
        // LinkedHashMap(base) gives each copy its own map, so fluentPut leaves 9010 itself
        // unchanged.
        for (i in 1..6) BackendStandIn.db.getJSONArray("orders").add(JSONObject(LinkedHashMap(base)).fluentPut("orderId", 9100 + i)
            .fluentPut("returnApplyTime", base.getLongValue("returnApplyTime") - i * 35L * 86400_000L))
        val (act, adapter) = list()
        // Ten goods make up the first page; the rest of the twelve returns come only with the next
        // page.
        StandIn.until { adapter.goods().size == 10 }
        val month = java.text.SimpleDateFormat("yyyy-MM")
        // SimpleDateFormat uses the JVM's default time zone, as the headers are expected to.
        val months = adapter.goods().map { month.format(java.util.Date(it.returnApplyTime)) }.distinct()
        // The headers (item 0) must be exactly the distinct months of the loaded goods, in load
        // order: one header per month.
        assertEquals(months, adapter.data.filter { it.item == 0 }.map { it.data })
        assertEquals(0, adapter.data[0].item)
        val list = act.findViewById<RecyclerView>(R.id.recycler_view)
        // Laying out the last position scrolls the list to its end, which requests the next page.
        row(list, adapter.data.size - 1)
        StandIn.until { adapter.goods().size == 12 }
        // Appending the page must not repeat any orderId already shown.
        assertEquals(adapter.goods().size, adapter.goods().map { it.orderId }.distinct().size)

        // Position 1 is the first goods row, under the opening header; the next assertion expects
        // it to be order 9009.
        row(list, 1).performClick()
        shadowOf(app).nextStartedActivity.let {
            assertEquals(OrderDetaiAct::class.java.name, it.component!!.className)
            assertEquals(9009L, it.getLongExtra("orderId", 0))
        }
    }

    /** On the list: refuse a row, refund another straight away (the dialog's confirm). */
    @Test
    fun listRefusesAndRefunds() {
        // Makes 9010 a pending return (status 1) of orderType 2, the type that goes through the
        // direct refund below.
        order(9010).fluentPut("returnApplyStatus", 1).fluentPut("orderType", 2)
        val (act, adapter) = list()
        StandIn.until { adapter.goods().size == 6 }
        val list = act.findViewById<RecyclerView>(R.id.recycler_view)
        // The index counts header rows and is -1 while the order isn't loaded; it is computed on
        // each call.
        fun pos(id: Long) = adapter.data.indexOfFirst { (it.data as? ReturnGoods)?.orderId == id }

        row(list, pos(9009)).findViewById<View>(R.id.btn_refuse).performClick()
        dialog("拒绝本次退货申请？").findViewById<View>(R.id.tv_confirm).performClick()
        // The row's status becomes 5 once the refusal is stored; the database is then expected to
        // hold the same 5.
        StandIn.until { adapter.goods().first { it.orderId == 9009L }.returnApplyStatus == 5 }
        assertEquals(5, order(9009).getIntValue("returnApplyStatus"))
        // After the refusal, the row's view v is hidden.
        assertEquals(View.GONE, row(list, pos(9009)).findViewById<View>(R.id.v).visibility)

        row(list, pos(9010)).findViewById<View>(R.id.btn_agree).performClick()
        // The agree tap opens a dialog with a refund amount field and no fixed content, so it is
        // awaited without text.
        val d = dialog()
        d.findViewById<EditText>(R.id.et_refund).setText("3.5")
        d.findViewById<View>(R.id.tv_confirm).performClick()
        // The refund is complete only after this second notice is confirmed.
        dialog("请收回退货商品，由司机带回！\n平台审核通过后退款").findViewById<View>(R.id.tv_confirm).performClick()
        // Here the row shows -1 while the stored order holds 4: adapter and database use different
        // numbers for the same refunded state.
        assertEquals(-1, adapter.goods().first { it.orderId == 9010L }.returnApplyStatus)
        assertEquals(4, order(9010).getIntValue("returnApplyStatus"))
        assertEquals(3.5, order(9010).getDoubleValue("refundAmount"), 0.0)

        // 9009's row reused for the type-2 return: its plain reason, and a tap does nothing
        val holder = list.getChildViewHolder(row(list, pos(9009))) as BaseViewHolder
        // Rebinds 9010's data into the holder that last showed 9009, to check that a reused row
        // takes the type-2 reason text and click behaviour.
        adapter.bindViewHolder(holder, pos(9010))
        assertEquals("原因：Ordered twice", holder.getView<TextView>(R.id.tv_return_reason).text.toString())
        // Cleared so that any dialog found afterwards can only come from the tap.
        ShadowDialog.reset()
        holder.getView<TextView>(R.id.tv_return_reason).performClick()
        // Runs posted main-looper work, so a dialog opened through a post would already exist
        // before the null check.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(ShadowDialog.getLatestDialog())
    }

    /** Reason, amount and photos from the gallery (compressed, uploaded), then the result screen. */
    @Test
    fun reasonFormUploadsPhotosAndShowsTheResult() {
        // nanoTime makes a new directory per run; the stub.gallery.dir property set below carries
        // its path, and the picker opened in this test lists three rows.
        val gallery = File(System.getProperty("java.io.tmpdir"), "s8-gallery-" + System.nanoTime()).apply { mkdirs() }
        // Three small PNG files, as many as the form accepts.
        for (i in 1..3) ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", File(gallery, "p$i.png"))
        System.setProperty("stub.gallery.dir", gallery.path)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val act = form()
        val grid = act.findViewById<RecyclerView>(R.id.rv_reason_img)
        val photos = grid.adapter as MultiImgSelectApt
        // The empty string is the add tile; a list holding only it means no photos yet.
        assertEquals(listOf(""), photos.data)
        assertEquals("上传照片\n0/3", row(grid, 0).findViewById<TextView>(R.id.tv_count).text.toString())

        row(grid, 0).findViewById<View>(R.id.iv_img).performClick()
        // The picker is started asynchronously; peek waits for it without taking it off the queue,
        // and the next line takes it.
        StandIn.until { shadowOf(act).peekNextStartedActivityForResult() != null }
        val pick = shadowOf(act).nextStartedActivityForResult
        // The picker runs as a separate activity built from the captured intent, and its result is
        // passed back by hand with receiveResult, because these activities are not linked to each
        // other.
        val picker = Robolectric.buildActivity(MatisseActivity::class.java, pick.intent).setup().get()
        val rows = picker.window.decorView.firstOf(ListView::class.java)!!
        for (i in 0..2) rows.performItemClick(null, i, i.toLong())
        // The apply button is the single Button among the list's siblings; single() fails if there
        // are none or more than one.
        val apply = (rows.parent as ViewGroup).let { p -> (0 until p.childCount).map { p.getChildAt(it) }.filterIsInstance<Button>().single() }
        assertEquals("确定(3/3)", apply.text.toString())
        apply.performClick()
        shadowOf(act).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertEquals(3, photos.data.size)
        // With three photos chosen the add tile is gone, so the list holds exactly the three
        // paths.
        assertTrue(photos.data.none { it.isBlank() }) // three photos: no add tile left

        act.findViewById<EditText>(R.id.et_reason_other).setText("box crushed")
        act.findViewById<EditText>(R.id.et_return_amount).setText("6.5")
        act.findViewById<View>(R.id.btn_commit).performClick()
        val o = order(9009)
        // -1 in the stored order marks the submitted application.
        StandIn.until { o.getIntValue("returnApplyStatus") == -1 }
        // Waits for a dialog that has tv_content, which excludes progress dialogs, before the
        // stored fields are checked.
        StandIn.until { ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<View>(R.id.tv_content) != null } == true }
        assertEquals(6.5, o.getDoubleValue("refundAmount"), 0.0)
        assertEquals(3, o.getJSONArray("storePics").size)
        assertTrue(o.getJSONArray("storePics").all { it.toString().contains("/files/") })
        // The reason is stored with the separator "@#" before the typed text, so the chosen
        // reasons come first.
        assertTrue(o.getString("storeReason").endsWith("@#box crushed"))

        dialog("请收回退货商品，由司机带回！\n平台审核通过后退款").findViewById<View>(R.id.tv_confirm).performClick()
        // Confirming the notice finishes the form and starts the result screen with a ReturnInfo
        // extra.
        assertTrue(act.isFinishing)
        val next = shadowOf(app).nextStartedActivity
        assertEquals(ReturnReasonResultAct::class.java.name, next.component!!.className)
        assertEquals(-1, next.getParcelableExtra<ReturnInfo>("returnInfo")!!.returnApplyStatus)
        val result = Robolectric.buildActivity(ReturnReasonResultAct::class.java, next).setup().get()
        // The amount is shown with two decimals: 6.5 becomes "¥6.50".
        assertEquals("¥6.50", result.findViewById<TextView>(R.id.tv_return_value).text.toString())
        // The result screen shows the typed text after a space, where the stored reason had "@#".
        assertTrue(result.findViewById<TextView>(R.id.tv_reason_value).text.endsWith(" box crushed"))
        assertEquals(3, result.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
    }

    /** Rules of the form: the amount must lie in (0, paid], at least one photo. */
    @Test
    fun reasonFormRejectsBadAmountAndMissingPhotos() {
        val act = form()
        val paid = order(9009).getDoubleValue("paymentAmount")
        // With the amount empty, the first submit fails on the amount rule; the toast contains the
        // paid amount as Kotlin prints the Double.
        act.findViewById<View>(R.id.btn_commit).performClick()
        StandIn.awaitToast("退款金额金额必须是(0-$paid]的数字，最多两位小数")
        // With a valid amount of 1, the next failure comes from the photo rule, so the amount is
        // checked before the photos.
        act.findViewById<EditText>(R.id.et_return_amount).setText("1")
        act.findViewById<View>(R.id.btn_commit).performClick()
        StandIn.awaitToast("至少上传1张图片，最多3张")
        // The order stays at status 1 (pending) because neither rejected submit changed it.
        assertEquals(1, order(9009).getIntValue("returnApplyStatus"))
    }
}
