/*
 * Keeps reading statistics in a private SharedPreferences file: minutes read today, total minutes,
 * the date of the last update, and total growth points. recordReadingTime writes the minute
 * counters and the date, and adds the growth points earned from the new minutes. The session
 * methods store a start timestamp under a per-session key and turn the elapsed whole minutes into
 * a recordReadingTime call. Today's minutes belong to a local yyyy-MM-dd date string, so readers
 * report 0 once that date is no longer today. setGrowthPoints overwrites the points total
 * directly.
 */
package com.albevex.xxfzmh.comic.utils

import android.content.Context
import android.content.SharedPreferences
import java.util.Calendar

/**
 * 阅读统计管理器
 *
 * 包含今日阅读时长和累计阅读时长
 */
object ReadingStatsManager {
    private const val PREFS_NAME = "reading_stats"
    private const val KEY_TODAY_READING_MINUTES = "today_reading_minutes"
    private const val KEY_TOTAL_READING_MINUTES = "total_reading_minutes"
    private const val KEY_LAST_UPDATE_DATE = "last_update_date"
    private const val KEY_TOTAL_GROWTH_POINTS = "total_growth_points"

    /**
     * 记录阅读时长（分钟）
     */
    fun recordReadingTime(context: Context, minutes: Int) {
        // Zero or negative input is ignored, so neither the totals nor the growth points change.
        if (minutes <= 0) return

        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val editor = prefs.edit()

        // 检查是否需要重置今日数据
        val today = getTodayString()
        val lastUpdateDate = prefs.getString(KEY_LAST_UPDATE_DATE, "")
        // The reset and the new date go into the same editor as the increments, so a single apply
        // commits them together.
        if (lastUpdateDate != today) {
            // 日期变了，重置今日数据
            editor.putInt(KEY_TODAY_READING_MINUTES, 0)
            editor.putString(KEY_LAST_UPDATE_DATE, today)
        }

        // 更新今日阅读时长
        val todayMinutes = (if (lastUpdateDate != today) 0 else prefs.getInt(KEY_TODAY_READING_MINUTES, 0)) + minutes
        editor.putInt(KEY_TODAY_READING_MINUTES, todayMinutes)

        // 更新累计阅读时长
        val totalMinutes = prefs.getInt(KEY_TOTAL_READING_MINUTES, 0) + minutes
        editor.putInt(KEY_TOTAL_READING_MINUTES, totalMinutes)

        // 每45分钟阅读获得150成长值，按累计时长折算，零散的短时长不会丢分
        val growthPoints = (totalMinutes * 150L / 45 - (totalMinutes - minutes) * 150L / 45).toInt()  // 使用long避免溢出
        val totalGrowthPoints = prefs.getInt(KEY_TOTAL_GROWTH_POINTS, 0) + growthPoints
        editor.putInt(KEY_TOTAL_GROWTH_POINTS, totalGrowthPoints)

        // apply updates the in-memory values at once and writes to disk in the background.
        editor.apply()
    }

    /**
     * 获取今日阅读时长（分钟）
     */
    fun getTodayReadingMinutes(context: Context): Int {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        // 检查是否需要重置
        val today = getTodayString()
        val lastUpdateDate = prefs.getString(KEY_LAST_UPDATE_DATE, "")
        // Reading does not clear the stale value on disk; the next recordReadingTime overwrites
        // it.
        if (lastUpdateDate != today) {
            return 0
        }

        return prefs.getInt(KEY_TODAY_READING_MINUTES, 0)
    }

    /**
     * 获取累计阅读时长（分钟）
     */
    fun getTotalReadingMinutes(context: Context): Int {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return prefs.getInt(KEY_TOTAL_READING_MINUTES, 0)
    }

    /**
     * 获取今日阅读时长（小时）
     */
    fun getTodayReadingHours(context: Context): Double {
        // For example, 90 minutes gives 1.5.
        return getTodayReadingMinutes(context) / 60.0
    }

    /**
     * 获取累计阅读时长（小时）
     */
    fun getTotalReadingHours(context: Context): Double {
        return getTotalReadingMinutes(context) / 60.0
    }

    /**
     * 获取今日日期字符串
     */
    private fun getTodayString(): String {
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        // Calendar months are zero-based, hence the +1.
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        return String.format("%04d-%02d-%02d", year, month, day)
    }

    /**
     * 开始阅读会话
     * @return sessionId 用于结束会话时校验
     */
    fun startReadingSession(context: Context): String {
        // The session id is the start time in milliseconds. Two starts in the same millisecond
        // share a key, and the later one overwrites the first.
        val sessionId = System.currentTimeMillis().toString()
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.edit().putLong("session_$sessionId", System.currentTimeMillis()).apply()
        return sessionId
    }

    /**
     * 结束阅读会话并记录时长
     */
    fun endReadingSession(context: Context, sessionId: String) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val startTime = prefs.getLong("session_$sessionId", 0)
        // An unknown or already-ended session id reads 0, so nothing is recorded or removed.
        if (startTime > 0) {
            // Integer division drops partial minutes. For example, 119 seconds count as 1 minute,
            // and under 60 seconds records nothing, but the key is still removed.
            val durationMinutes = ((System.currentTimeMillis() - startTime) / 60000).toInt()
            if (durationMinutes > 0) {
                recordReadingTime(context, durationMinutes)
            }
            prefs.edit().remove("session_$sessionId").apply()
        }
    }

    /**
     * 获取累计成长值
     */
    fun getTotalGrowthPoints(context: Context): Int {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return prefs.getInt(KEY_TOTAL_GROWTH_POINTS, 0)
    }

    /**
     * 设置成长值
     */
    fun setGrowthPoints(context: Context, points: Int) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Only the points total changes, and the next recordReadingTime adds its earned points on
        // top of this value.
        prefs.edit().putInt(KEY_TOTAL_GROWTH_POINTS, points).apply()
    }
}
