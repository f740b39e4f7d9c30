package ir.rallazo.app

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertFalse
import org.junit.Test

class J10AdsTest : AppTest() {
    @Test fun J10_adsFilterByTypeAndOpenAd() {
        launch()
        compose.onNodeWithContentDescription("آگهی‌ها").performClick(); settle()
        see("۵ آگهی")
        tap("واگذاری")
        see("۱ آگهی")
        see("واگذاری گربه پرشین")
        assertFalse(has("توله گلدن رتریور"))
        tap("واگذاری گربه پرشین")
        see("جلفا") // the district, sent with the ad's detail
        node("عقیم‌شده")
        node("🐈 گربه") // the breed card of the ad
    }
}
