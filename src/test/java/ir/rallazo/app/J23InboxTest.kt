package ir.rallazo.app

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import ir.rallazo.app.data.Api
import ir.rallazo.app.data.Store
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class J23InboxTest : AppTest() {
    @Test fun J23_inboxListsKeptPushesAndOpensOneReportingIt() {
        launch()
        // The start sync keeps the stand-in's pushes and shows the newest in the in-app banner.
        see("پرسش تازه دربارهٔ گربه‌ها")
        assertEquals(listOf(3, 2, 1), Store.inbox.map { it.id })
        compose.mainClock.advanceTimeBy(6_500); settle() // the banner hides
        compose.onNodeWithContentDescription("بیشتر").performClick(); settle()
        tap("اعلان‌ها")
        see("۳ پیام")
        assertEquals(0, Store.unreadInbox)
        node("یوزپلنگ آسیایی را بیشتر بشناسید")
        tap("جدول واکسن گربه")
        see("نخستین واکسن گربه در ۸ هفتگی تزریق می‌شود.") // the push's link: the article
        // The stand-in counts opens per push: the app's report made it 1, this one makes it 2.
        assertEquals(2, runBlocking { Api.post("push_open", mapOf("id" to 2)) }.getInt("count"))
    }
}
