/*
 * Opens an article from a full site address, checks its title, author, body blocks and related
 * list, then adds it to favourites.
 */
package ir.rallazo.app

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.onNodeWithContentDescription
import ir.rallazo.app.data.Store
import org.junit.Assert.assertTrue
import org.junit.Test

class J09ArticleTest : AppTest() {
    @Test fun J09_articleShowsAuthorBlocksAndTogglesFavourite() {
        // A full URL is accepted as the link, not only a path, and the slug at its end is the one
        // the favourite check below uses.
        launch(link = "https://site.example/mag/save-cheetah")
        see("چرا یوزپلنگ آسیایی در خطر است؟")
        see("علی کریمی")
        node("تصادف جاده‌ای و کمبود طعمه")
        node("مقاله‌های مرتبط")
        compose.onNodeWithContentDescription("افزودن به علاقه‌مندی‌ها").performSemanticsAction(SemanticsActions.OnClick); settle()
        assertTrue(Store.isFavArticle("save-cheetah"))
        compose.onNodeWithContentDescription("حذف از علاقه‌مندی‌ها").assertExists()
    }
}
