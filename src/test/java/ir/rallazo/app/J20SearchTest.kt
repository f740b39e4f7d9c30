/*
 * Checks the global search screen: typing a query shows grouped results and records the query as
 * recent. Opening a result leads to its page, and back returns to search. Clearing the field shows
 * the recent list, and clearing that list empties Store.recentSearches.
 */
package ir.rallazo.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import ir.rallazo.app.data.Store
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class J20SearchTest : AppTest() {
    @Test fun J20_searchShowsSectionsOpensResultAndKeepsRecent() {
        launch()
        tap("جستجوی حیوان، نژاد، مقاله و آگهی…")
        see("نام حیوان، نژاد، مقاله یا آگهی را جستجو کنید")
        compose.onNode(hasSetTextAction()).performTextInput("گربه")
        // Results load after typing, so the test waits for the UI to settle before checking the
        // section headings.
        settle()
        // One section per kind the stand-in found: 2 animals, 2 breeds, 1 article, 1 ad.
        for (s in listOf("حیوانات", "نژادها", "مقاله‌ها", "آگهی‌ها")) node(s)
        node("جدول واکسن گربه")
        node("واگذاری گربه پرشین")
        // The query is stored once typing ends, even before any result is opened.
        assertEquals(listOf("گربه"), Store.recentSearches)
        tap("اسکاتیش فولد")
        see("Scottish Fold") // the breed page
        // Back goes through the activity's dispatcher, which returns to the search screen with the
        // query still in place.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        settle()
        // Clearing the field brings back the recent searches, which can be cleared.
        compose.onNodeWithContentDescription("پاک کردن").performClick()
        settle()
        see("جستجوهای اخیر")
        tap("پاک کردن جستجوهای اخیر")
        see("نام حیوان، نژاد، مقاله یا آگهی را جستجو کنید")
        // The store is checked as well as the screen, so the clear must reach stored state and not
        // only the UI.
        assertTrue(Store.recentSearches.isEmpty())
    }
}
