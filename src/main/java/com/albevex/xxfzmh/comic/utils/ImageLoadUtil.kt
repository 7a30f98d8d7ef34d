/*
 * Loads remote images into ImageViews on an IO thread while a placeholder is shown.
 */
package com.albevex.xxfzmh.comic.utils

import android.graphics.BitmapFactory
import android.util.Log
import android.widget.ImageView
import com.albevex.xxfzmh.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.URL

/**
 * 图片加载工具
 */
object ImageLoadUtil {

    /**
     * 先显示默认图，在后台加载 url，成功后显示；失败时保留默认图。
     * 视图的 tag 记着最后一次请求的 url，已重新绑定到别的 url 的视图不会收到迟到的图片。
     */
    fun showImgWithDefault(imageView: ImageView, url: String) {
        imageView.setImageResource(R.mipmap.ic_app)
        // Suppose a recycled view is rebound from url A to url B before A finishes. A's bitmap
        // then finds tag B and is dropped.
        imageView.tag = url
        CoroutineScope(Dispatchers.Main).launch {
            val bitmap = withContext(Dispatchers.IO) {
                try {
                    // decodeStream gives null for data it cannot decode, which keeps the
                    // placeholder just as an exception does.
                    URL(url).openStream().use { BitmapFactory.decodeStream(it) }
                } catch (e: Exception) {
                    Log.w("ImageLoadUtil", "图片加载失败: $url", e)
                    null
                }
            }
            if (bitmap != null && imageView.tag == url) {
                imageView.setImageBitmap(bitmap)
            }
        }
    }
}
