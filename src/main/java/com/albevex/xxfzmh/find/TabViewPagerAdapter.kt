/*
 * Gives a ViewPager2 four category pages, built with indexes 0 to 3, plus titles at the same
 * positions. The page instances are created once along with the adapter and are returned by
 * position.
 */
package com.albevex.xxfzmh.find

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * 名称:TabViewPagerAdapter
 * 说明:分类Tab的ViewPager适配器
 */
class TabViewPagerAdapter(
    fragment: Fragment
) : FragmentStateAdapter(fragment) {

    // 创建4个Fragment，对应4个tab
    val fragments = listOf(
        BaseClassFragment.newInstance(0),  // 全部
        BaseClassFragment.newInstance(1),  // 推荐
        BaseClassFragment.newInstance(2),  // 最热
        BaseClassFragment.newInstance(3)   // 最新
    )

    private val tabTitles = listOf("全部", "推荐", "最热", "最新")

    override fun getItemCount(): Int = fragments.size

    /**
     * A position outside 0 to 3 throws IndexOutOfBoundsException.
     */
    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }

    fun getTabTitle(position: Int): String {
        return tabTitles[position]
    }
}
