/*
 * Shows the bookshelf books in a three-column grid that reuses the category grid adapter. The
 * adapter starts empty in onCreate and is refilled from Bookshelf on every resume, which also
 * covers the first display. Tapping a book opens its detail screen.
 */
package com.albevex.xxfzmh.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.albevex.xxfzmh.R
import com.albevex.xxfzmh.comic.ComicDetailActivity
import com.albevex.xxfzmh.find.ClassBookAdapter

/**
 * 我的书架：收藏的书
 */
class FavoriteListActivity : AppCompatActivity() {

    private lateinit var rvFavorite: RecyclerView
    private lateinit var ivBack: ImageView
    private lateinit var adapter: ClassBookAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favorite_list)

        rvFavorite = findViewById(R.id.rv_favorite)
        ivBack = findViewById(R.id.iv_back)
        ivBack.setOnClickListener { finish() }

        // Starts empty because onResume always follows onCreate and supplies the data.
        adapter = ClassBookAdapter(emptyList()) { book ->
            ComicDetailActivity.start(this, book)
        }
        rvFavorite.layoutManager = GridLayoutManager(this, 3)
        rvFavorite.adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        // 从详情页返回时书架可能已变
        adapter.updateData(Bookshelf.getBooks(this))
    }

    companion object {
        /**
         * Takes an Activity, so startActivity needs no new-task flag.
         */
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, FavoriteListActivity::class.java))
        }
    }
}
