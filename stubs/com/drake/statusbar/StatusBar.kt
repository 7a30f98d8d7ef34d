/*
 * Stand-in for the StatusBar library (com.drake.statusbar), which no registry here serves:
 * only the two calls HistoryActivity makes.
 */
package com.drake.statusbar

import android.app.Activity
import androidx.annotation.ColorInt
import androidx.core.view.WindowInsetsControllerCompat

/** 设置状态栏颜色 */
fun Activity.statusBarColor(@ColorInt color: Int) {
    window.statusBarColor = color
}

/** true：状态栏图标为深色（用于浅色背景），false：浅色图标 */
fun Activity.darkMode(darkMode: Boolean = true) {
    WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = darkMode
}
