/*
 * Drives the Q&A tab end to end on a signed-in launch: it filters the list, downvotes an answer,
 * posts a reply, goes back and asks a new question. After each UI step it reads the result back
 * through Api calls, so each assertion checks both the screen and the server's stored state.
 */
package ir.rallazo.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.espresso.Espresso
import ir.rallazo.app.data.Api
import ir.rallazo.app.data.qa
import ir.rallazo.app.data.question
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class J17QaTest : AppTest() {
    /**
     * Finds the text field whose hint contains the given text; substring matching lets a shortened
     * hint still pick out the one field.
     */
    private fun field(hint: String) = compose.onNode(hasSetTextAction() and hasText(hint, substring = true))

    @Test fun J17_qaTabQuestionAnswerVoteAndAsk() {
        launch("/qa", signedIn = true)
        see("۳ پرسش")
        tap("بی‌پاسخ")
        see("۱ پرسش"); see("قفس مناسب مرغ عشق چه اندازه‌ای است؟") // the one question with no answer
        tap("تازه‌ها")
        see("۳ پرسش")
        tap("گربه‌ام غذا نمی‌خورد، چه کنم؟")
        see("💡 ۲ پاسخ")
        node("بی‌اشتهایی بیش از ۲۴ ساعت") // the accepted answer, listed first
        // The first down arrow belongs to the accepted answer, which is listed first, so this vote
        // lands on answers[0] checked below.
        compose.onAllNodesWithText("▼").onFirst().performClick(); settle()
        val reply = "غذای خانگی کم‌نمک را هم امتحان کنید."
        node("ارسال پاسخ")
        field("پاسخ یا تجربهٔ خود را بنویسید").performTextInput(reply)
        tap("ارسال پاسخ")
        node(reply)
        val answers = runBlocking { Api.question(1) }.answers
        // The score adds both votes: 1 + (-1) gives 0.
        assertEquals(-1, answers[0].myVote); assertEquals(0, answers[0].votes) // +1 of another user, -1 of ours
        assertTrue(answers.any { it.body == reply })
        Espresso.pressBack(); settle() // back to the list
        tap("✍️ سؤال بپرسید")
        val title = "سگم شب‌ها پارس می‌کند، چه کنم؟"
        field("عنوان سؤال").performTextInput(title)
        field("سن، نژاد").performTextInput("سگ دو ساله‌ام هر شب تا صبح پارس می‌کند.")
        // The publish button may sit below the form, so it is scrolled into view before the click.
        compose.onNodeWithText("انتشار سؤال").performScrollTo().performClick(); settle()
        see(title); see("💡 ۰ پاسخ") // the new question opens
        // Page 1 with the "mine" filter lists only this user's questions, so the new title must
        // appear there.
        assertTrue(runBlocking { Api.qa(1, "", "mine", "") }.items.any { it.title == title })
    }
}
