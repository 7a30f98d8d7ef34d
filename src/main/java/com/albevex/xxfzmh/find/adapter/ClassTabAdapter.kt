/*
 * Renders a list of tab titles in a RecyclerView and highlights one of them. The selected index is
 * the adapter's only state. A click on a row first reports its position to onTabClick and then
 * moves the highlight, and callers can also move it directly through setSelectedPosition.
 */
package com.albevex.xxfzmh.find.adapter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.graphics.toColorInt
import androidx.recyclerview.widget.RecyclerView

import com.albevex.xxfzmh.R

class ClassTabAdapter(
    private val tabs: List<String>,
    private val onTabClick: (Int) -> Unit
) : RecyclerView.Adapter<ClassTabAdapter.TabViewHolder>() {

    /**
     * Starts at 0, so the first tab is highlighted before any click or call.
     */
    private var selectedPosition = 0

    /**
     * Only the old and new rows are rebound. For example, moving from 0 to 3 calls
     * notifyItemChanged(0) and then notifyItemChanged(3), while a repeated call with the same
     * position does nothing.
     */
    fun setSelectedPosition(position: Int) {
        if (position != selectedPosition) {
            val old = selectedPosition
            selectedPosition = position
            notifyItemChanged(old)
            notifyItemChanged(selectedPosition)
        }
    }

    class TabViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvTitle: TextView = itemView.findViewById(R.id.tvTabText)
        private val vIndicator: View = itemView.findViewById(R.id.view)

        fun bind(title: String, isSelected: Boolean) {
            tvTitle.text = title
            if (isSelected) {
                // 选中状态：加粗 + 变深色
                tvTitle.setTypeface(null, Typeface.BOLD)
                tvTitle.setTextColor("#333333".toColorInt())
                tvTitle.setTextColor("#235C84".toColorInt())

                vIndicator.visibility = View.VISIBLE
                vIndicator.setBackgroundColor("#235C84".toColorInt())
            } else {
                // 未选中状态：正常 + 浅灰色
                tvTitle.setTypeface(null, Typeface.NORMAL)
                tvTitle.setTextColor("#999999".toColorInt())

                // INVISIBLE rather than GONE keeps the indicator's space, so a row keeps its size
                // when the selection moves away from it.
                vIndicator.visibility = View.INVISIBLE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_tab_text, parent, false)
        return TabViewHolder(view)
    }

    override fun onBindViewHolder(holder: TabViewHolder, position: Int) {
        val title = tabs[position]
        holder.bind(title, position == selectedPosition)

        // Each bind sets a new listener, replacing the one from the row's previous position.
        holder.itemView.setOnClickListener {
            onTabClick(position)
            setSelectedPosition(position)
        }
    }

    override fun getItemCount(): Int = tabs.size
}
