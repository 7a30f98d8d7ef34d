package com.albevex.xxfzmh.homepage

import com.albevex.xxfzmh.comic.bean.BookItemBean

/**
 * 最近更新条目
 */
data class RecentUpdateItem(
    val book: BookItemBean,
    val chapter: String,
    val updateTime: String,
    val viewDesc: String
)
