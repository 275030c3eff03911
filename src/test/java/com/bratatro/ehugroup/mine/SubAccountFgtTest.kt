/*
 * Starts SubAccountFgt in FgtHost and tests adding an account through fragments rather than
 * activities. The toolbar's first menu item puts AddSubAccountFgt last in the same parent
 * FragmentManager. After confirming, the add fragment is gone and the list shows the new phone
 * after the existing one. The backend user with that phone has parentId 1.
 */
package com.bratatro.ehugroup.mine

import com.bratatro.ehugroup.FgtHost
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.StandIn
import com.bratatro.ehugroup.module.mine.subaccount.AddSubAccountFgt
import com.bratatro.ehugroup.module.mine.subaccount.SubAccountAdapter
import com.bratatro.ehugroup.module.mine.subaccount.SubAccountFgt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.backend.BackendStandIn

/** The other version's sub-accounts: the list, its add menu opens AddSubAccountFgt, whose result reloads the list. */
@RunWith(RobolectricTestRunner::class)
class SubAccountFgtTest {
    @Before
    fun setUp() {
        StandIn.start()
        StandIn.login()
    }

    @Test
    fun addsASubAccount() {
        val fgt = FgtHost.start(SubAccountFgt.getInstance())
        val adapter = fgt.requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter as SubAccountAdapter
        StandIn.until { adapter.data.map { it.phone } == listOf("13800000002") }

        // The toolbar is nullable; the test requires it and fires the first item by its id, as a
        // tap on that item would.
        val menu = fgt.toolbar!!.menu
        assertEquals("添加", menu.getItem(0).title)
        menu.performIdentifierAction(menu.getItem(0).itemId, 0)
        // The add fragment appears after the action returns, so the test waits until it is last in
        // the parent manager and has a view.
        StandIn.until { (fgt.parentFragmentManager.fragments.last() as? AddSubAccountFgt)?.view != null }
        val add = fgt.parentFragmentManager.fragments.last().requireView()
        add.findViewById<EditText>(R.id.et_phone).setText("13800000009")
        // This add flow is expected to accept a password made of six letters.
        add.findViewById<EditText>(R.id.et_password).setText("abcdef")
        add.findViewById<View>(R.id.btn_confirm).performClick()
        StandIn.awaitToast("添加子账号成功！")
        StandIn.until { adapter.data.map { it.phone } == listOf("13800000002", "13800000009") }
        assertTrue(fgt.parentFragmentManager.fragments.none { it is AddSubAccountFgt })
        val users = BackendStandIn.db.getJSONArray("users")
        // single() fails when no user or more than one user has this phone, so a duplicate insert
        // would fail here as well as a wrong parentId.
        assertEquals(1, (0 until users.size).map { users.getJSONObject(it) }.single { it.getString("phone") == "13800000009" }.getIntValue("parentId"))
    }
}
