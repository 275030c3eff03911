// Stand-in for StickyItemDecoration's FullSpanUtil (not served): makes the items of one view type
// span the whole row, in a grid (span size lookup) or a staggered grid (full-span layout params).
package com.oubowu.stickyitemdecoration

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

object FullSpanUtil {
    @JvmStatic
    fun onAttachedToRecyclerView(recyclerView: RecyclerView, adapter: RecyclerView.Adapter<*>, pinnedHeaderType: Int) {
        val manager = recyclerView.layoutManager as? GridLayoutManager ?: return
        val old = manager.spanSizeLookup
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int) =
                if (adapter.getItemViewType(position) == pinnedHeaderType) manager.spanCount else old.getSpanSize(position)
        }
    }

    @JvmStatic
    fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder, adapter: RecyclerView.Adapter<*>, pinnedHeaderType: Int) {
        val params = holder.itemView.layoutParams as? StaggeredGridLayoutManager.LayoutParams ?: return
        if (adapter.getItemViewType(holder.layoutPosition) == pinnedHeaderType) params.isFullSpan = true
    }
}
