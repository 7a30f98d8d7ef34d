/*
 * Resolves the sidebar list and content pager once, at bind time.
 */
package com.albevex.xxfzmh.databinding

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.albevex.xxfzmh.R

/** fragment_class 的视图绑定（手写） */
class FragmentClassBinding private constructor(val root: View) {
    val rvSidebar: RecyclerView = root.findViewById(R.id.rv_sidebar)
    val vpContent: ViewPager2 = root.findViewById(R.id.vp_content)

    companion object {
        // Static on the class itself, so EngineFragment's reflective getMethod("bind", View) finds
        // it.
        @JvmStatic
        fun bind(view: View) = FragmentClassBinding(view)
    }
}
