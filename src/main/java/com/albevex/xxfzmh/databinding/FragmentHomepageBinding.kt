/*
 * Resolves every view the home page uses once, in the constructor: the banner pager with its three
 * indicator dots, the shortcut buttons, three book lists with their "more" links, the monthly
 * recommendation card and the feed container. Callers read the fields afterwards, and the private
 * constructor leaves bind as the only way to create one.
 */
package com.albevex.xxfzmh.databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.albevex.xxfzmh.R

/** fragment_homepage 的视图绑定（手写） */
class FragmentHomepageBinding private constructor(val root: View) {
    val vpBanner: ViewPager2 = root.findViewById(R.id.vp_banner)
    val indicator1: View = root.findViewById(R.id.indicator_1)
    val indicator2: View = root.findViewById(R.id.indicator_2)
    val indicator3: View = root.findViewById(R.id.indicator_3)
    val btnRanking: TextView = root.findViewById(R.id.btn_ranking)
    val btnHistory: TextView = root.findViewById(R.id.btn_history)
    val btnBookshelf: TextView = root.findViewById(R.id.btn_bookshelf)
    val tvRecommendMore: TextView = root.findViewById(R.id.tv_recommend_more)
    val rvRemBookList: RecyclerView = root.findViewById(R.id.rv_rem_book_list)
    val tvNewMore: TextView = root.findViewById(R.id.tv_new_more)
    val rvRecentUpdates: RecyclerView = root.findViewById(R.id.rv_recent_updates)
    val tvMorePai: TextView = root.findViewById(R.id.tv_more_pai)
    val rvRankingList: RecyclerView = root.findViewById(R.id.rv_ranking_list)
    /**
     * The card is typed as plain View, so only View members are available without a cast.
     */
    val cvMonthRecommend: View = root.findViewById(R.id.cv_month_recommend)
    val tvMonthTitle: TextView = root.findViewById(R.id.tv_month_title)
    val ivMonthCover: ImageView = root.findViewById(R.id.iv_month_cover)
    val ivMonthSmallCover: ImageView = root.findViewById(R.id.iv_month_small_cover)
    val tvMonthSubtitle: TextView = root.findViewById(R.id.tv_month_subtitle)
    val tvDetail: TextView = root.findViewById(R.id.tv_detail)
    val feedContainer: FrameLayout = root.findViewById(R.id.feed_container)

    companion object {
        // Without JvmStatic, bind would live only on the companion, and EngineFragment's
        // reflective lookup of a static bind(View) on this class would throw.
        @JvmStatic
        fun bind(view: View) = FragmentHomepageBinding(view)
    }
}
