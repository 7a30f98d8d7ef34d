/*
 * Lists recently updated books from a mutable list the caller owns. Each row shows the cover, name
 * and three text fields, and a tap is reported with the book. submitList rewrites that same list
 * in place, so the caller's reference sees the new rows too.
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
 * 最近更新列表适配器
 */
class RecentUpdateAdapter(
    private val items: MutableList<RecentUpdateItem>,
    private val onClick: (BookItemBean) -> Unit
) : RecyclerView.Adapter<RecentUpdateAdapter.RecentUpdateViewHolder>() {

    class RecentUpdateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivCover: ImageView = itemView.findViewById(R.id.iv_cover)
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val tvChapter: TextView = itemView.findViewById(R.id.tv_chapter)
        val tvUpdateTime: TextView = itemView.findViewById(R.id.tv_update_time)
        val tvViewDesc: TextView = itemView.findViewById(R.id.tv_view_desc)
    }

    /**
     * 替换构造时传入的列表的内容（调用方会读回这个列表）
     */
    fun submitList(list: List<RecentUpdateItem>) {
        // Passing this adapter's own list would leave it empty, because clear runs before addAll
        // reads it.
        items.clear()
        items.addAll(list)
        // Every row rebinds; going from 3 items to 5 redraws all 5.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecentUpdateViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recent_update, parent, false)
        return RecentUpdateViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecentUpdateViewHolder, position: Int) {
        val item = items[position]
        ImageLoadUtil.showImgWithDefault(holder.ivCover, item.book.coverUrl)
        holder.tvName.text = item.book.name
        // The three text fields are shown exactly as given, with no formatting here.
        holder.tvChapter.text = item.chapter
        holder.tvUpdateTime.text = item.updateTime
        holder.tvViewDesc.text = item.viewDesc
        holder.itemView.setOnClickListener { onClick(item.book) }
    }

    override fun getItemCount(): Int = items.size
}
