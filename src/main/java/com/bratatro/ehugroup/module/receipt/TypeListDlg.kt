/*
 * Shows a bottom popup that lists supplier or goods-type filters and reports the one picked.
 * onCreate attaches TypeListApt to the recycler view. A row click dismisses the popup and then
 * calls selectListener with the row position and its display name, worked out the same way the
 * adapter labels rows.
 */
package com.bratatro.ehugroup.module.receipt

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.data.model.GoodsTypeFilter
import com.bratatro.ehugroup.data.model.SupplierInfoFilter
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.interfaces.OnSelectListener
import kotlin.math.roundToInt

class TypeListDlg<T>(
    context: Context,
    private val data: List<T>,
    private val selectListener: OnSelectListener
) : BottomPopupView(context) {

    private val typeListApt = TypeListApt(data)

    override fun onCreate() {
        super.onCreate()

        val rvList = findViewById<RecyclerView>(R.id.recycler_view)
        rvList.adapter = typeListApt
        typeListApt.setOnItemClickListener { _, _, position ->
            val item = data[position]
            val typeName = when (item) {
                is SupplierInfoFilter -> item.abbreviationName
                is GoodsTypeFilter -> item.typeName
                else -> ""
            }
            // The listener runs only after the popup has been dismissed.
            dismissWith {
                selectListener.onSelect(position, typeName)
            }
        }
        typeListApt.setNewData(data.toMutableList())
    }

    override fun getMaxHeight(): Int {
        // Caps the popup at 45% of the screen height; for example, a 2000 px screen gives 900.
        return (ScreenUtils.getScreenHeight() * 0.45).roundToInt()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dlg_type_list
    }
}
