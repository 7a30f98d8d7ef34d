/*
 * Robolectric tests for comic detail, reading history, the bookshelf, reading statistics and
 * DisplayUtils. Each test seeds or reads the shared-preferences files these classes keep,
 * "reading_stats" and "reading_history", and then checks the result on screen. Lists are read
 * after idling the main looper so the RecyclerView has bound its rows. Headers and book names come
 * back as one flat list of strings.
 */
package com.albevex.xxfzmh

import android.content.Context
import android.content.DialogInterface
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.albevex.xxfzmh.comic.ComicDetailActivity
import com.albevex.xxfzmh.comic.bean.BookItemBean
import com.albevex.xxfzmh.comic.bean.ReadingHistoryItem
import com.albevex.xxfzmh.comic.utils.DisplayUtils
import com.albevex.xxfzmh.comic.utils.ReadingStatsManager
import com.albevex.xxfzmh.history.HistoryActivity
import com.albevex.xxfzmh.mine.FavoriteListActivity
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

/** Comic detail, reading history, bookshelf, reading stats and display utils. */
@RunWith(RobolectricTestRunner::class)
class ReadingTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val stats = context.getSharedPreferences("reading_stats", Context.MODE_PRIVATE)
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private val day = 24 * 60 * 60 * 1000L

    /**
     * The book goes in the "book" extra. setup() takes the activity through create, start and
     * resume.
     */
    private fun openDetail(book: BookItemBean) = Robolectric.buildActivity(ComicDetailActivity::class.java,
        ComicDetailActivity::class.java.let { android.content.Intent(context, it).putExtra("book", book) }).setup()

    /**
     * A fresh HistoryActivity is built on each call, so the rows reflect what is stored right now.
     * A row gives its tv_header text if it has one and its tv_name text otherwise.
     * findViewHolderForAdapterPosition needs every row laid out, which is why the grouping test
     * asks for a tall h1000dp screen.
     */
    private fun historyRows(): List<String> {
        val list = Robolectric.buildActivity(HistoryActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.rv_history)
        idleMain()
        return (0 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.let { row ->
                (row.findViewById<TextView>(R.id.tv_header) ?: row.findViewById(R.id.tv_name)).text.toString()
            }
        }
    }

    @Test
    fun detailRecordsHistoryNewestFirstAndTogglesTheBookshelf() {
        openDetail(BookItemBean(id = "a", name = "甲"))
        // viewCount "7" is shown as the chapter "第7话".
        val detail = openDetail(BookItemBean(id = "b", name = "乙", viewCount = "7")).get()
        assertEquals("第7话", detail.findViewById<TextView>(R.id.tv_chapter).text)
        assertEquals(listOf("今天", "乙", "甲"), historyRows())
        // Reopening "a" moves it to the top without adding a second entry, so there are still two
        // books under the one "今天" header.
        openDetail(BookItemBean(id = "a", name = "甲"))
        assertEquals(listOf("今天", "甲", "乙"), historyRows())

        val favorite = detail.findViewById<TextView>(R.id.tv_favorite)
        favorite.performClick()
        assertEquals("已收藏", favorite.text)
        val shelf = Robolectric.buildActivity(FavoriteListActivity::class.java).setup()
        val books = shelf.get().findViewById<RecyclerView>(R.id.rv_favorite)
        assertEquals(1, books.adapter!!.itemCount)
        favorite.performClick()
        assertEquals("收藏", favorite.text)
        // The shelf's count changes only after pause and resume, so the shelf reloads its books on
        // resume rather than while it is open.
        shelf.pause().resume()
        assertEquals(0, books.adapter!!.itemCount)
    }

    @Test
    @Config(qualifiers = "h1000dp")
    fun historyGroupsByDateAndClearsOnlyOnConfirm() {
        val now = System.currentTimeMillis()
        val today = Calendar.getInstance()
        // Returns the epoch millis of 12:00 on the day the block moves the calendar to, with
        // minutes and seconds left as they are now.
        val noon = { set: Calendar.() -> Unit -> Calendar.getInstance().apply { set(); set(Calendar.HOUR_OF_DAY, 12) }.timeInMillis }
        val weekStart = noon { set(Calendar.DAY_OF_WEEK, firstDayOfWeek) }
        val monthStart = noon { set(Calendar.DAY_OF_MONTH, 1) }
        // Yesterday's noon minus half a day is the start of yesterday, so this is true only for
        // times before yesterday. For example, if today is the first day of the week, weekStart is
        // today's noon and no "本周" entry is added.
        val beforeYesterday = { t: Long -> t < noon { add(Calendar.DAY_OF_YEAR, -1) } - day / 2 }
        val items = mutableListOf("今天" to now, "昨天" to now - day)
        // This week and this month hold other days only on some dates.
        if (beforeYesterday(weekStart)) items += "本周" to weekStart
        // If the first of the month falls in this week, that day would group under this week, so
        // no "本月" entry is added.
        val monthInWeek = Calendar.getInstance().apply { timeInMillis = monthStart }.get(Calendar.WEEK_OF_YEAR) == today.get(Calendar.WEEK_OF_YEAR)
        if (beforeYesterday(monthStart) && !monthInWeek) items += "本月" to monthStart
        items += "更早" to now - 400 * day
        // The list is shuffled so the order on screen must come from the activity's sorting and
        // not from the stored order.
        val history = items.map { (group, time) -> ReadingHistoryItem(group, "书$group", "", time) }.shuffled()
        context.getSharedPreferences("reading_history", Context.MODE_PRIVATE).edit().putString("history_list", Gson().toJson(history)).commit()
        // The expected rows are each group header followed by its single book, with the groups in
        // the order built above.
        assertEquals(items.flatMap { (group, _) -> listOf(group, "书$group") }, historyRows())

        val activity = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_history)
        idleMain()
        // Position 1 is the first book, just under the "今天" header. The id of the reopened book is
        // the first field of its ReadingHistoryItem.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val reopened = shadowOf(activity).nextStartedActivity.getSerializableExtra("book") as BookItemBean
        assertEquals(items[0].first, reopened.id)
        activity.findViewById<android.view.View>(R.id.iv_delete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idleMain()
        // Cancelling the dialog keeps every row, two per group.
        assertEquals(items.size * 2, list.adapter!!.itemCount)
        activity.findViewById<android.view.View>(R.id.iv_delete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleMain()
        assertEquals(0, list.adapter!!.itemCount)
        // Confirming empties the stored history as well, so a new HistoryActivity shows nothing.
        assertEquals(emptyList<String>(), historyRows())
    }

    @Test
    fun detailInFrontRecordsTheReadingMinutes() {
        val detail = openDetail(BookItemBean(id = "a", name = "甲"))
        // Opening the detail screen stores exactly one "session_" start time. It is moved back 2
        // min 500 ms so that pausing records 2 whole minutes and then removes the key.
        val session = stats.all.keys.single { it.startsWith("session_") }
        stats.edit().putLong(session, System.currentTimeMillis() - 2 * 60_000 - 500).commit()
        detail.pause()
        assertEquals(2, ReadingStatsManager.getTodayReadingMinutes(context))
        assertFalse(stats.contains(session))
    }

    @Test
    fun statsResetDailyAndSumTotalsHoursAndGrowthPoints() {
        // With an old last_update_date, today's minutes read as 0 while the total stays at 50.
        // Adding 45 and 0 then gives 45 today (0.75 h) and 95 in total.
        stats.edit().putString("last_update_date", "2000-01-01").putInt("today_reading_minutes", 50)
            .putInt("total_reading_minutes", 50).commit()
        assertEquals(0, ReadingStatsManager.getTodayReadingMinutes(context))
        ReadingStatsManager.recordReadingTime(context, 45)
        ReadingStatsManager.recordReadingTime(context, 0)
        assertEquals(45, ReadingStatsManager.getTodayReadingMinutes(context))
        assertEquals(95, ReadingStatsManager.getTotalReadingMinutes(context))
        assertEquals(0.75, ReadingStatsManager.getTodayReadingHours(context), 1e-9)
        assertEquals(95 / 60.0, ReadingStatsManager.getTotalReadingHours(context), 1e-9)
        // With 95 minutes recorded the growth points come to 150, and setGrowthPoints then
        // replaces that total with 10.
        assertEquals(150, ReadingStatsManager.getTotalGrowthPoints(context))
        ReadingStatsManager.setGrowthPoints(context, 10)
        assertEquals(10, ReadingStatsManager.getTotalGrowthPoints(context))
    }

    @Test
    fun sessionsRecordWholeMinutesAndIgnoreUnknownIds() {
        val id = ReadingStatsManager.startReadingSession(context)
        stats.edit().putLong("session_$id", System.currentTimeMillis() - 2 * 60_000 - 500).commit()
        // Ending the same session again, or ending an unknown id, adds nothing to the total of 2
        // minutes. A session ended at once lasts under a minute and adds 0.
        ReadingStatsManager.endReadingSession(context, id)
        ReadingStatsManager.endReadingSession(context, id)
        ReadingStatsManager.endReadingSession(context, "unknown")
        assertEquals(2, ReadingStatsManager.getTotalReadingMinutes(context))
        val short = ReadingStatsManager.startReadingSession(context)
        ReadingStatsManager.endReadingSession(context, short)
        assertEquals(2, ReadingStatsManager.getTotalReadingMinutes(context))
    }

    @Test
    fun displayUtilsScaleDpAndKeepTheKeyboardHidden() {
        // dp2px returns dp × density, within a float tolerance.
        assertEquals(16 * context.resources.displayMetrics.density, DisplayUtils.dp2px(context, 16f), 1e-6f)
        val field = EditText(context)
        DisplayUtils.setSoftInputMethod(field)
        assertFalse(field.showSoftInputOnFocus)
    }
}
