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

class J07BreedDetailTest : AppTest() {
    @Test fun J07_breedDetailShowsMetersTogglesFavouriteAndOpensSimilar() {
        launch(link = "/breed/german-shepherd")
        see("German Shepherd")
        node("۲۲ تا ۴۰ کیلوگرم")
        node("ویژگی‌ها")
        node("خانواده‌دوستی")
        node("آموزش‌پذیری")
        compose.onNodeWithContentDescription("افزودن به علاقه‌مندی‌ها").performSemanticsAction(SemanticsActions.OnClick); settle()
        assertTrue(Store.isFavBreed("german-shepherd"))
        compose.onNodeWithContentDescription("حذف از علاقه‌مندی‌ها").assertExists()
        node("نژادهای مشابه")
        press("گلدن رتریور")
        see("Golden Retriever")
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
