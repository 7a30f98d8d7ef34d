/*
 * Stand-in for the ad SDK, which is not part of this app: no ad is ever shown. A reward ad reports
 * onFailure, and a feed ad leaves its container empty. Ads are asked for only when
 * SerialConfig.adFlag == 1.
 */
package com.albevex.xxfzmh.ad

import android.app.Activity
import android.view.ViewGroup

object AdUtil {

    interface AdListener {
        fun onSuccess()
        fun onFailure()
    }

    /** 激励广告：这里没有广告，直接回报失败 */
    fun requestRewardAd(activity: Activity, listener: AdListener) {
        listener.onFailure()
    }

    /** 信息流广告：这里没有广告，容器保持为空 */
    fun requestFeedsAd(activity: Activity, container: ViewGroup) {
    }
}
