/*
 * Robolectric tests that drive the real activities through their click handlers and check list
 * contents, visible fragments and started intents. Tests that need data start a server first, and
 * the After hook stops whichever one was started. Tests that need none call pointAtNoServer
 * instead. Asynchronous loads are awaited with waitUntil on adapter counts or views before
 * anything is asserted.
 */
package com.albevex.xxfzmh

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.albevex.xxfzmh.comic.ComicDetailActivity
import com.albevex.xxfzmh.comic.bean.BookItemBean
import com.albevex.xxfzmh.history.HistoryActivity
import com.albevex.xxfzmh.homepage.HomePageFragment
import com.albevex.xxfzmh.mine.FavoriteListActivity
import com.albevex.xxfzmh.rank.RankingActivity
import com.albevex.xxfzmh.splash.MainActivity
import com.albevex.xxfzmh.type.TypeFragment
import comicserver.ComicServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The main screen, the home page, the find page and the ranking, against the comic server stand-in. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    /**
     * Null for tests that never start one, so the safe call in stopServer skips them.
     */
    private var server: ComicServer? = null

    /**
     * Runs after each test, including failing ones.
     */
    @After
    fun stopServer() {
        server?.stop()
    }

    /**
     * The server is started before the activity so the fragments' first requests have something to
     * reach.
     */
    private fun launch(): MainActivity {
        server = startComicServer()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun MainActivity.list(id: Int) = findViewById<RecyclerView>(id)

    /**
     * findViewHolderForAdapterPosition returns null until the row is laid out, so the helper waits
     * before clicking.
     */
    private fun RecyclerView.click(position: Int) {
        waitUntil { findViewHolderForAdapterPosition(position) != null }
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /**
     * Takes the next started intent off Robolectric's queue, so consecutive calls see consecutive
     * launches; the intent must name its component explicitly.
     */
    private fun MainActivity.nextStarted() = shadowOf(this).nextStartedActivity.component!!.className

    @Test
    fun startsOnHomeAndQuizTabShowsTheQuiz() {
        // The check covers only which fragment is visible and the quiz text, so no server is
        // needed.
        pointAtNoServer()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fragments = activity.supportFragmentManager.fragments
        // single throws unless exactly one fragment matches, so this also proves the other tabs
        // are hidden or not added.
        assertTrue(fragments.single { it.isVisible } is HomePageFragment)

        activity.findViewById<View>(R.id.tab_type).performClick()
        assertTrue(activity.supportFragmentManager.fragments.single { it.isVisible } is TypeFragment)
        // Right after switching, the quiz's progress must read question 1 of 10.
        assertEquals("第1/10题", activity.findViewById<TextView>(R.id.tv_progress).text)
    }

    @Test
    fun homePageShowsTheServersBooksAndOpensEachScreen() {
        val activity = launch()
        // Waits until both lists reach the counts the home page shows for this library: 6
        // recommended and 10 ranked.
        waitUntil { activity.list(R.id.rv_rem_book_list).adapter!!.itemCount == 6 && activity.list(R.id.rv_ranking_list).adapter!!.itemCount == 10 }
        assertEquals(3, activity.list(R.id.rv_recent_updates).adapter!!.itemCount)
        // The banner adapter reports Int.MAX_VALUE pages once it has books, so more than three
        // means it was filled.
        assertTrue(activity.findViewById<ViewPager2>(R.id.vp_banner).adapter!!.itemCount > 3)
        val dots = listOf(R.id.indicator_1, R.id.indicator_2, R.id.indicator_3).map { activity.findViewById<View>(it) }
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE), dots.map { it.visibility })
        // At the starting page the first dot is opaque and the other two are half transparent.
        assertEquals(listOf(1f, 0.5f, 0.5f), dots.map { it.alpha })
        val hotNames = setOf("星海旅人", "青竹剑歌", "午夜侦探社", "机甲少女", "龙骨王座", "灵异事务所", "海风与灯塔")
        // Any of the hot books' names is accepted for the monthly card's subtitle, so only
        // membership is checked.
        assertTrue(activity.findViewById<TextView>(R.id.tv_month_subtitle).text in hotNames)

        // Because nextStarted consumes each intent, every check sees only the launch from its own
        // click.
        for ((button, screen) in listOf(R.id.btn_ranking to RankingActivity::class, R.id.tv_more_pai to RankingActivity::class,
            R.id.btn_history to HistoryActivity::class, R.id.btn_bookshelf to FavoriteListActivity::class)) {
            activity.findViewById<View>(button).performClick()
            assertEquals(screen.java.name, activity.nextStarted())
        }
        activity.list(R.id.rv_rem_book_list).click(0)
        assertEquals(ComicDetailActivity::class.java.name, activity.nextStarted())

        activity.findViewById<View>(R.id.tv_new_more).performClick()
        // isShown requires the pager and all its ancestors to be visible, so this waits for the
        // find tab itself.
        waitUntil { activity.findViewById<View>(R.id.vp_content).isShown }
        assertEquals(1, activity.findViewById<ViewPager2>(R.id.vp_content).currentItem)
    }

    @Test
    fun withoutServerTheMonthCardShowsTheFallbackBook() {
        pointAtNoServer()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Without a server, the month card must fall back to 永恒之泪 while both lists stay empty.
        waitUntil { activity.findViewById<TextView>(R.id.tv_month_subtitle).text == "永恒之泪" }
        assertEquals(0, activity.list(R.id.rv_rem_book_list).adapter!!.itemCount)
        assertEquals(0, activity.list(R.id.rv_ranking_list).adapter!!.itemCount)
    }

    private fun MainActivity.page(index: Int): RecyclerView {
        // A lambda, so tab1's child FragmentManager is looked up again on every poll.
        val pages = { supportFragmentManager.findFragmentByTag("tab1")!!.childFragmentManager }
        // FragmentStateAdapter tags each page "f" plus its item id, which is the position by
        // default.
        waitUntil { pages().findFragmentByTag("f$index")?.view != null }
        // The cast requires the page fragment's root view to be the RecyclerView itself.
        return pages().findFragmentByTag("f$index")!!.requireView() as RecyclerView
    }

    private fun RecyclerView.titleAt(position: Int): CharSequence {
        waitUntil { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(R.id.tv_book_title).text
    }

    /** Opens 分类 and waits for the first page of 全部. */
    private fun openFindPage(): Pair<MainActivity, RecyclerView> {
        val activity = launch()
        activity.findViewById<View>(R.id.tab_find).performClick()
        val all = activity.page(0)
        // Nine rows is one full PAGE_SIZE page.
        waitUntil { all.adapter!!.itemCount == 9 }
        return activity to all
    }

    @Test
    fun findPageSwitchesKindsFromTheSidebar() {
        val (activity, all) = openFindPage()
        assertEquals("星海旅人", all.titleAt(0))

        val sidebar = activity.list(R.id.rv_sidebar)
        // Clicking sidebar row 2 must bring up pager page 2, the hot kind in KINDS.
        sidebar.click(2)
        val hot = activity.page(2)
        waitUntil { hot.adapter!!.itemCount == 9 }
        // The hot order starts with 龙骨王座, unlike 全部, which starts with 星海旅人.
        assertEquals(listOf("龙骨王座", "星海旅人", "午夜侦探社"), (0..2).map { hot.titleAt(it) })
        val highlight = { i: Int -> sidebar.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(R.id.view).visibility }
        // Only the clicked row shows its highlight view; the others are INVISIBLE, not GONE.
        assertEquals(listOf(View.INVISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE), (0..3).map(highlight))
    }

    @Test
    fun findPagesStayWithTheFindTabAcrossRecreation() {
        server = startComicServer()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<View>(R.id.tab_find).performClick()
        // Waiting for the first find page ensures recreation has added fragments to restore.
        controller.get().page(0)
        val activity = controller.recreate().get()
        activity.findViewById<View>(R.id.tab_find).performClick()
        val all = activity.page(0)
        waitUntil { all.adapter!!.itemCount == 9 }
        // Only tab0 and tab1 exist, which shows the restored fragments were reused by tag instead
        // of added again, and that the quiz tab was never opened.
        assertEquals(listOf("tab0", "tab1"), activity.supportFragmentManager.fragments.map { it.tag })
    }

    @Test
    fun findPageAppendsTheNextPageAtTheEndAndNothingPastTheLast() {
        val (_, all) = openFindPage()
        // Row 8 is the last row of page 0, so the scroll callback finds the bottom and requests
        // page 1.
        all.scrollToPosition(8)
        // This library's 全部 kind has 12 books, so page 1 is a short page of 3 and hasMore turns
        // false.
        waitUntil { all.adapter!!.itemCount == 12 }
        all.scrollToPosition(11)
        // This gives a third request time to arrive if one were made; the count must stay 12.
        repeat(20) { idleMain(); Thread.sleep(10) }
        assertEquals(12, all.adapter!!.itemCount)
    }

    @Test
    fun rankingListsTheMostViewedFirstAndOpensTheDetail() {
        server = startComicServer()
        val ranking = Robolectric.buildActivity(RankingActivity::class.java).setup().get()
        val list = ranking.findViewById<RecyclerView>(R.id.rv_ranking)
        // RankingActivity asks for 20 hot books, and this library yields 12 rows.
        waitUntil { list.adapter!!.itemCount == 12 }
        list.click(0)
        // click has already waited for this holder to exist.
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("1", row.findViewById<TextView>(R.id.tv_rank).text)
        assertEquals("龙骨王座", row.findViewById<TextView>(R.id.tv_name).text)
        val intent = shadowOf(ranking).nextStartedActivity
        // "book" is the extra key that ComicDetailActivity.start uses, and s08 is the id the top
        // hot book must carry here.
        assertEquals("s08", (intent.getSerializableExtra("book") as BookItemBean).id)
    }
}
