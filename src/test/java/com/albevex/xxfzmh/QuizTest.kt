/*
 * Robolectric tests that drive the quiz tab of MainActivity through real clicks and check what the
 * screen shows afterwards: the progress text, the question text, toasts and each option's
 * background drawable. Setup points the app at a closed loopback port, builds the activity and
 * opens the tab, so every test starts on question 1 of 10. Timed behaviour is checked by moving
 * the paused main looper's clock forward by set amounts.
 */
package com.albevex.xxfzmh

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.albevex.xxfzmh.splash.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The 答题 tab: TypeFragment with its layout and option backgrounds. */
@RunWith(RobolectricTestRunner::class)
class QuizTest {

    private lateinit var activity: MainActivity

    @Before
    fun openQuiz() {
        // This runs before the activity is built, so anything it reads from SerialConfig.baseUrl
        // during startup already points at a loopback port with no listener.
        pointAtNoServer()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        click(R.id.tab_type)
    }

    private fun click(id: Int) = activity.findViewById<View>(id).performClick()

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Each option's background is compared by the drawable resource it was created from, in the
     * order A, B, C, D.
     */
    private fun backgrounds() = listOf(R.id.option_a, R.id.option_b, R.id.option_c, R.id.option_d)
        .map { shadowOf(activity.findViewById<View>(it).background).createdFromResId }

    /**
     * Advances the main looper's clock, so delayed posts run only once the clock reaches their
     * time.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun rightAnswerMovesOnAfter300Ms() {
        assertEquals("第1/10题", text(R.id.tv_progress))
        click(R.id.option_a)
        click(R.id.btn_confirm)
        // After 200 ms the quiz is still on question 1 and after 300 ms it is on question 2, so
        // the delay before moving on is over 200 ms and at most 300 ms.
        idle(200)
        assertEquals("第1/10题", text(R.id.tv_progress))
        idle(100)
        assertEquals("第2/10题", text(R.id.tv_progress))
        assertEquals("什么东西天气越热，它爬得越高？", text(R.id.tv_question_content))
    }

    @Test
    fun confirmWithoutPickAsksForOne() {
        click(R.id.btn_confirm)
        assertEquals("请先选择一个选项", ShadowToast.getTextOfLatestToast())
        assertEquals("第1/10题", text(R.id.tv_progress))
    }

    @Test
    fun wrongPickIsMarkedAndStays() {
        click(R.id.option_b)
        click(R.id.btn_confirm)
        // The 1000 ms wait is well past that delay, so a wrong answer never moves on. A also shows
        // as correct here, as in the first test.
        idle(1000)
        val default = R.drawable.bg_option_default
        assertEquals(listOf(R.drawable.bg_option_correct, R.drawable.bg_option_wrong, default, default), backgrounds())
        assertEquals("第1/10题", text(R.id.tv_progress))
    }

    @Test
    fun skippingPastTheTenthStartsAgain() {
        // Nine skips go from question 1 to question 10. The tenth skip wraps back to 1 and shows a
        // toast.
        repeat(9) { click(R.id.btn_skip) }
        assertEquals("第10/10题", text(R.id.tv_progress))
        click(R.id.btn_skip)
        assertEquals("已是最后一题，重新开始", ShadowToast.getTextOfLatestToast())
        assertEquals("第1/10题", text(R.id.tv_progress))
    }
}
