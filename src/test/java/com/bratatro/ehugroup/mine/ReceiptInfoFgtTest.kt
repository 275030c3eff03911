/*
 * Starts ReceiptInfoFgt in FgtHost with a bound payee whose ID picture is the "1" placeholder,
 * then types a new 18-character ID number and saves. After the toast, the field shows the number
 * with only its first and last characters kept and the rest as asterisks. BackendStandIn.db holds
 * the full number and the same openId.
 */
package com.bratatro.ehugroup.mine

import com.bratatro.ehugroup.FgtHost
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.StandIn
import com.bratatro.ehugroup.data.model.finance.WXAuth
import com.bratatro.ehugroup.module.mine.withdraw.ReceiptInfoFgt
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.backend.BackendStandIn

/** The other version's payee screen, opened with the bound payee (photo on file, "1"): saves a new ID number. */
@RunWith(RobolectricTestRunner::class)
class ReceiptInfoFgtTest {
    @Before
    fun setUp() {
        StandIn.start()
        StandIn.login()
    }

    @Test
    fun savesThePayeeIdNumber() {
        val fgt = FgtHost.start(ReceiptInfoFgt.getInstance(WXAuth("wx-open-lin", "", "LinMei", "440300199001011234", "1", "Lin Mei")))
        val v = fgt.requireView()
        val card = v.findViewById<ImageView>(R.id.iv_id_card)
        StandIn.until { card.drawable is BitmapDrawable } // Glide has shown the "uploaded" art
        val number = v.findViewById<EditText>(R.id.et_id_card_no)
        // This number ends in X, so the field and the save must accept a letter as the final
        // character.
        number.setText("11010519491231002X")
        v.findViewById<View>(R.id.btn_save).performClick()
        StandIn.awaitToast("保存成功！")
        assertEquals("1****************X", number.text.toString())
        val auth = BackendStandIn.db.getJSONArray("stores").getJSONObject(0).getJSONObject("wxAuth")
        assertEquals("11010519491231002X", auth.getString("idCardNum"))
        // The openId check shows that the save changed only the number and kept the bound WeChat
        // identity.
        assertEquals("wx-open-lin", auth.getString("openId"))
    }
}
