package com.albevex.xxfzmh.comic.bean

import java.io.Serializable

/**
 * 书籍信息；每个参数都有默认值，Gson 可以直接创建
 */
data class BookItemBean(
    val id: String = "",
    val name: String = "",
    val title: String = "",
    val sDesc: String = "",
    var coverUrl: String = "",
    val popular: String = "",
    val hot: Boolean = false,
    val tagList: List<String> = emptyList(),
    val author: String = "",
    val viewCount: String = ""
) : Serializable
