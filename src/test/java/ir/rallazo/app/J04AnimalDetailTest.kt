package ir.rallazo.app

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.onNodeWithContentDescription
import ir.rallazo.app.data.Store
import org.junit.Assert.assertTrue
import org.junit.Test

class J04AnimalDetailTest : AppTest() {
    @Test fun J04_animalDetailShowsFactsIucnTogglesFavouriteAndOpensSimilar() {
        launch(link = "/animal/lion")
        see("Panthera leo")
        see("VU · آسیب‌پذیر")
        node("«آسیب‌پذیر» بر اساس فهرست سرخ IUCN")
        node("صدای غرش شیر تا ۸ کیلومتر شنیده می‌شود.")
        node("۱۲۰ تا ۲۵۰ کیلوگرم")
        compose.onNodeWithContentDescription("افزودن به علاقه‌مندی‌ها").performSemanticsAction(SemanticsActions.OnClick); settle()
        assertTrue(Store.isFavAnimal("lion"))
        compose.onNodeWithContentDescription("حذف از علاقه‌مندی‌ها").assertExists()
        node("حیوانات مشابه")
        press("فیل آفریقایی")
        see("Loxodonta africana")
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
