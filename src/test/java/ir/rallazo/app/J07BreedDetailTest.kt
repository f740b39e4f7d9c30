/*
 * Opens the German Shepherd's page through a link, scrolls to its weight range and trait meters,
 * saves it as a favourite and follows a similar breed to its page.
 */
package ir.rallazo.app

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.onNodeWithContentDescription
import ir.rallazo.app.data.Store
import org.junit.Assert.assertTrue
import org.junit.Test

class J07BreedDetailTest : AppTest() {
    @Test fun J07_breedDetailShowsMetersTogglesFavouriteAndOpensSimilar() {
        launch(link = "/breed/german-shepherd")
        see("German Shepherd")
        node("۲۲ تا ۴۰ کیلوگرم")
        node("ویژگی‌ها")
        node("خانواده‌دوستی")
        node("آموزش‌پذیری")
        // The toggle is confirmed by Store under the slug taken from the link and by the icon's
        // switched description.
        compose.onNodeWithContentDescription("افزودن به علاقه‌مندی‌ها").performSemanticsAction(SemanticsActions.OnClick); settle()
        assertTrue(Store.isFavBreed("german-shepherd"))
        compose.onNodeWithContentDescription("حذف از علاقه‌مندی‌ها").assertExists()
        node("نژادهای مشابه")
        tap("گلدن رتریور")
        see("Golden Retriever")
    }
}
