/*
 * Shows that a signed-out animal page asks for sign-in before it offers the comment form. Signing
 * in through Api and pressing back then reveals the form. The test posts a comment, likes it and
 * deletes it, and after each step it checks the screen and the server's copy of the comment.
 */
package ir.rallazo.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextInput
import ir.rallazo.app.data.Api
import ir.rallazo.app.data.authLogin
import ir.rallazo.app.data.comments
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class J21CommentsTest : AppTest() {
    /**
     * Reads the comments of animal 1 from the server and keeps those with the given body, so each
     * check sees only this test's comment.
     */
    private fun posted(body: String) = runBlocking { Api.comments("animal", 1) }.items.filter { it.body == body }

    @Test fun J21_commentsAskSignInThenPostLikeAndDeleteOwn() {
        launch("/animal/asiatic-cheetah")
        node("برای نوشتن دیدگاه وارد حساب شوید.")
        tap("ورود")
        see("دیدگاه بنویسید، امتیاز جمع کنید و سؤال بپرسید.") // the login screen
        // Signing in through Api sets the shared Store session, so the animal page shows the form
        // once the login screen is left.
        runBlocking { Api.authLogin("09120000001", "rallazo123") }
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        settle()

        val body = "یوزها را باید نجات داد"
        node("ارسال دیدگاه")
        compose.onNode(hasSetTextAction()).performTextInput(body)
        tap("ارسال دیدگاه")
        see(body)
        assertTrue(posted(body).single().mine)
        // Top-level comments come newest first, so the first empty heart and delete are the new one's.
        tap("🤍 ۰")
        see("❤️ ۱")
        assertEquals(1, posted(body).single().likes)
        tap("حذف")
        // After the delete, the heading's count is back to 3, the number the page showed before
        // the post.
        see("دیدگاه‌ها دربارهٔ یوزپلنگ آسیایی (۳)")
        assertFalse(has(body))
        assertTrue(posted(body).isEmpty())
    }
}
