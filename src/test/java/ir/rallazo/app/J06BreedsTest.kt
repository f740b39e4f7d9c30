/*
 * Checks the breeds list in two ways. Through the app, it filters by species and searches by name
 * before opening a breed. Directly on PagedState, it holds replies to show that a next page asked
 * for during a refresh is dropped.
 */
package ir.rallazo.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import ir.rallazo.app.data.Paged
import ir.rallazo.app.ui.components.PagedState
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class J06BreedsTest : AppTest() {
    @Test fun J06_breedsFilterBySpeciesSearchAndOpenBreed() {
        launch()
        compose.onNodeWithContentDescription("نژادها").performClick(); settle()
        see("ژرمن شپرد")
        tap("🐈 گربه")
        see("گربه پرشین")
        assertFalse(has("ژرمن شپرد"))
        compose.onNode(hasSetTextAction()).performTextInput("فولد")
        settle()
        see("نتایج برای «فولد»")
        see("اسکاتیش فولد")
        assertFalse(has("گربه پرشین"))
        tap("اسکاتیش فولد")
        see("Scottish Fold")
    }

    /** Reaching the list's end during a pull-to-refresh appends no old next page to the new page 1. */
    @Test fun J06_noPageLoadsDuringARefresh() = runBlocking {
        val replies = List(2) { CompletableDeferred<Unit>() } // held: the refreshed page 1, then a next page
        val asked = mutableListOf<Int>()
        // The loader records each page asked for and, from the third request on, waits for the
        // matching held reply before returning one item named after the page.
        val list = PagedState(this) { p -> asked += p; if (asked.size > 2) replies[asked.size - 3].await(); Paged(listOf("p$p"), 3, p, 3) }
        list.loadMore(); while (list.loading) yield()
        list.loadMore(); while (list.loading) yield()
        // Pages 1 and 2 are already loaded; the refresh makes the third request, which stays held,
        // so the loadMore below falls inside the refresh.
        list.refresh(); yield()
        list.loadMore(); yield()
        replies.forEach { it.complete(Unit); yield() }
        // Only the refreshed page 1 may remain; an appended p2 or p3 fails the test.
        assertEquals(listOf("p1"), list.items.toList())
    }
}
