package ir.rallazo.app

import android.app.Application
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import ir.rallazo.app.data.Store
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class J27MoreTest : AppTest() {
    private fun back() { scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }; settle() }

    @Test fun J27_moreShowsCountsDialogsAndSignIn() {
        Store.logoutLocal() // signed out, with no profile left over from an earlier test in this JVM
        Store.toggleBreed(1, "german-shepherd")
        launch()
        compose.onNodeWithContentDescription("بیشتر").performClick(); settle()
        node("۱ مورد") // favourites count on its tile
        node("اخبار پشمالو")
        compose.waitUntil(8_000) { compose.onAllNodesWithText("۳").fetchSemanticsNodes().isNotEmpty() } // inbox badge: 3 unread pushes
        tap("مجله")
        see("جدول واکسن گربه") // the magazine's list
        back()

        node("🌐 امکانات سایت") // the site-features card: its pages in the web view
        tap("مقایسه نژادها")
        see("site.example")
        assertEquals("https://site.example/compare", shadowOf(webView()!!).lastLoadedUrl)
        back()

        tap("اینستاگرام") // the app card: the site's handle, opened outside the app
        assertEquals("https://instagram.com/pettop.example", shadowOf(server.ctx as Application).nextStartedActivity.dataString)
        tap("داستان، تماس، همکاری با ما")
        see("دانشنامه و جامعهٔ دوستداران حیوانات") // the about dialog, from the remote config
        see("نسخه ۲.۰.۰")
        tap("بستن")

        tap("حمایت از پت‌تاپ")
        see("021-00000000") // the support sheet, from the remote config
        tap("پشتیبانی نمونه‌وب")
        see("site.example") // its web page, titled with the label
        assertTrue(has("پشتیبانی نمونه‌وب"))
        back()

        tap("ورود / ثبت‌نام")
        see("دیدگاه بنویسید، امتیاز جمع کنید و سؤال بپرسید.") // the login screen

        // Signed in, an sso row of the site features goes through the site's sign-on address.
        scenario.close(); launch(signedIn = true)
        compose.onNodeWithContentDescription("بیشتر").performClick(); settle()
        tap("ثبت آگهی رایگان")
        compose.waitUntil(8_000) { shadowOf(webView()!!).lastLoadedUrl.orEmpty().startsWith("https://site.example/sso?code=") }
        assertTrue(shadowOf(webView()!!).lastLoadedUrl.endsWith("&next=%2Fpost"))
    }
}
