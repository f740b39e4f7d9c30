/*
 * Walks the wildlife atlas from the bottom bar: it checks the species count, scrolls to the list's
 * end, narrows the list with the bird filter and then a search, and opens the single result's
 * page.
 */
package ir.rallazo.app

import androidx.compose.ui.semantics.SemanticsActions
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
        tap("🦅 پرندگان")
        see("۲ گونه در اطلس") // the eagle and the flamingo
        compose.onNodeWithContentDescription("جستجو").performSemanticsAction(SemanticsActions.OnClick); settle()
        // The text field appears only after the search icon is clicked, and onNode fails unless
        // exactly one node accepts text.
        compose.onNode(hasSetTextAction()).performTextInput("عقاب")
        settle()
        see("۱ گونه در اطلس")
        tap("عقاب طلایی")
        see("Aquila chrysaetos")
    }
}
