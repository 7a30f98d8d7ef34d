/*
 * Shows the saved reading history as one list grouped under date headers and lets the user clear
 * it. On create it wires the views and then reads a JSON array of ReadingHistoryItem stored under
 * "history_list" in the "reading_history" preferences. The array is sorted and bucketed by
 * lastReadTime, and the flat header-plus-content list goes to HistoryAdapter. Clearing removes
 * that same key and empties the adapter. Tapping a row opens the comic detail screen.
 */
package com.albevex.xxfzmh.history

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drake.statusbar.darkMode
import com.drake.statusbar.statusBarColor
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.albevex.xxfzmh.R
import com.albevex.xxfzmh.comic.ComicDetailActivity
import com.albevex.xxfzmh.comic.bean.BookItemBean
import com.albevex.xxfzmh.comic.bean.ReadingHistoryItem
import com.albevex.xxfzmh.history.adapter.HistoryAdapter
import com.albevex.xxfzmh.history.adapter.HistoryListItem

import java.util.Calendar
import kotlin.math.abs

class HistoryActivity : AppCompatActivity() {

    private lateinit var rvHistory: RecyclerView
    private lateinit var ivBack: ImageView
    private lateinit var ivDelete: ImageView
    private lateinit var adapter: HistoryAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)

        statusBarColor(ContextCompat.getColor(this, R.color.bg_home))
        darkMode(true)

        // initView must run before loadData, because loadData calls adapter.updateData on the
        // lateinit adapter; the reverse order would throw UninitializedPropertyAccessException.
        initView()
        loadData()
    }

    private fun initView() {
        rvHistory = findViewById(R.id.rv_history)
        ivBack = findViewById(R.id.iv_back)
        ivDelete = findViewById(R.id.iv_delete)

        ivBack.setOnClickListener { finish() }
        ivDelete.setOnClickListener { showDeleteDialog() }

        // Starts empty, and loadData supplies the real rows. A tap builds a BookItemBean from only
        // the id, name and cover that the history record carries, with empty strings, false and an
        // empty list in the other positions.
        adapter = HistoryAdapter(emptyList()) { item ->
            val bookItemBean = BookItemBean(
                item.bookId,
                item.bookName,
                item.bookName,
                "",
                item.coverUrl,
                "",
                false,
                emptyList()
            )
            ComicDetailActivity.start(this, bookItemBean)
        }

        rvHistory.layoutManager = LinearLayoutManager(this)
        rvHistory.adapter = adapter
    }

    private fun loadData() {
        val sp = getSharedPreferences("reading_history", Context.MODE_PRIVATE)
        val json = sp.getString("history_list", null)

        // With no stored key the adapter keeps its empty list. A malformed JSON string is caught
        // below, logged, and also leaves the list empty.
        if (json != null) {
            try {
                val gson = Gson()
                val type = object : TypeToken<List<ReadingHistoryItem>>() {}.type
                val list: List<ReadingHistoryItem> = gson.fromJson(json, type)

                // 数据分组
                val groupedList = groupHistoryByDate(list)
                adapter.updateData(groupedList)

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun showDeleteDialog() {
        AlertDialog.Builder(this)
            .setTitle("提示")
            .setMessage("确定要清空浏览记录吗？")
            .setPositiveButton("确定") { _, _ ->
                val sp = getSharedPreferences("reading_history", Context.MODE_PRIVATE)
                // apply changes the in-memory preferences at once and writes to disk in the
                // background, so the adapter can be cleared right away.
                sp.edit().remove("history_list").apply()
                adapter.updateData(emptyList()) // 清空列表
                Toast.makeText(this, "已清空", Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * 按时间分组的算法
     */
    private fun groupHistoryByDate(list: List<ReadingHistoryItem>): List<HistoryListItem> {
        // Returns a flat list in which each non-empty bucket adds one Header followed by its
        // items. The buckets appear in the fixed order today, yesterday, this week, this month,
        // earlier, and sorting first keeps each bucket newest first.
        val resultList = mutableListOf<HistoryListItem>()
        if (list.isEmpty()) return resultList

        // 1. 按最后阅读时间降序排列
        val sortedList = list.sortedByDescending { it.lastReadTime }

        val now = Calendar.getInstance()
        // Subtracting a day through DAY_OF_YEAR also rolls back the year, so on 1 January
        // "yesterday" is 31 December of the previous year.
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }

        val todayList = mutableListOf<ReadingHistoryItem>()
        val yesterdayList = mutableListOf<ReadingHistoryItem>()
        val thisWeekList = mutableListOf<ReadingHistoryItem>()
        val thisMonthList = mutableListOf<ReadingHistoryItem>()
        val earlierList = mutableListOf<ReadingHistoryItem>()

        // 2. 分类
        for (item in sortedList) {
            val itemCal = Calendar.getInstance().apply { timeInMillis = item.lastReadTime }

            when {
                isSameDay(now, itemCal) -> todayList.add(item)
                isSameDay(yesterday, itemCal) -> yesterdayList.add(item)
                isSameWeek(now, itemCal) -> thisWeekList.add(item)
                isSameMonth(now, itemCal) -> thisMonthList.add(item)
                else -> earlierList.add(item)
            }
        }

        // 3. 组装成带Header的列表

        if (todayList.isNotEmpty()) {
            resultList.add(HistoryListItem.Header("今天"))
            todayList.forEach { resultList.add(HistoryListItem.Content(it)) }
        }

        if (yesterdayList.isNotEmpty()) {
            resultList.add(HistoryListItem.Header("昨天"))
            yesterdayList.forEach { resultList.add(HistoryListItem.Content(it)) }
        }

        if (thisWeekList.isNotEmpty()) {
            resultList.add(HistoryListItem.Header("本周"))
            thisWeekList.forEach { resultList.add(HistoryListItem.Content(it)) }
        }

        if (thisMonthList.isNotEmpty()) {
            resultList.add(HistoryListItem.Header("本月"))
            thisMonthList.forEach { resultList.add(HistoryListItem.Content(it)) }
        }

        if (earlierList.isNotEmpty()) {
            resultList.add(HistoryListItem.Header("更早"))
            earlierList.forEach { resultList.add(HistoryListItem.Content(it)) }
        }

        return resultList
    }

    /**
     * Comparing YEAR as well as DAY_OF_YEAR keeps the same date in different years apart.
     */
    private fun isSameDay(cal1: Calendar, cal2: Calendar): Boolean {
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)
    }

    /**
     * WEEK_OF_YEAR follows the locale's first day of the week, so the "本周" range depends on
     * locale. A week number repeats only a year later, so the same number less than 8 days apart
     * is the same week, also when the week spans the new year.
     */
    private fun isSameWeek(now: Calendar, target: Calendar): Boolean {
        // The window is 691,200,000 ms, which is eight days. Two times 7 days apart with the same
        // week number pass, while times a year apart with the same number fail.
        return abs(now.timeInMillis - target.timeInMillis) < 8 * 24 * 60 * 60 * 1000L &&
                now.get(Calendar.WEEK_OF_YEAR) == target.get(Calendar.WEEK_OF_YEAR)
    }

    /**
     * The year is checked too, so the same month of last year falls through to 更早.
     */
    private fun isSameMonth(now: Calendar, target: Calendar): Boolean {
        return now.get(Calendar.YEAR) == target.get(Calendar.YEAR) &&
                now.get(Calendar.MONTH) == target.get(Calendar.MONTH)
    }

}
