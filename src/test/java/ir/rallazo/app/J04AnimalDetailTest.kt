/*
 * Opens the lion's page through a notification link, checks its scientific name, IUCN status,
 * facts and weight, then adds it to favourites and follows a similar animal to its page.
 */
package ir.rallazo.app

import androidx.compose.ui.semantics.SemanticsActions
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
        // After the click, the icon's description switches to the removal label, and the next two
        // lines check the change through both Store and the screen.
        compose.onNodeWithContentDescription("افزودن به علاقه‌مندی‌ها").performSemanticsAction(SemanticsActions.OnClick); settle()
        assertTrue(Store.isFavAnimal("lion"))
        compose.onNodeWithContentDescription("حذف از علاقه‌مندی‌ها").assertExists()
        node("حیوانات مشابه")
        tap("فیل آفریقایی")
        see("Loxodonta africana")
    }
}
