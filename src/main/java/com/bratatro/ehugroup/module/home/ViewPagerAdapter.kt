/*
 * Builds one TabFragment per GoodsCategory and uses typeName as each page title. instantiateItem
 * can hand back a fragment the FragmentManager already holds, so it pushes the current typeId into
 * it. Returning POSITION_NONE makes every page rebuild on notifyDataSetChanged.
 */
package com.bratatro.ehugroup.module.home

import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.bratatro.ehugroup.data.model.GoodsCategory

class ViewPagerAdapter(fm: FragmentManager, private var tabList: List<GoodsCategory>) :
    FragmentPagerAdapter(fm) {
    override fun getCount(): Int {
        return tabList.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return tabList[position].typeName
    }

    override fun getItem(position: Int): Fragment {
        return TabFragment.create(goodsTypeId = tabList[position].typeId)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as TabFragment
        fragment.updateArguments(tabList[position].typeId)
        return fragment
    }

    //会刷新
    override fun getItemPosition(obj: Any): Int {
        return POSITION_NONE
    }
}
