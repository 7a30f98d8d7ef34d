/*
 * Keeps the bookshelf as one JSON array of books in SharedPreferences, newest first. Every call
 * reads the whole list again, and toggle rewrites all of it, so nothing is cached between calls.
 */
package com.albevex.xxfzmh.mine

import android.content.Context
import com.albevex.xxfzmh.comic.bean.BookItemBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * 书架（收藏）的存储，详情页和书架页共用
 */
object Bookshelf {
    private const val PREFS_NAME = "bookshelf"
    private const val KEY_BOOKS = "book_list"

    fun getBooks(context: Context): List<BookItemBean> {
        val json = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_BOOKS, null)
            ?: return emptyList()
        val type = object : TypeToken<List<BookItemBean>>() {}.type
        return Gson().fromJson(json, type)
    }

    /**
     * Matches by id only, so a stored copy with older fields still counts.
     */
    fun contains(context: Context, bookId: String): Boolean = getBooks(context).any { it.id == bookId }

    /**
     * 在书架上就移除，不在就加到最前面；返回之后是否在书架上
     */
    fun toggle(context: Context, book: BookItemBean): Boolean {
        val books = getBooks(context)
        val kept = books.none { it.id == book.id }
        // kept is true when the book was absent, and adding it means it is now shelved. On shelf
        // [A, B], toggling C stores [C, A, B] and returns true; toggling A stores [B] and returns
        // false.
        val newBooks = if (kept) listOf(book) + books else books.filter { it.id != book.id }
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putString(KEY_BOOKS, Gson().toJson(newBooks)).apply()
        return kept
    }
}
