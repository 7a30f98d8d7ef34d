/*
 * Themed dialog built from one layout.
 */
package com.albevex.xxfzmh.dial

import android.app.Activity
import android.app.Dialog
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes

/**
 * 自定义弹窗：内容为 layoutRes
 */
class CustomDialog(activity: Activity, @StyleRes themeResId: Int, @LayoutRes layoutRes: Int) :
    Dialog(activity, themeResId) {

    init {
        // Set in init, so the content exists before anyone can show the dialog.
        setContentView(layoutRes)
    }
}
