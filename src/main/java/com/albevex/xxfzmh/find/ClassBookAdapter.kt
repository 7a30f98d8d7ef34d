/*
 * A RecyclerView adapter that shows books with a title, a chapter label and a cover. It can force
 * each item to a fixed width given in dp, and it passes taps to an optional callback. updateData
 * replaces the list and redraws every row. addData appends items and announces only the inserted
 * range.
 */
package com.albevex.xxfzmh.find

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.albevex.xxfzmh.R
import com.albevex.xxfzmh.comic.bean.BookItemBean
import com.albevex.xxfzmh.comic.utils.DisplayUtils
import com.albevex.xxfzmh.comic.utils.ImageLoadUtil

/**
 * 名称:ClassBookAdapter
 * 说明:分类书籍列表适配器
 */
class ClassBookAdapter(
    private var bookList: List<BookItemBean>,
    private val itemWidth: Float? = null,  // dp
    private val onItemClickListener: ((BookItemBean) -> Unit)? = null
) : RecyclerView.Adapter<ClassBookAdapter.RecommendBookViewHolder>() {

    /**
     * Looks up its three views once at creation, so bind only sets their content.
     */
    class RecommendBookViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivBookCover: ImageView = itemView.findViewById(R.id.iv_book_cover)
        private val tvBookTitle: TextView = itemView.findViewById(R.id.tv_book_title)
        private val tvViewCount: TextView = itemView.findViewById(R.id.tv_view_count)

        fun bind(book: BookItemBean) {
            // Falls back to title when name is empty.
            tvBookTitle.text = book.name.ifEmpty { book.title }
            // For example, viewCount "12" shows "第12话".
            tvViewCount.text = if (book.viewCount.isNotEmpty()) "第${book.viewCount}话" else "连载更新中"

            if (book.coverUrl.isNotEmpty()) {
                ImageLoadUtil.showImgWithDefault(ivBookCover, book.coverUrl)
            } else {
                // Every bind sets an image, so a recycled row never keeps the previous book's
                // cover.
                ivBookCover.setImageResource(R.mipmap.ic_app)
            }
        }

        /**
         * 生成9.6-10.0之间的随机评分
         */
        private fun generateScore(): Double {
            // The range is inclusive, giving 9.6 to 10.0 in steps of 0.1.
            return (96..100).random() / 10.0
        }

        /**
         * 生成6万-15万之间的随机数量
         */
        private fun generateFavoriteCount(): String {
            val count = (60000..150000).random()
            return if (count >= 10000) {
                // For example, 86000 becomes "8.6万".
                String.format("%.1f万", count / 10000.0f)
            } else {
                count.toString()
            }
        }
    }

    fun updateData(newBookList: List<BookItemBean>) {
        bookList = newBookList
        notifyDataSetChanged()
    }

    /**
     * 追加数据到列表末尾（用于分页加载）
     */
    fun addData(newBooks: List<BookItemBean>) {
        val oldSize = bookList.size
        // Builds a new list instead of mutating, so the caller's earlier list is left unchanged.
        bookList = bookList + newBooks
        // For example, with 20 old items and 10 new ones, this inserts at position 20 with count
        // 10, and the existing rows stay bound.
        notifyItemRangeInserted(oldSize, newBooks.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecommendBookViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_class, parent, false)

        // 设置item宽度
        if (itemWidth != null) {
            val widthPx = DisplayUtils.dp2px(parent.context, itemWidth).toInt()
            // Creates plain params only if the inflated view has none.
            val layoutParams = view.layoutParams ?: ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParams.width = widthPx
            view.layoutParams = layoutParams
        }

        return RecommendBookViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecommendBookViewHolder, position: Int) {
        val book = bookList[position]
        holder.bind(book)
        // The listener is reset on each bind and captures the book at this position, so a recycled
        // holder reports its current item.
        holder.itemView.setOnClickListener {
            onItemClickListener?.invoke(book)
        }
    }

    override fun getItemCount(): Int = bookList.size
}
