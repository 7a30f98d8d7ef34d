/*
 * Turns RecentUpdateItem rows into a numbered ranking, showing only each item's book and reporting
 * taps with it. items is kept by reference, so the owner adds rows to its own list and then
 * notifies, as RankingActivity does.
 */
package com.albevex.xxfzmh.homepage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.albevex.xxfzmh.R
import com.albevex.xxfzmh.comic.bean.BookItemBean
import com.albevex.xxfzmh.comic.utils.ImageLoadUtil

/**
 * 排行榜适配器：名次、封面、书名
 */
class RankingAdapter(
    private val items: List<RecentUpdateItem>,
    private val onClick: (BookItemBean) -> Unit
) : RecyclerView.Adapter<RankingAdapter.RankingViewHolder>() {

    class RankingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvRank: TextView = itemView.findViewById(R.id.tv_rank)
        val ivCover: ImageView = itemView.findViewById(R.id.iv_cover)
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RankingViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_ranking, parent, false)
        return RankingViewHolder(view)
    }

    override fun onBindViewHolder(holder: RankingViewHolder, position: Int) {
        // chapter, updateTime and viewDesc are never read here.
        val book = items[position].book
        // Rank is the adapter position plus one, so the order of items is the ranking; items[0]
        // shows 1.
        holder.tvRank.text = (position + 1).toString()
        ImageLoadUtil.showImgWithDefault(holder.ivCover, book.coverUrl)
        holder.tvName.text = book.name
        holder.itemView.setOnClickListener { onClick(book) }
    }

    override fun getItemCount(): Int = items.size
}
