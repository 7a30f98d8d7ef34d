/*
 * Shows one book that arrives as a serializable intent extra and lets the user toggle it on the
 * bookshelf. Each creation records the book at the head of the reading history. Each resume opens
 * a reading session whose id is kept until the next pause ends it, so sessions are counted only
 * while the screen is in the foreground.
 */
package com.albevex.xxfzmh.comic

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.albevex.xxfzmh.R
import com.albevex.xxfzmh.comic.bean.BookItemBean
import com.albevex.xxfzmh.comic.bean.ReadingHistoryItem
import com.albevex.xxfzmh.comic.utils.ImageLoadUtil
import com.albevex.xxfzmh.comic.utils.ReadingStatsManager
import com.albevex.xxfzmh.mine.Bookshelf
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * 漫画详情：打开时记入阅读历史，在前台期间计入阅读时长
 */
class ComicDetailActivity : AppCompatActivity() {

    private lateinit var book: BookItemBean
    private lateinit var tvFavorite: TextView
    /**
     * Null while no session is open; onResume sets it and onPause clears it after ending it.
     */
    private var sessionId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comic_detail)
        // The intent must carry the book under EXTRA_BOOK, as start() puts it; without it the cast
        // to the non-null type throws.
        book = intent.getSerializableExtra(EXTRA_BOOK) as BookItemBean

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        ImageLoadUtil.showImgWithDefault(findViewById(R.id.iv_cover), book.coverUrl)
        findViewById<TextView>(R.id.tv_name).text = book.name.ifEmpty { book.title }
        findViewById<TextView>(R.id.tv_author).text = book.author
        findViewById<TextView>(R.id.tv_desc).text = book.sDesc
        findViewById<TextView>(R.id.tv_tags).text = book.tagList.joinToString(" ")
        // viewCount is shown as a chapter label, so "12" becomes 第12话; an empty value shows 连载更新中.
        findViewById<TextView>(R.id.tv_chapter).text = if (book.viewCount.isNotEmpty()) "第${book.viewCount}话" else "连载更新中"

        tvFavorite = findViewById(R.id.tv_favorite)
        updateFavorite(Bookshelf.contains(this, book.id))
        // toggle returns the stored state after the change, so the label always matches what
        // Bookshelf saved.
        tvFavorite.setOnClickListener { updateFavorite(Bookshelf.toggle(this, book)) }

        // This runs on every onCreate, so a recreated screen moves the entry to the front again
        // with a new time.
        recordHistory()
    }

    override fun onResume() {
        super.onResume()
        sessionId = ReadingStatsManager.startReadingSession(this)
    }

    override fun onPause() {
        super.onPause()
        sessionId?.let { ReadingStatsManager.endReadingSession(this, it) }
        sessionId = null
    }

    private fun updateFavorite(kept: Boolean) {
        tvFavorite.text = if (kept) "已收藏" else "收藏"
    }

    /**
     * 这本书的记录移到最前面，时间为现在（HistoryActivity 读取同一个文件和键）
     */
    private fun recordHistory() {
        val sp = getSharedPreferences("reading_history", Context.MODE_PRIVATE)
        val gson = Gson()
        val type = object : TypeToken<List<ReadingHistoryItem>>() {}.type
        // A missing key reads as an empty history.
        val list: List<ReadingHistoryItem> = sp.getString("history_list", null)?.let { gson.fromJson(it, type) } ?: emptyList()
        val item = ReadingHistoryItem(book.id, book.name, book.coverUrl, System.currentTimeMillis())
        // Any older entries for this book are dropped and the new one is prepended, so it appears
        // once; opening A on history [B, A] gives [A, B].
        sp.edit().putString("history_list", gson.toJson(listOf(item) + list.filter { it.bookId != book.id })).apply()
    }

    companion object {
        private const val EXTRA_BOOK = "book"

        fun start(context: Context, book: BookItemBean) {
            context.startActivity(Intent(context, ComicDetailActivity::class.java).putExtra(EXTRA_BOOK, book))
        }
    }
}
