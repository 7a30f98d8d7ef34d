/*
 * Binds the quiz screen: title and progress, the question with its hint, four option rows each
 * paired with a label, and the confirm and skip buttons.
 */
package com.albevex.xxfzmh.databinding

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.albevex.xxfzmh.R

/** fragment_type 的视图绑定（手写） */
class FragmentTypeBinding private constructor(val root: View) {
    val tvTitle: TextView = root.findViewById(R.id.tv_title)
    val tvProgress: TextView = root.findViewById(R.id.tv_progress)
    val progressBar: ProgressBar = root.findViewById(R.id.progress_bar)
    val tvQuestionContent: TextView = root.findViewById(R.id.tv_question_content)
    val tvHint: TextView = root.findViewById(R.id.tv_hint)
    /**
     * optionA to optionD are the row containers and tvOptionA to tvOptionD their labels, matched
     * by letter.
     */
    val optionA: LinearLayout = root.findViewById(R.id.option_a)
    val optionB: LinearLayout = root.findViewById(R.id.option_b)
    val optionC: LinearLayout = root.findViewById(R.id.option_c)
    val optionD: LinearLayout = root.findViewById(R.id.option_d)
    val tvOptionA: TextView = root.findViewById(R.id.tv_option_a)
    val tvOptionB: TextView = root.findViewById(R.id.tv_option_b)
    val tvOptionC: TextView = root.findViewById(R.id.tv_option_c)
    val tvOptionD: TextView = root.findViewById(R.id.tv_option_d)
    val btnConfirm: Button = root.findViewById(R.id.btn_confirm)
    val btnSkip: Button = root.findViewById(R.id.btn_skip)

    companion object {
        // Static so that EngineFragment's reflective lookup sees bind(View) on this class rather
        // than only on its companion.
        @JvmStatic
        fun bind(view: View) = FragmentTypeBinding(view)
    }
}
