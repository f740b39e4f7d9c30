package ir.rallazo.app

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Test

class J03AtlasTest : AppTest() {
    @Test fun J03_atlasFiltersSearchesScrollsAndOpensAnimal() {
        launch()
        compose.onNodeWithContentDescription("حیات وحش").performClick(); settle()
        see("۱۰ گونه در اطلس")
        node("همین بود!") // scrolled to the end of the loaded list
        press("🦅 پرندگان")
        see("۲ گونه در اطلس") // the eagle and the flamingo
        compose.onNodeWithContentDescription("جستجو").performSemanticsAction(SemanticsActions.OnClick); settle()
        compose.onNode(hasSetTextAction()).performTextInput("عقاب")
        settle()
        see("۱ گونه در اطلس")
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
