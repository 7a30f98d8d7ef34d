package com.albevex.xxfzmh.splash

/**
 * 全局配置
 */
object SerialConfig {
    // 广告开关：为 1 时才请求广告
    var adFlag = 0

    // 漫画服务器地址
    var baseUrl = "https://comics.example"
}
