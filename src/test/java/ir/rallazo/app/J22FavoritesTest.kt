/*
 * Marks an animal as a favourite from its page and checks Store.favAnimals. It then opens the
 * favourites list from the More tab and follows the entry back to the same animal page, which must
 * now show the remove action.
 */
package ir.rallazo.app

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import ir.rallazo.app.data.Store
import org.junit.Assert.assertEquals
import org.junit.Test

class J22FavoritesTest : AppTest() {
    @Test fun J22_favouriteFromAnimalPageIsListedAndOpens() {
        launch("/animal/lion")
        see("Panthera leo")
        // The clock is moved forward explicitly because the banner covers the favourite button
        // until it hides.
        compose.mainClock.advanceTimeBy(6_500); settle() // the push banner over the top bar hides
        compose.onNodeWithContentDescription("افزودن به علاقه‌مندی‌ها").performClick(); settle()
        // The stored entry joins a number and the slug with a bar.
        assertEquals(listOf("2|lion"), Store.favAnimals)
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        settle()
        compose.onNodeWithContentDescription("بیشتر").performClick(); settle()
        tap("علاقه‌مندی‌ها")
        see("۱ مورد")
        node("حیوانات")
        tap("شیر")
        see("Panthera leo") // the lion's page again
        // The button's description has switched from add to remove, which shows the favourite
        // state survived the round trip.
        compose.onNodeWithContentDescription("حذف از علاقه‌مندی‌ها").assertExists()
    }
}
