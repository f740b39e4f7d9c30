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

class J08MagazineTest : AppTest() {
    @Test fun J08_magazineFiltersByTopicAndOpensArticle() {
        launch()
        compose.onNodeWithContentDescription("بیشتر").performClick(); settle()
        press("مجله")
        see("مجله پت‌تاپ")
        see("هفتهٔ اول توله‌سگ در خانه")
        press("سلامت")
        see("جدول واکسن گربه")
        assertFalse(has("هفتهٔ اول توله‌سگ در خانه"))
        press("جدول واکسن گربه")
        see("دکتر رضا رضایی")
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
