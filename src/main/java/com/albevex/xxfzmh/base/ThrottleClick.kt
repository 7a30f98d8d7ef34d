/*
 * Click throttling for any View.
 */
package com.albevex.xxfzmh.base

import android.os.SystemClock
import android.view.View

/**
 * 防重复点击：距上一次被接受的点击不足 interval 毫秒的点击被忽略
 */
fun View.throttleClick(interval: Long = 500, block: View.() -> Unit) {
    // There is one of these per call; 0 lets the first tap through.
    var lastClickTime = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        // With 500 ms: a tap accepted at 1000 makes a tap at 1400 ignored, and one at 1500 passes.
        if (lastClickTime == 0L || now - lastClickTime >= interval) {
            lastClickTime = now
            block()
        }
    }
}
