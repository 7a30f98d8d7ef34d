/*
 * Turns off the on-screen keyboard for one EditText and converts dp values to pixels. On API 14
 * and later it looks up a focus-keyboard setter on EditText by reflection, choosing the name by
 * API level, and calls it with false. Older releases, or a device where the lookup fails, fall
 * back to making the field's input type TYPE_NULL. dp2px just multiplies by the screen density.
 */
package com.albevex.xxfzmh.comic.utils

import android.content.Context
import android.os.Build
import android.text.InputType
import android.widget.EditText
import java.lang.reflect.InvocationTargetException

/**
 * 名称:DisplayUtils
 * 说明:系统显示设置工具
 */
object DisplayUtils {
    /**
     * 设置editText属性，是否弹出系统自带的键盘
     *
     * @param ed 输入控件
     */
    fun setSoftInputMethod(ed: EditText) {
        // A null name means no reflective route exists for this API level, which selects the
        // TYPE_NULL branch below.
        val methodName: String?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            methodName = "setShowSoftInputOnFocus"
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // 4.0
            methodName = "setSoftInputShownOnFocus"
        } else {
            methodName = null
        }
        if (methodName == null) {
            ed.inputType =
                InputType.TYPE_NULL
        } else {
            try {
                val setShowSoftInputOnFocus = EditText::class.java.getMethod(methodName, Boolean::class.javaPrimitiveType)
                setShowSoftInputOnFocus.isAccessible = true
                setShowSoftInputOnFocus.invoke(ed, false)
            } catch (e: NoSuchMethodException) {
                // Only a missing method falls back to TYPE_NULL; the other failures below are just
                // logged and leave the field's keyboard behaviour as it was.
                ed.inputType =
                    InputType.TYPE_NULL
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The result is not rounded, so callers truncate or round it. For example, 48 dp at density
     * 2.0 gives 96.0.
     */
    fun dp2px(context: Context, dp: Float): Float {
        val scale = context.resources.displayMetrics.density
        return dp * scale
    }
}
