/*
 * Hosts three tab fragments in one container, showing one and hiding the rest, and styles the
 * matching tab label. After recreation, fragments are reused from the FragmentManager by tag.
 * Transactions commit synchronously, so switchToFindPage can reach the find page right after
 * switching.
 */
package com.albevex.xxfzmh.splash

import android.graphics.Typeface
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.toColorInt
import androidx.fragment.app.Fragment
import com.albevex.xxfzmh.R
import com.albevex.xxfzmh.find.ClassFragment
import com.albevex.xxfzmh.homepage.HomePageFragment
import com.albevex.xxfzmh.type.TypeFragment

/**
 * 主界面：底部三个标签 首页 / 分类 / 答题
 */
class MainActivity : AppCompatActivity() {

    private lateinit var fragments: List<Fragment>
    private lateinit var tabs: List<TextView>
    /**
     * -1 means no tab is selected yet, so the first selectTab(0) is never skipped.
     */
    private var currentTab = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // 重建时沿用 FragmentManager 恢复的实例，避免重复添加
        fragments = listOf(HomePageFragment(), ClassFragment(), TypeFragment()).mapIndexed { index, fragment ->
            supportFragmentManager.findFragmentByTag("tab$index") ?: fragment
        }
        // The tab views are in the same order as fragments, so one index selects both.
        tabs = listOf(R.id.tab_home, R.id.tab_find, R.id.tab_type).map { findViewById(it) }
        tabs.forEachIndexed { index, tab -> tab.setOnClickListener { selectTab(index) } }
        selectTab(0)
    }

    /**
     * 每个页面只添加一次，之后只做显示和隐藏
     */
    private fun selectTab(index: Int) {
        if (index == currentTab) return
        currentTab = index
        val transaction = supportFragmentManager.beginTransaction()
        fragments.forEachIndexed { i, fragment ->
            if (i == index) {
                // onCreate looks up the tag tab<i> after recreation; a fragment added under any
                // other tag would be created a second time.
                if (!fragment.isAdded) transaction.add(R.id.fl_container, fragment, "tab$i")
                transaction.show(fragment)
            } else if (fragment.isAdded) {
                transaction.hide(fragment)
            }
        }
        transaction.commitNow()

        tabs.forEachIndexed { i, tab ->
            tab.setTextColor((if (i == index) "#235C84" else "#999999").toColorInt())
            // The selected label gets the first colour and bold, and the rest get the second
            // colour and normal weight.
            tab.setTypeface(null, if (i == index) Typeface.BOLD else Typeface.NORMAL)
        }
    }

    /**
     * 切换到分类页并打开第 index 个分类
     */
    fun switchToFindPage(index: Int) {
        selectTab(1)
        // commitNow 之后分类页的视图已经创建
        (fragments[1] as ClassFragment).switchToTab(index)
    }
}
