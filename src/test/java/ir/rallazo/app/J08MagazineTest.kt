/*
 * Reaches the magazine from the More tab, checks that picking a topic shows its article and hides
 * one shown before, then opens that article and finds its author.
 */
package ir.rallazo.app

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertFalse
import org.junit.Test

class J08MagazineTest : AppTest() {
    @Test fun J08_magazineFiltersByTopicAndOpensArticle() {
        launch()
        compose.onNodeWithContentDescription("بیشتر").performClick(); settle()
        tap("مجله")
        see("مجله پت‌تاپ")
        see("هفتهٔ اول توله‌سگ در خانه")
        tap("سلامت")
        see("جدول واکسن گربه")
        assertFalse(has("هفتهٔ اول توله‌سگ در خانه"))
        tap("جدول واکسن گربه")
        see("دکتر رضا رضایی")
    }
}
