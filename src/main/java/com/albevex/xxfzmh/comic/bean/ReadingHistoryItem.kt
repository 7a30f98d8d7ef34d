package com.albevex.xxfzmh.comic.bean

/**
 * 阅读历史记录
 */
data class ReadingHistoryItem(
    val bookId: String,
    val bookName: String,
    val coverUrl: String,
    val lastReadTime: Long
)
