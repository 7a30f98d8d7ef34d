package com.albevex.xxfzmh.type

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.albevex.xxfzmh.R
import com.albevex.xxfzmh.ad.AdUtil
import com.albevex.xxfzmh.base.EngineFragment
import com.albevex.xxfzmh.databinding.FragmentTypeBinding
import com.albevex.xxfzmh.dial.CustomDialog
import com.albevex.xxfzmh.splash.SerialConfig

/**
 * Quiz screen that steps through a fixed list of ten riddles and wraps back to the first after the
 * last.
 */
class TypeFragment : EngineFragment<FragmentTypeBinding>(R.layout.fragment_type) {

    // 当前选中的答案索引
    private var selectedOptionIndex: Int = -1

    // 当前题目索引
    private var currentQuestionIndex = 0

    // 答对后延迟进入下一题，进入下一题时取消其余排队的
    private val advance = Runnable { nextQuestion() }

    // 预设题目数据
    private val questions = listOf(
        Question(
            title = "什么东西越洗越脏，不洗有人吃，洗了没人吃？",
            options = listOf("A. 水", "B. 衣服", "C. 碗", "D. 筷子"),
            correctIndex = 0,
            hint = "想想日常生活中常见的物品，它与“吃”有关。"
        ),
        Question(
            title = "什么东西天气越热，它爬得越高？",
            options = listOf("A. 蜘蛛", "B. 蚂蚁", "C. 温度计", "D. 飞机"),
            correctIndex = 2,
            hint = "它可以用来测量某种物理量。"
        ),
        Question(
            title = "什么人始终不敢洗澡？",
            options = listOf("A. 泥人", "B. 雪人", "C. 机器人", "D. 懒人"),
            correctIndex = 0,
            hint = "洗澡对它来说是毁灭性的。"
        ),
        Question(
            title = "什么东西早晨四条腿，中午两条腿，晚上三条腿？",
            options = listOf("A. 狗", "B. 猴子", "C. 人", "D. 怪物"),
            correctIndex = 2,
            hint = "这是斯芬克斯之谜。"
        ),
        Question(
            title = "什么东西闭着眼睛也能看到？",
            options = listOf("A. 梦", "B. 鬼", "C. 黑暗", "D. 幻觉"),
            correctIndex = 0,
            hint = "发生在睡眠中。"
        ),
        Question(
            title = "什么东西打破了大家反而很高兴？",
            options = listOf("A. 碗", "B. 镜子", "C. 记录", "D. 窗户"),
            correctIndex = 2,
            hint = "在体育比赛中常见。"
        ),
        Question(
            title = "哪一个月有28天？",
            options = listOf("A. 2月", "B. 12月", "C. 6月", "D. 每个月"),
            correctIndex = 3,
            hint = "是一个脑筋急转弯，注意逻辑。"
        ),
        Question(
            title = "两个人掉进河里，为什么只有一个头发湿了？",
            options = listOf("A. 水太浅", "B. 一个戴了帽子", "C. 一个是光头", "D. 运气好"),
            correctIndex = 2,
            hint = "想想这两人有什么生理特征的区别。"
        ),
        Question(
            title = "早餐不能吃什么？",
            options = listOf("A. 晚餐", "B. 鸡蛋", "C. 午餐", "D. 面包"),
            correctIndex = 2,
            hint = "从时间逻辑上考虑。"
        ),
        Question(
            title = "孔子也就是什么家？",
            options = listOf("A. 教育家", "B. 思想家", "C. 老人家", "D. 政治家"),
            correctIndex = 2,
            hint = "这是一个谐音梗/或是文字游戏。"
        )
    )

    override fun initView() {
        // 初始化第一题
        loadQuestion(currentQuestionIndex)

        // 选项点击事件
        binding.optionA.setOnClickListener { selectOption(0) }
        binding.optionB.setOnClickListener { selectOption(1) }
        binding.optionC.setOnClickListener { selectOption(2) }
        binding.optionD.setOnClickListener { selectOption(3) }

        // 确定按钮
        binding.btnConfirm.setOnClickListener {
            checkAnswer()
        }

        // 跳过按钮
        binding.btnSkip.setOnClickListener {
            // When adFlag is 1, skipping needs a completed rewarded ad. If the ad fails, nothing
            // happens and the current question stays.
            if (SerialConfig.adFlag == 1) {
                AdUtil.requestRewardAd(requireActivity(), object : AdUtil.AdListener {
                    override fun onSuccess() {
                        // 广告看完后直接进入下一题
                        nextQuestion()
                    }

                    override fun onFailure() {}
                })
            } else {
                nextQuestion()
            }
        }
    }

    override fun initData() {
    }

    // 加载题目
    private fun loadQuestion(index: Int) {
        val question = questions[index]
        binding.tvTitle.text = "脑筋急转弯"
        binding.tvProgress.text = "第${index + 1}/${questions.size}题"
        // The bar shows questions answered so far, so it reads 10 of 10 on the last question.
        binding.progressBar.progress = index + 1

        binding.tvQuestionContent.text = question.title
        binding.tvHint.text = question.hint

        binding.tvOptionA.text = question.options[0]
        binding.tvOptionB.text = question.options[1]
        binding.tvOptionC.text = question.options[2]
        binding.tvOptionD.text = question.options[3]

        // 重置选择和背景
        selectedOptionIndex = -1
        // Clearing to -1 first makes a confirm tap on the new question ask for a pick instead of
        // reusing the old index.
        resetOptions()
    }

    // 下一题逻辑
    fun nextQuestion() {
        binding.root.removeCallbacks(advance)
        // With ten questions, index 9 is the last. Advancing from it wraps to 0 instead of going
        // out of range.
        if (currentQuestionIndex < questions.size - 1) {
            currentQuestionIndex++
            loadQuestion(currentQuestionIndex)
            Toast.makeText(context, "下一题", Toast.LENGTH_SHORT).show()
        } else {
            // 已经是最后一题，从头开始
            Toast.makeText(context, "已是最后一题，重新开始", Toast.LENGTH_SHORT).show()
            currentQuestionIndex = 0
            loadQuestion(currentQuestionIndex)
        }
    }

    // 选择选项
    private fun selectOption(index: Int) {
        selectedOptionIndex = index
        // Before confirming, the picked row gets the correct-style background only as a highlight.
        // No answer is revealed.
        updateOptionBackgrounds(false)
    }

    // 检查答案
    private fun checkAnswer() {
        // -1 means nothing has been picked since the question loaded.
        if (selectedOptionIndex == -1) {
            Toast.makeText(context, "请先选择一个选项", Toast.LENGTH_SHORT).show()
            return
        }

        val correctIndex = questions[currentQuestionIndex].correctIndex
        updateOptionBackgrounds(true)

        // Only a right answer advances, after 300 ms so the colors stay visible. A wrong answer
        // stays on screen and a new pick can be confirmed.
        if (selectedOptionIndex == correctIndex) {
            // 答对了，延迟一下跳到下一题
            binding.root.postDelayed(advance, 300)
        }
    }

    // 更新选项背景
    private fun updateOptionBackgrounds(showResult: Boolean) {
        val options = listOf(binding.optionA, binding.optionB, binding.optionC, binding.optionD)
        val correctIndex = questions[currentQuestionIndex].correctIndex

        options.forEachIndexed { index, layout ->
            if (showResult) {
                when {
                    // The correct option is always marked once checked. The branch order lets a
                    // right pick show as correct, not wrong.
                    index == correctIndex -> layout.setBackgroundResource(R.drawable.bg_option_correct)
                    index == selectedOptionIndex && index != correctIndex -> layout.setBackgroundResource(R.drawable.bg_option_wrong)
                    else -> layout.setBackgroundResource(R.drawable.bg_option_default)
                }
            } else {
                if (index == selectedOptionIndex) {
                    layout.setBackgroundResource(R.drawable.bg_option_correct)
                } else {
                    layout.setBackgroundResource(R.drawable.bg_option_default)
                }
            }
        }
    }

    // 重置选项状态
    private fun resetOptions() {
        listOf(binding.optionA, binding.optionB, binding.optionC, binding.optionD).forEach {
            it.setBackgroundResource(R.drawable.bg_option_default)
        }
    }

    // 弹窗逻辑
    private fun showPop(onConfirm: () -> Unit = {}) {
        CustomDialog(
            requireActivity(),
            R.style.customDialog,
            R.layout.medium_pop_with_title
        ).apply {
            show()
            val cancel: TextView = findViewById(R.id.cancel)
            val ok: TextView = findViewById(R.id.ok)
            val tvContent: TextView = findViewById(R.id.tv_content)
            // A transparent window background lets the dialog layout's own shape show.
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            findViewById<TextView>(R.id.tv_title).text = "系统提示"
            tvContent.text = "观看1次广告解锁此漫画"
            ok.text = "确定"
            cancel.text = "取消"
            // The dialog closes before the ad is requested. onConfirm runs only after the ad
            // succeeds.
            ok.setOnClickListener {
                dismiss()
                AdUtil.requestRewardAd(requireActivity(), object : AdUtil.AdListener {
                    override fun onSuccess() { onConfirm() }
                    override fun onFailure() {}
                })
            }
            cancel.setOnClickListener { dismiss() }
        }
    }

    /**
     * options needs at least four entries, because loadQuestion reads indices 0 to 3. correctIndex
     * must be 0 to 3 to match one of the four option rows.
     */
    data class Question(val title: String, val options: List<String>, val correctIndex: Int, val hint: String)
}
