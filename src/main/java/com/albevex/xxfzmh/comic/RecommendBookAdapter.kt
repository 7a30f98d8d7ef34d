package com.albevex.xxfzmh.comic

import com.albevex.xxfzmh.find.ClassBookAdapter

/** 首页推荐列表与分类列表共用同一个适配器 */
typealias RecommendBookAdapter = ClassBookAdapter
