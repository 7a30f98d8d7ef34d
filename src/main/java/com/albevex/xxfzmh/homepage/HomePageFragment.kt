/*
 * Builds the home screen from four sources: a banner pager fed by three "recommend" series, a
 * three-column grid and a recent-updates list both drawn from twelve recommended series, a
 * horizontal list of ten "hot" series, and a monthly pick card. initView creates the adapters and
 * click handlers, then starts independent main-thread coroutines. Each one fetches on the IO
 * dispatcher, appends to its backing list, stamps each book's cover with ComicApi.thumbnailUrl and
 * notifies its adapter. The banner auto-scroll loop runs in the job held by bannerJob, which
 * onDestroyView cancels.
 */
package com.albevex.xxfzmh.homepage

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.albevex.xxfzmh.R
import com.albevex.xxfzmh.ad.AdUtil
import com.albevex.xxfzmh.base.EngineFragment
import com.albevex.xxfzmh.base.throttleClick
import com.albevex.xxfzmh.comic.BannerViewPagerAdapter
import com.albevex.xxfzmh.comic.ComicDetailActivity
import com.albevex.xxfzmh.comic.RecommendBookAdapter
import com.albevex.xxfzmh.comic.bean.BookItemBean
import com.albevex.xxfzmh.comic.utils.ComicApi
import com.albevex.xxfzmh.comic.utils.ImageLoadUtil
import com.albevex.xxfzmh.databinding.FragmentHomepageBinding
import com.albevex.xxfzmh.dial.CustomDialog
import com.albevex.xxfzmh.history.HistoryActivity
import com.albevex.xxfzmh.mine.FavoriteListActivity
import com.albevex.xxfzmh.rank.RankingActivity
import com.albevex.xxfzmh.splash.MainActivity
import com.albevex.xxfzmh.splash.SerialConfig
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

class HomePageFragment : EngineFragment<FragmentHomepageBinding>(R.layout.fragment_homepage) {

    /**
     * Filled once by getBannerData and given to bannerAdapter when it is built. Its size decides
     * how many of the three indicator dots are visible, and it is the modulus for the selected
     * page index.
     */
    private val bannerBooks = ArrayList<BookItemBean>()
    /**
     * Selected banner page reduced into 0 until bannerBooks.size. For example, page 7 with three
     * books gives 1.
     */
    private var currentBannerIndex = 0
    private lateinit var bannerAdapter: BannerViewPagerAdapter
    private lateinit var recommendBookAdapter: RecommendBookAdapter
    /**
     * Holds up to twelve recommended books. It is the pool for the grid, the recent-updates rows
     * and the monthly pick, and it is only appended to, never cleared.
     */
    private val recommendBooks = ArrayList<BookItemBean>()
    private lateinit var recentUpdateAdapter: RecentUpdateAdapter
    /**
     * Current recent-updates rows. While this is empty, refreshRecentUpdates makes a fresh random
     * selection instead of refreshing existing rows.
     */
    private val recentUpdateItems = ArrayList<RecentUpdateItem>()
    /**
     * Seeded with the clock, so the shuffles, the made-up update times and the fallback view
     * counts differ from run to run.
     */
    private val randomGenerator = Random(System.currentTimeMillis())
    /**
     * Hot series wrapped as RecentUpdateItem through createRecentUpdateItem, so they carry the
     * same chapter, time and view text as the recent-updates rows.
     */
    private val rankingItems = ArrayList<RecentUpdateItem>()
    private lateinit var rankingAdapter: RankingAdapter
    /**
     * Chosen once by updateMonthRecommendation and then kept. Both the card and its detail button
     * open this book, and a click does nothing while it is still null.
     */
    private var currentMonthBook: BookItemBean? = null

    /**
     * initBanner runs first so bannerAdapter is assigned before its fetch can finish. The grid,
     * list and ranking adapters are created before getRecommendData and getRankingData run,
     * because those coroutines call methods on them.
     */
    override fun initView() {
        initBanner()
        recommendBookAdapter = RecommendBookAdapter(recommendBooks) { book ->
            Log.d("HomePageFragment", "点击了推荐书籍: ${book.name}")
            ComicDetailActivity.start(requireContext(), book)
        }
        recentUpdateAdapter = RecentUpdateAdapter(recentUpdateItems) { book ->
            ComicDetailActivity.start(requireContext(), book)
        }

        binding.rvRemBookList.apply {
            layoutManager = GridLayoutManager(context, 3)
            adapter = recommendBookAdapter
            addItemDecoration(object : RecyclerView.ItemDecoration() {})
        }
        binding.rvRecentUpdates.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = recentUpdateAdapter
        }
        // Reshuffles the already loaded pool into the grid without fetching again.
        binding.tvRecommendMore.throttleClick {
            refreshRecommendBooks()
        }
        binding.btnRanking.throttleClick {
            startActivity(Intent(requireContext(), RankingActivity::class.java))
        }
        binding.btnHistory.throttleClick {
            startActivity(Intent(requireContext(), HistoryActivity::class.java))
        }
        // Only acts when the host is a MainActivity; with any other host the click is ignored.
        binding.tvNewMore.throttleClick {
            (activity as? MainActivity)?.switchToFindPage(1)
        }

        rankingAdapter = RankingAdapter(rankingItems) { book ->
            // 通过横向滑动的排行榜进入详情页
            ComicDetailActivity.start(requireContext(), book)
        }
        binding.rvRankingList.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = rankingAdapter
        }

        binding.cvMonthRecommend.throttleClick {
            currentMonthBook?.let { ComicDetailActivity.start(requireContext(), it) }
        }

        binding.tvDetail.throttleClick {
            currentMonthBook?.let { ComicDetailActivity.start(requireContext(), it) }
        }

        getRecommendData()
        getRankingData()

        binding.tvMorePai.throttleClick {
            startActivity(Intent(requireContext(), RankingActivity::class.java))
        }

        binding.btnBookshelf.throttleClick {
            FavoriteListActivity.start(requireActivity())
        }

        // The feed ad is requested only when SerialConfig.adFlag equals 1.
        if (SerialConfig.adFlag == 1) {
            AdUtil.requestFeedsAd(requireActivity(), binding.feedContainer)
        }
    }


    /**
     * Shows a two-button dialog. Confirming dismisses it and requests a reward ad, and onConfirm
     * runs only from the ad listener's onSuccess. Cancel, or a failed ad, just closes the dialog.
     * The default onConfirm does nothing.
     */
    private fun showPop(onConfirm: () -> Unit = {}) {
        val dialog = CustomDialog(requireActivity(), R.style.customDialog, R.layout.medium_pop_with_title)
        dialog.show()
        val cancel: TextView = dialog.findViewById(R.id.cancel)
        val ok: TextView = dialog.findViewById(R.id.ok)
        val tvContent = dialog.findViewById<TextView>(R.id.tv_content)
        // Makes the window background transparent, so only the inflated layout draws the dialog's
        // shape.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.findViewById<TextView>(R.id.tv_title).text = "系统提示"
        tvContent.text = "观看1次广告解锁此漫画"
        ok.text = "确定"
        cancel.text = "取消"
        ok.setOnClickListener {
            dialog.dismiss()
            AdUtil.requestRewardAd(requireActivity(), object : AdUtil.AdListener {
                override fun onSuccess() {
                    onConfirm()
                }

                override fun onFailure() {

                }
            })

        }
        cancel.setOnClickListener {
            dialog.dismiss()
        }
    }

    override fun initData() {

    }

    /**
     * Wires the banner pager, then starts the fetch. The page callback is registered before data
     * arrives, so it must cope with an empty list.
     */
    private fun initBanner() {
        bannerAdapter = BannerViewPagerAdapter(bannerBooks) { imageView, book ->
            ComicDetailActivity.start(requireContext(), book)
        }
        binding.vpBanner.adapter = bannerAdapter
        binding.vpBanner.registerOnPageChangeCallback(object :
            androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                if (bannerBooks.isNotEmpty()) {
                    // The isNotEmpty guard matters because the callback can fire before
                    // getBannerData fills the list, and a zero size would make the modulus throw.
                    currentBannerIndex = position % bannerBooks.size
                    updateIndicator(currentBannerIndex)
                }
            }
        })
        getBannerData()
    }

    private var bannerJob: Job? = null

    /**
     * Requests three recommended series. A null result becomes an empty list, which leaves every
     * dot hidden, but auto-scroll still starts.
     */
    private fun getBannerData() {
        CoroutineScope(Dispatchers.Main).launch {
            val books = withContext(Dispatchers.IO) {
                ComicApi.getSeries("recommend", 0, 3).orEmpty()
            }
            bannerBooks.addAll(books)
            // Covers are stamped after addAll. getSeriesThumbnail scans the whole list for each
            // id, so every book with a matching id gets the URL.
            bannerBooks.forEach { getSeriesThumbnail(it.id) }
            bannerAdapter.notifyDataSetChanged()
            updateIndicator(0)
            startBannerAutoScroll()
        }
    }

    private fun getSeriesThumbnail(seriesId: String) {
        val thumbnailUrl = ComicApi.thumbnailUrl(seriesId)
        Log.d("HomePageFragment", "设置封面URL: $thumbnailUrl for seriesId: $seriesId")
        bannerBooks.forEach { book ->
            if (book.id == seriesId) {
                book.coverUrl = thumbnailUrl
                Log.d("HomePageFragment", "已更新书籍 ${book.name} 的封面URL: $thumbnailUrl")
                bannerAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun getSeriesDetail(seriesId: String) {
        CoroutineScope(Dispatchers.Main).launch {
        }
    }

    /**
     * There are always three dots. Dots at or beyond the book count are hidden; for example, two
     * books hides indicator3. The selected dot gets the solid drawable at full alpha, and the
     * others get the white drawable at half alpha.
     */
    private fun updateIndicator(index: Int) {
        listOf(
            binding.indicator1,
            binding.indicator2,
            binding.indicator3
        ).forEachIndexed { idx, view ->
            if (idx < bannerBooks.size) {
                view.visibility = View.VISIBLE
                if (idx == index) {
                    view.setBackgroundResource(R.drawable.circle_7d_r7)
                    view.alpha = 1f
                } else {
                    view.setBackgroundResource(R.drawable.circle_white_r7)
                    view.alpha = 0.5f
                }
            } else {
                view.visibility = View.GONE
            }
        }
    }

    /**
     * Any earlier job is cancelled first, so repeated calls do not stack loops. Every 3000 ms the
     * loop moves to currentItem + 1 with smooth scrolling and does no wrap-around here.
     */
    private fun startBannerAutoScroll() {
        bannerJob?.cancel()
        bannerJob = CoroutineScope(Dispatchers.Main).launch {
            while (isActive) {
                delay(3000)
                if (bannerBooks.isNotEmpty()) {
                    val nextItem = binding.vpBanner.currentItem + 1
                    binding.vpBanner.setCurrentItem(nextItem, true)
                }
            }
        }
    }

    private fun stopBannerAutoScroll() {
        bannerJob?.cancel()
        bannerJob = null
    }

    /**
     * The loop must stop here because it reads binding.vpBanner, which is no longer valid once the
     * view is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        stopBannerAutoScroll()
    }

    /**
     * Requests twelve recommended series. Covers are set before the grid and the list are
     * refreshed, so the books they receive already carry coverUrl.
     */
    private fun getRecommendData() {
        CoroutineScope(Dispatchers.Main).launch {
            val books = withContext(Dispatchers.IO) {
                ComicApi.getSeries("recommend", 0, 12).orEmpty()
            }
            recommendBooks.addAll(books)
            recommendBooks.forEach { getRecommendSeriesThumbnail(it.id) }
            refreshRecommendBooks()
            refreshRecentUpdates()
            // 没有数据时也要显示兜底的月度推荐
            updateMonthRecommendation()
        }
    }

    private fun getRecommendSeriesThumbnail(seriesId: String) {
        val thumbnailUrl = ComicApi.thumbnailUrl(seriesId)
        Log.d("HomePageFragment", "设置推荐封面URL: $thumbnailUrl for seriesId: $seriesId")
        recommendBooks.forEach { book ->
            if (book.id == seriesId) {
                book.coverUrl = thumbnailUrl
                Log.d("HomePageFragment", "已更新推荐书籍 ${book.name} 的封面URL: $thumbnailUrl")
                recommendBookAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun getRecommendSeriesDetail(seriesId: String) {
        CoroutineScope(Dispatchers.Main).launch {
        }
    }

    /**
     * When forced, or when no rows exist yet, it picks three random books. Otherwise it rebuilds
     * each existing row with the same id from the pool, refreshing the chapter and view text while
     * keeping updateTime. If the id is not found, the row's old book is kept. An empty pool
     * returns without touching the list.
     */
    private fun refreshRecentUpdates(forceNewSelection: Boolean = false) {
        if (recommendBooks.isEmpty()) return
        val updates = if (forceNewSelection || recentUpdateItems.isEmpty()) {
            recommendBooks.shuffled(randomGenerator).take(3).map { book ->
                createRecentUpdateItem(book)
            }
        } else {
            recentUpdateItems.map { existing ->
                val target = recommendBooks.find { it.id == existing.book.id } ?: existing.book
                existing.copy(
                    book = target,
                    chapter = "第${target.viewCount}话",
                    viewDesc = buildViewDesc(target.viewCount)
                )
            }
        }
        recentUpdateAdapter.submitList(updates)
    }

    private fun createRecentUpdateItem(book: BookItemBean): RecentUpdateItem {
        return RecentUpdateItem(
            book = book,
            chapter = "第${book.viewCount}话",
            updateTime = buildUpdateDesc(),
            viewDesc = buildViewDesc(book.viewCount)
        )
    }

    /**
     * Chooses hours or days with equal chance. nextInt's upper bound is exclusive, so hours run
     * from 1 to 9 and days from 1 to 2.
     */
    private fun buildUpdateDesc(): String {
        return if (randomGenerator.nextBoolean()) {
            val hours = randomGenerator.nextInt(1, 10)
            "更新于${hours}小时前"
        } else {
            val days = randomGenerator.nextInt(1, 3)
            "更新于${days}天前"
        }
    }

    /**
     * Text already containing the unit character is returned trimmed and unchanged. Otherwise a
     * parsable number is formatted to one decimal with the unit, so "12.34" gives "12.3" plus the
     * unit. Unparsable text gets a random value from 15.0 up to 35.0. The default locale may use a
     * comma as the decimal separator.
     */
    private fun buildViewDesc(raw: String): String {
        val trimmed = raw.trim()
        val numericValue = trimmed.toFloatOrNull()
        val display = numericValue ?: (randomGenerator.nextInt(15, 35) + randomGenerator.nextDouble()).toFloat()
        return if (trimmed.contains("万")) trimmed else String.format(Locale.getDefault(), "%.1f万", display)
    }

    private fun refreshFeaturedSections(forceNewSelection: Boolean = false) {
        if (recommendBooks.isEmpty()) return
        if (forceNewSelection || recommendBooks.size >= 4) {
            recommendBooks.shuffled(randomGenerator)
        }
    }

    /**
     * Shows six random books from the pool. With fewer than six books, it shows all of them in
     * random order.
     */
    private fun refreshRecommendBooks() {
        if (recommendBooks.isEmpty()) return
        val shuffled = recommendBooks.shuffled(randomGenerator).take(6)
        recommendBookAdapter.updateData(shuffled)
    }

    /**
     * Requests ten hot series and wraps each one with randomly generated update text. Covers are
     * stamped on the wrapped books before a single full notify.
     */
    private fun getRankingData() {
        CoroutineScope(Dispatchers.Main).launch {
            val books = withContext(Dispatchers.IO) {
                ComicApi.getSeries("hot", 0, 10).orEmpty()
            }
            rankingItems.addAll(books.map { createRecentUpdateItem(it) })
            rankingItems.forEach { getRankingSeriesThumbnail(it.book.id) }
            rankingAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Like the banner version, this scans every item for each id and notifies after each match.
     */
    private fun getRankingSeriesThumbnail(seriesId: String) {
        val thumbnailUrl = ComicApi.thumbnailUrl(seriesId)
        rankingItems.forEach { item ->
            if (item.book.id == seriesId) {
                item.book.coverUrl = thumbnailUrl
                rankingAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun getRankingSeriesDetail(seriesId: String) {
        CoroutineScope(Dispatchers.Main).launch {
        }
    }

    /**
     * An existing currentMonthBook is kept. Otherwise a random book is taken from the pool, and an
     * empty pool falls back to a built-in book whose empty coverUrl sends both images to the
     * launcher icon.
     */
    private fun updateMonthRecommendation() {
        val bookToDisplay = currentMonthBook ?: if (recommendBooks.isNotEmpty()) {
            try {
                recommendBooks.random()
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }

        // 如果没有数据，使用 Mock 数据
        val finalBook = bookToDisplay ?: BookItemBean(
            id = "mock_fallback_1",
            name = "永恒之泪",
            author = "编辑精选",
            sDesc = "这部作品以其深刻的情感描写和精美的画风，成为本季度最受瞩目的作品...",
            coverUrl = "",
            popular = "Best",
            hot = true,
            tagList = listOf("治愈", "恋爱")
        )

        // 设置大图封面
        if (finalBook.coverUrl.isNotEmpty()) {
            ImageLoadUtil.showImgWithDefault(binding.ivMonthCover, finalBook.coverUrl)
        } else {
            binding.ivMonthCover.setImageResource(R.mipmap.ic_launcher)
        }

        // 设置小封面
        if (finalBook.coverUrl.isNotEmpty()) {
            ImageLoadUtil.showImgWithDefault(binding.ivMonthSmallCover, finalBook.coverUrl)
        } else {
            binding.ivMonthSmallCover.setImageResource(R.mipmap.ic_launcher)
        }

        currentMonthBook = finalBook
        // The title is cleared and the subtitle shows the book name, or a placeholder when the
        // name is null.
        binding.tvMonthTitle.text = ""
        binding.tvMonthSubtitle.text = finalBook.name ?: "未知作品"
    }

}
