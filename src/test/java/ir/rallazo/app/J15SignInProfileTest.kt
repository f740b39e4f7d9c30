package ir.rallazo.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import ir.rallazo.app.data.Api
import ir.rallazo.app.data.Store
import ir.rallazo.app.data.me
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class J15SignInProfileTest : AppTest() {
    /**
     * Finds the single text input whose text contains the hint; onNode fails when no node or
     * several nodes match.
     */
    private fun field(hint: String) = compose.onNode(hasSetTextAction() and hasText(hint, substring = true))

    @Test fun J15_signUpWithCodeThenProfileNameSaveAndSignOut() {
        val mobile = "09123334455" // a number the site does not know
        launch()
        compose.onNodeWithContentDescription("بیشتر").performClick(); settle()
        tap("ورود / ثبت‌نام") // the account card
        field("شماره موبایل").performTextInput(mobile)
        tap("دریافت کد تأیید")
        see("پیامک شد")
        field("کد تأیید").performTextInput(server.otp(mobile))
        field("نام شما").performTextInput("مینا")
        compose.onNode(isToggleable()).performScrollTo().performClick() // the terms
        compose.onNodeWithText("ورود").performScrollTo().performClick(); settle()
        see("مینا"); see("🐣 تازه‌کار · ۰ امتیاز") // the account card of the new user
        tap("مینا")
        see("پروفایل من"); node("تازه‌کار"); node("۰ امتیاز · ۰ بازی") // name and level card
        tap("ویرایش نام")
        field("نام نمایشی").performTextReplacement("مینا رستمی")
        tap("ذخیره")
        see("مینا رستمی")
        // The new name is checked through the API as well, not just on screen.
        assertEquals("مینا رستمی", runBlocking { Api.me() }.name)
        tap("خروج از حساب")
        see("ورود / ثبت‌نام")
        // Signing out clears Store.loggedIn as well as bringing back the account card's sign-in
        // label.
        assertFalse(Store.loggedIn)
    }
}
