/*
 * Shows one grid of books for a single kind, chosen by the type argument as an index into KINDS.
 * Pages of nine are fetched on an IO thread and appended, starting at the first resume and
 * continuing whenever a scroll finds the bottom. The loading, hasMore and nextPage fields keep at
 * most one request in flight and stop after a short page.
 */
package com.albevex.xxfzmh.find

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.albevex.xxfzmh.R
import com.albevex.xxfzmh.comic.ComicDetailActivity
import com.albevex.xxfzmh.comic.utils.ComicApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 名称:BaseClassFragment
 * 说明:分类页的一个分类（0 全部、1 推荐、2 最热、3 最新），分页加载，滑到底部加载下一页
 */
class BaseClassFragment : Fragment(R.layout.fragment_base_class) {

    private lateinit var rvBooks: RecyclerView
    private lateinit var adapter: ClassBookAdapter
    /**
     * This is the index of the page to fetch next. It stays 0 until the first page succeeds, which
     * is what both onResume and the scroll listener test.
     */
    private var nextPage = 0
    private var loading = false
    private var hasMore = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rvBooks = view.findViewById(R.id.rv_books)
        adapter = ClassBookAdapter(emptyList()) { book ->
            ComicDetailActivity.start(requireContext(), book)
        }
        rvBooks.layoutManager = GridLayoutManager(requireContext(), 3)
        rvBooks.adapter = adapter
        rvBooks.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // 已到列表底部时加载下一页
                if (nextPage > 0 && !recyclerView.canScrollVertically(1)) loadNextPage()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // 第一次显示时加载第 0 页
        if (nextPage == 0) loadNextPage()
    }

    private fun loadNextPage() {
        if (loading || !hasMore) return
        loading = true
        val kind = KINDS[requireArguments().getInt(ARG_TYPE)]
        CoroutineScope(Dispatchers.Main).launch {
            val books = withContext(Dispatchers.IO) { ComicApi.getSeries(kind, nextPage, PAGE_SIZE) }
            // Cleared before the null check, so after a failed request the next resume or scroll
            // can retry.
            loading = false
            // 出错时保留已显示的内容
            if (books == null) return@launch
            // Covers come from the thumbnail endpoint, replacing whatever coverUrl the server
            // sent.
            books.forEach { it.coverUrl = ComicApi.thumbnailUrl(it.id) }
            adapter.addData(books)
            // With PAGE_SIZE 9, pages of 9 and then 3 give 12 rows, nextPage 2 and hasMore false,
            // so later scrolls return early.
            nextPage++
            // 不满一页说明没有更多了
            hasMore = books.size == PAGE_SIZE
        }
    }

    companion object {
        private const val ARG_TYPE = "type"
        private const val PAGE_SIZE = 9
        private val KINDS = listOf("all", "recommend", "hot", "new")

        fun newInstance(type: Int) = BaseClassFragment().apply {
            arguments = Bundle().apply { putInt(ARG_TYPE, type) }
        }
    }
}
