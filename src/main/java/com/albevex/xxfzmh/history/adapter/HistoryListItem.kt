/*
 * The two row kinds of the history list, sealed so that a when over them is exhaustive.
 */
package com.albevex.xxfzmh.history.adapter

import com.albevex.xxfzmh.comic.bean.ReadingHistoryItem

/**
 * 历史列表的行：分组标题或一条记录
 */
sealed class HistoryListItem {
    data class Header(val title: String) : HistoryListItem()
    data class Content(val item: ReadingHistoryItem) : HistoryListItem()
}
