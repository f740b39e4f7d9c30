package ir.rallazo.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import ir.rallazo.app.data.Api
import ir.rallazo.app.data.me
import ir.rallazo.app.ui.components.fa
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class J14ScoreSubmitTest : AppTest() {
    @Test fun J14_signedOutEndPromptsLoginSignedInEndSubmitsScore() {
        launch("/games/higher")
        playHigher()
        see("امتیازت ذخیره نشد!")
        tap("ورود / ثبت\u200cنام") // the score box's login prompt
        tap("رمز عبور")
        compose.onNode(hasSetTextAction() and hasText("موبایل یا نام کاربری")).performTextInput("09120000001")
        compose.onNode(hasSetTextAction() and hasText("رمز عبور")).performTextInput("rallazo123")
        compose.onNodeWithText("ورود").performScrollTo().performClick()
        settle()
        playHigher() // back on the game with a new round, now signed in
        see("🏆 جدول قهرمانان ←") // shown once the score is in
        val g = runBlocking { Api.me() }.game
        assertEquals(2, g.games.getValue("higher").played) // one seed round and this one
        see("+${fa(g.points - 330)} امتیاز") // the points the server added to the seed user's 330
        see("مجموع ${fa(g.points)} · رتبه ${fa(g.rank)}")
    }
}
