/*
 * The category screen. A vertical sidebar of four titles drives a ViewPager2 that cannot be
 * swiped. Tapping the sidebar switches pages without animation, and a page-change callback moves
 * the sidebar highlight. setupSidebar runs before the callback is registered, because the callback
 * uses sidebarAdapter. switchToTab lets other code change the page, checked against the page
 * count.
 */
package com.albevex.xxfzmh.find

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.widget.ViewPager2
import com.albevex.xxfzmh.R
import com.albevex.xxfzmh.base.EngineFragment
import com.albevex.xxfzmh.databinding.FragmentClassBinding
import com.albevex.xxfzmh.find.adapter.ClassTabAdapter

class ClassFragment : EngineFragment<FragmentClassBinding>(R.layout.fragment_class) {
    private lateinit var sidebarAdapter: ClassTabAdapter
    private lateinit var tabViewPagerAdapter: TabViewPagerAdapter

    override fun initView() {
        initTabLayoutAndViewPager()
    }

    private fun initTabLayoutAndViewPager() {
        // 初始化适配器（构造函数传入Fragment）
        tabViewPagerAdapter = TabViewPagerAdapter(this)
        // The adapter is built from this fragment, so its pages live in this fragment's child
        // manager and go with it.
        binding.vpContent.adapter = tabViewPagerAdapter
        // 禁用滑动，只能点击切换
        binding.vpContent.isUserInputEnabled = false
        // 设置侧边栏
        setupSidebar()
        // ViewPager2页面变化监听（联动侧边栏）
        binding.vpContent.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // sidebarAdapter is already set here, because setupSidebar runs earlier in
                // initTabLayoutAndViewPager.
                sidebarAdapter.setSelectedPosition(position)
            }
        })
    }

    /**
     * 设置侧边栏TabAdapter
     */
    private fun setupSidebar() {
        // 侧边栏Tab数据（和Fragment顺序一致）
        val tabTitles = listOf("全部", "推荐", "最热", "最新")

        // 创建TabAdapter
        sidebarAdapter = ClassTabAdapter(tabTitles) { position ->
            // 点击侧边栏Tab时，切换ViewPager页面
            binding.vpContent.setCurrentItem(position, false)
        }

        // 设置RecyclerView
        binding.rvSidebar.layoutManager = LinearLayoutManager(requireContext())
        binding.rvSidebar.adapter = sidebarAdapter
    }

    override fun initData() {
    }

    /**
     * 外部调用切换分类的方法
     */
    fun switchToTab(position: Int) {
        // Out-of-range positions are ignored. If the pager has no adapter, the range is empty and
        // every call is ignored.
        if (position in 0 until (binding.vpContent.adapter?.itemCount ?: 0)) {
            binding.vpContent.setCurrentItem(position, false)
            // The sidebar is set directly as well, so its highlight does not depend on the page
            // callback firing.
            sidebarAdapter.setSelectedPosition(position)
        }
    }
}
