/*
 * Shows one goods category's list in a RecyclerView, keyed by goodsTypeId, with paging driven by a
 * fragment-scoped HomeViewModel. The id travels in the arguments bundle: create or updateArguments
 * writes it, and onCreate copies it into the field. onCreateView inflates the list and wires the
 * adapter and its load-more hook. onActivityCreated attaches the LiveData observers and then asks
 * for the first page. Showing a hidden tab again repeats that request.
 */
package com.bratatro.ehugroup.module.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bratatro.ehugroup.R
import com.bratatro.ehugroup.request.NetworkError
import com.bratatro.ehugroup.request.Status

import java.util.ArrayList

class TabFragment : Fragment() {

    companion object {
        /**
         * Puts the id into the arguments so onCreate can read it back, including after the system
         * recreates the fragment.
         */
        fun create(goodsTypeId: Long): TabFragment {
            val fragment = TabFragment()
            val bundle = Bundle()
            bundle.putLong("goodsTypeId", goodsTypeId)
            fragment.arguments = bundle
            return fragment
        }
    }

    private val viewModel by lazy {
        // Passing the fragment as owner gives each tab its own HomeViewModel instance rather than
        // one shared with the activity.
        ViewModelProvider(this).get(HomeViewModel::class.java)
    }

    private val adapter by lazy {
        CategoryGoodsApt()
    }

    /**
     * Stays -1 until onCreate or updateArguments sets it; a bundle without the key would give 0.
     */
    var goodsTypeId: Long = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            goodsTypeId = it.getLong("goodsTypeId")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.recycler_view, container, false)
        initRecyclerView(view)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observers use viewLifecycleOwner so they are removed when the view is destroyed, even if
        // the fragment itself lives on.
        viewModel.homeNetworkState.observe(viewLifecycleOwner) {
            NetworkError.error(context, it.throwable)
        }
        viewModel.home.observe(viewLifecycleOwner) {
            // A null list is replaced by an empty one so the adapter is still told about the page.
            adapter.addNewData(it ?: ArrayList())
        }
        viewModel.homeRefreshState.observe(viewLifecycleOwner) {
            // These branches finish the paging that the load-more listener in initRecyclerView
            // starts; any other status is ignored.
            when (it) {
                Status.REFRESH_SUCCESS ->
                    adapter.setRefresh(true)
                Status.LOAD_MORE_SUCCESS ->
                    adapter.loadMoreModule?.loadMoreComplete()
                Status.LOAD_MORE_END ->
                    adapter.loadMoreModule?.loadMoreEnd()
                Status.LOAD_MORE_FAILED ->
                    adapter.loadMoreModule?.loadMoreFail()
                else -> {}
            }
        }

        // Requested only after every observer above is attached.
        viewModel.requestCommunityHome(goodsTypeId)
    }

    private fun initRecyclerView(v: View) {
        v.findViewById<RecyclerView>(R.id.recycler_view).run {
            layoutManager = LinearLayoutManager(this@TabFragment.context)
        }

        v.findViewById<RecyclerView>(R.id.recycler_view).run {
            adapter = this@TabFragment.adapter
        }
        adapter.setEmptyView(R.layout.layout_empty)
        // Scrolling to the end calls loadMoreHome, and the outcome comes back through
        // homeRefreshState.
        adapter.loadMoreModule?.setOnLoadMoreListener {
            viewModel.loadMoreHome()
        }
    }

    /**
     * ViewPagerAdapter.instantiateItem calls this on fragments it may be reusing, so both the
     * field and the bundle get the new id.
     */
    fun updateArguments(goodsTypeId: Long) {
        this.goodsTypeId = goodsTypeId
        val bundle = Bundle()
        bundle.putLong("goodsTypeId", goodsTypeId)
        this.arguments = bundle
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Refetches whenever the tab becomes visible again, using the latest id.
        if (!hidden) {
            viewModel.requestCommunityHome(goodsTypeId)
        }
    }
}
