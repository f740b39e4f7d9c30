package ir.rallazo.app

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import ir.rallazo.app.data.Store
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class J25UpdateTest : AppTest() {
    @Test fun J25_newerUpdatePromptsOnceAndForcedAlways() {
        server.announceUpdate(21)
        launch()
        see("نسخهٔ تازهٔ پت‌تاپ ۲.۱.۰")
        tap("بعداً")
        assertEquals(21, Store.dismissedUpdate)
        assertFalse(has("نسخهٔ تازهٔ پت‌تاپ"))

        // The dismissed version does not prompt again …
        scenario.close(); launch()
        see("حیوان امروز")
        assertFalse(has("نسخهٔ تازهٔ پت‌تاپ"))
        // The More tab's app card still tells of it and opens the update screen.
        compose.onNodeWithContentDescription("بیشتر").performClick(); settle()
        node("نسخه جدید آماده است!")
        tap("به‌روزرسانی اپ")
        see("نسخهٔ ۲.۱.۰ آماده است")

        // … but a forced update does, and offers no "later".
        server.announceUpdate(21, force = true)
        scenario.close(); launch()
        see("برای ادامهٔ استفاده باید اپ را به‌روز کنید.")
        assertTrue(has("دریافت از کافه‌بازار"))
        assertFalse(has("بعداً"))
    }
}
