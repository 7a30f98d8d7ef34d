/*
 * Renders a flat list of history rows that mixes group headers with book entries, choosing the
 * view type from each row's sealed subclass. Content rows show the cover, name and last-read time
 * and report taps with their history record. updateData swaps in a whole new list and redraws
 * every row.
 */
package com.albevex.xxfzmh.history.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.albevex.xxfzmh.R
import com.albevex.xxfzmh.comic.bean.ReadingHistoryItem
import com.albevex.xxfzmh.comic.utils.ImageLoadUtil
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 阅读历史适配器：分组标题行和记录行
 */
class HistoryAdapter(
    private var items: List<HistoryListItem>,
    private val onClick: (ReadingHistoryItem) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Minute precision in the default locale and time zone, shared by every content row.
     */
    private val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvHeader: TextView = itemView.findViewById(R.id.tv_header)
    }

    class ContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivCover: ImageView = itemView.findViewById(R.id.iv_cover)
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val tvTime: TextView = itemView.findViewById(R.id.tv_time)
    }

    fun updateData(list: List<HistoryListItem>) {
        items = list
        // There is no diffing, so every row rebinds.
        notifyDataSetChanged()
    }

    /**
     * The view type must follow the row class so that the casts in onBindViewHolder hold; a Header
     * at any position yields TYPE_HEADER and therefore a HeaderViewHolder.
     */
    override fun getItemViewType(position: Int): Int =
        if (items[position] is HistoryListItem.Header) TYPE_HEADER else TYPE_CONTENT

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_HEADER) {
            HeaderViewHolder(inflater.inflate(R.layout.item_history_header, parent, false))
        } else {
            ContentViewHolder(inflater.inflate(R.layout.item_history, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val row = items[position]) {
            is HistoryListItem.Header -> (holder as HeaderViewHolder).tvHeader.text = row.title
            is HistoryListItem.Content -> {
                holder as ContentViewHolder
                ImageLoadUtil.showImgWithDefault(holder.ivCover, row.item.coverUrl)
                holder.tvName.text = row.item.bookName
                holder.tvTime.text = timeFormat.format(Date(row.item.lastReadTime))
                // This captures this bind's record, so a recycled holder reports the entry it now
                // shows.
                holder.itemView.setOnClickListener { onClick(row.item) }
            }
        }
    }

    override fun getItemCount(): Int = items.size

    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_CONTENT = 1
    }
}
