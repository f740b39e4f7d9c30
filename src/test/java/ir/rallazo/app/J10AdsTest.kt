package ir.rallazo.app

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertFalse
import org.junit.Test

class J10AdsTest : AppTest() {
    @Test fun J10_adsFilterByTypeAndOpenAd() {
        launch()
        compose.onNodeWithContentDescription("آگهی‌ها").performClick(); settle()
        see("۵ آگهی")
        press("واگذاری")
        see("۱ آگهی")
        see("واگذاری گربه پرشین")
        assertFalse(has("توله گلدن رتریور"))
        press("واگذاری گربه پرشین")
        see("جلفا") // the district, sent with the ad's detail
        node("عقیم‌شده")
        node("🐈 گربه") // the breed card of the ad
    }
}

/** Clicks the first clickable node showing [text] through its click action (the floating bottom bar
 *  and the push banner may lie over it on the small screen). */
private fun AppTest.press(text: String) {
    node(text)
    compose.onAllNodes(hasText(text, substring = true) and hasClickAction()).onFirst()
        .performSemanticsAction(SemanticsActions.OnClick)
    settle()
}
