package ir.rallazo.app

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.SemanticsActions
import ir.rallazo.app.data.Store
import ir.rallazo.app.ui.components.fa
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

// The intro's start button lies below a 470dp screen, so the quiz runs on a common phone size.
@Config(qualifiers = "w360dp-h740dp")
class J12QuizTest : AppTest() {
    /** Runs frames of the test clock, a few ms at a time, until [ok]; the 15 s question timer only moves with them. */
    private fun frames(ok: () -> Boolean) {
        val end = System.currentTimeMillis() + 8_000
        while (!ok()) {
            check(System.currentTimeMillis() < end) { "screen: " + AppHost.texts(compose) }
            compose.mainClock.advanceTimeBy(32); Thread.sleep(10)
        }
    }

    /** Scrolls the question to its end (where the options and the next button are) and taps [text]. */
    private fun click(text: String) {
        compose.onAllNodes(hasScrollAction()).onFirst().performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, 5_000f) }
        compose.mainClock.advanceTimeBy(700) // the scroll is animated
        compose.onAllNodesWithText(text).onFirst().performClick()
    }

    @Test fun J12_quizIntroStartAnswerTenQuestionsThenResult() {
        launch("/quiz")
        see("حیوانات را از روی عکس بشناس!")
        // From here the clock moves only by hand, so no question's 15 s timer runs out while the test waits.
        compose.mainClock.autoAdvance = false
        compose.onNodeWithText("شروع بازی 🎮").performClick()
        var right = 0
        for (i in 1..10) {
            frames { has("سؤال ${fa(i)} از ۱۰") && has("الف") }
            compose.mainClock.advanceTimeBy(600) // the question slides in
            click("الف") // the first option of each question
            frames { has("✅") }
            compose.mainClock.advanceTimeBy(600) // the fact and the next button slide in
            if (!has("❌")) right++ // a wrong pick shows ❌ beside the ✅ of the right option
            click(if (i < 10) "سؤال بعد ←" else "دیدن نتیجه 🏁")
        }
        frames { has("پاسخ درست از") }
        compose.mainClock.autoAdvance = true
        settle()
        see("${fa(right)} پاسخ درست از ۱۰")
        assertEquals(1, Store.quizPlayed) // Store.quizDone counted the round
        assertTrue((Store.quizBest > 0) == (right > 0))
        node("امتیازت ذخیره نشد!") // signed out: no score sent
    }
}
