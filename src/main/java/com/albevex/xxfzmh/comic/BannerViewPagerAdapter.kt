/*
 * Feeds a ViewPager2 banner with full-size cover images. It maps a huge virtual page range back
 * onto the book list and reports taps together with the tapped view.
 */
package com.albevex.xxfzmh.comic

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.albevex.xxfzmh.comic.bean.BookItemBean
import com.albevex.xxfzmh.comic.utils.ImageLoadUtil

/**
 * 轮播图适配器：有数据时报告很多页，按 position % size 绑定，自动轮播可以一直向后翻
 */
class BannerViewPagerAdapter(
    private val books: List<BookItemBean>,
    private val onClick: (ImageView, BookItemBean) -> Unit
) : RecyclerView.Adapter<BannerViewPagerAdapter.BannerViewHolder>() {

    class BannerViewHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        // ViewPager2 的页面必须铺满
        val imageView = ImageView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        return BannerViewHolder(imageView)
    }

    override fun onBindViewHolder(holder: BannerViewHolder, position: Int) {
        // Any position wraps into the list; with 3 books, position 7 binds books[1].
        val book = books[position % books.size]
        ImageLoadUtil.showImgWithDefault(holder.imageView, book.coverUrl)
        // The listener is replaced on each bind, so a recycled holder reports the book it now
        // shows.
        holder.imageView.setOnClickListener { onClick(holder.imageView, book) }
    }

    /**
     * An empty list reports zero pages, so onBindViewHolder is never reached with a zero divisor.
     */
    override fun getItemCount(): Int = if (books.isEmpty()) 0 else Int.MAX_VALUE
}
