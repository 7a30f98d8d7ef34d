/*
 * Blocking HTTP client for the comic server. It builds URLs from the configurable base address and
 * parses a JSON array response into book beans.
 */
package com.albevex.xxfzmh.comic.utils

import android.util.Log
import com.albevex.xxfzmh.comic.bean.BookItemBean
import com.albevex.xxfzmh.splash.SerialConfig
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * 漫画服务器接口（阻塞调用，须在 IO 线程中使用）
 */
object ComicApi {

    /**
     * Callers overwrite each fetched bean's coverUrl with this address.
     */
    fun thumbnailUrl(seriesId: String) = "${SerialConfig.baseUrl}/api/v1/series/$seriesId/thumbnail"

    /**
     * 取 kind（all/recommend/hot/new）的第 page 页，每页 size 本；出错时记日志并返回 null
     */
    fun getSeries(kind: String, page: Int, size: Int): List<BookItemBean>? {
        val url = URL("${SerialConfig.baseUrl}/api/v1/series?kind=$kind&page=$page&size=$size")
        return try {
            val connection = url.openConnection() as HttpURLConnection
            connection.connectTimeout = 5000
            connection.readTimeout = 5000
            try {
                // A non-200 status is thrown as IOException so it lands in the same catch as
                // network and parse errors.
                if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                    throw IOException("HTTP ${connection.responseCode}")
                }
                val type = object : TypeToken<List<BookItemBean>>() {}.type
                connection.inputStream.reader().use { Gson().fromJson<List<BookItemBean>>(it, type) }
            } finally {
                // This runs before the outer catch, so the connection is released on success and
                // on any failure after it was opened.
                connection.disconnect()
            }
        } catch (e: Exception) {
            Log.e("ComicApi", "请求失败: $url", e)
            null
        }
    }
}
