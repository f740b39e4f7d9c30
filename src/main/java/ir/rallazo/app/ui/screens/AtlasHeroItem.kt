/*
 * Wraps AtlasHero as a grid item, passing it the title and the paged list's total. The back and
 * records callbacks go through the Navi, and the search callback flips the shared searchOpen flag.
 */
package ir.rallazo.app.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import ir.rallazo.app.data.AnimalCard
import ir.rallazo.app.ui.Navi
import ir.rallazo.app.ui.components.PagedState

/** آیتمِ هدرِ شبکهٔ اطلس: عنوان، شمار و دکمه‌های بازگشت، جستجو و سوابق. */
internal class AtlasHeroItem(
    private val title: String,
    private val list: PagedState<AnimalCard>,
    private val standalone: Boolean,
    private val nav: Navi,
    private val searchOpen: MutableState<Boolean>,
) {
    @Composable
    fun LazyGridItemScope.Content() {
        val total = list.total
        // Each callback is remembered against the state it touches, so AtlasHero receives the same
        // lambda across recompositions unless nav or searchOpen changes.
        AtlasHero(
            title = title,
            total = total,
            standalone = standalone,
            onBack = remember(nav) { { nav.back() } },
            onSearch = remember(searchOpen) { { searchOpen.value = !searchOpen.value } },
            onRecords = remember(nav) { { nav.go("records") } })
    }
}
