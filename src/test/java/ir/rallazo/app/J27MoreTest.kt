package ir.rallazo.app

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import ir.rallazo.app.data.Store
import org.junit.Assert.assertTrue
import org.junit.Test

class J27MoreTest : AppTest() {
    /** Clicks the first node showing [text], scrolled to in the list (clear of the floating bottom bar). */
    private fun press(text: String) { node(text).performSemanticsAction(SemanticsActions.OnClick); settle() }
    private fun back() { scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }; settle() }

    @Test fun J27_moreShowsCountsDialogsAndSignIn() {
        Store.toggleBreed(1, "german-shepherd")
        launch()
        compose.onNodeWithContentDescription("بیشتر").performClick(); settle()
        node("۱ مورد") // favourites count on its tile
        node("اخبار پشمالو")
        compose.waitUntil(8_000) { compose.onAllNodesWithText("۳").fetchSemanticsNodes().isNotEmpty() } // inbox badge: 3 unread pushes
        press("مجله")
        see("جدول واکسن گربه") // the magazine's list
        back()

        press("درباره پت‌تاپ")
        see("دانشنامه و جامعهٔ دوستداران حیوانات") // the about dialog, from the remote config
        see("نسخه ۲.۰.۰")
        press("بستن")

        press("حمایت از پت‌تاپ")
        see("021-00000000") // the support sheet, from the remote config
        press("پشتیبانی نمونه‌وب")
        see("site.example") // its web page, titled with the label
        assertTrue(has("پشتیبانی نمونه‌وب"))
        back()

        press("ورود / ثبت‌نام")
        see("دیدگاه بنویسید، امتیاز جمع کنید و سؤال بپرسید.") // the login screen
    }
}
