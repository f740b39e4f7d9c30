package ir.rallazo.app

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import org.junit.Test

class J05RecordsTest : AppTest() {
    @Test fun J05_recordsSwitchCategoryAndOpenAnimal() {
        launch()
        compose.onNodeWithContentDescription("حیات وحش").performClick(); settle()
        compose.onNodeWithContentDescription("رکوردها").performSemanticsAction(SemanticsActions.OnClick); settle()
        see("رکوردهای حیات وحش")
        see("۱۸۰۰۰ کیلوگرم") // the whale shark heads the heaviest
        press("سریع‌ترین‌ها")
        see("۲۴۰ کیلومتر بر ساعت") // the golden eagle heads the fastest
        press("عقاب طلایی")
        see("Aquila chrysaetos")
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
