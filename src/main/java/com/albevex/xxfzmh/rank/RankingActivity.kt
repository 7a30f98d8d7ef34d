/*
 * Fetches the first twenty hot books once, on creation, and lists them with their rank. The books
 * are wrapped as RecentUpdateItem rows in rankingItems, the same list object the adapter reads, so
 * rows appear by appending to it and notifying.
 */
package com.albevex.xxfzmh.rank

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.albevex.xxfzmh.R
import com.albevex.xxfzmh.comic.ComicDetailActivity
import com.albevex.xxfzmh.comic.utils.ComicApi
import com.albevex.xxfzmh.homepage.RankingAdapter
import com.albevex.xxfzmh.homepage.RecentUpdateItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 排行榜：浏览量从高到低
 */
class RankingActivity : AppCompatActivity() {

    private lateinit var rvRanking: RecyclerView
    private lateinit var ivBack: ImageView
    /**
     * Shared with RankingAdapter by reference; only loadData adds to it.
     */
    private val rankingItems = ArrayList<RecentUpdateItem>()
    private lateinit var adapter: RankingAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ranking)

        rvRanking = findViewById(R.id.rv_ranking)
        ivBack = findViewById(R.id.iv_back)
        ivBack.setOnClickListener { finish() }

        adapter = RankingAdapter(rankingItems) { book ->
            ComicDetailActivity.start(this, book)
        }
        rvRanking.layoutManager = LinearLayoutManager(this)
        rvRanking.adapter = adapter

        loadData()
    }

    private fun loadData() {
        CoroutineScope(Dispatchers.Main).launch {
            // A failed request becomes an empty list, leaving the screen empty with no message.
            val books = withContext(Dispatchers.IO) { ComicApi.getSeries("hot", 0, 20).orEmpty() }
            books.forEach { it.coverUrl = ComicApi.thumbnailUrl(it.id) }
            // RankingAdapter reads only the book, so a label such as 第12话 built from viewCount
            // "12" is never displayed.
            rankingItems.addAll(books.map { RecentUpdateItem(it, "第${it.viewCount}话", "", "") })
            adapter.notifyDataSetChanged()
        }
    }
}
