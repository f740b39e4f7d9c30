/*
 * Shows the ads tab as an adaptive grid of poster cards, loaded page by page through
 * rememberPaged. The type, species and search filters are saveable strings, where "" means no
 * filter. They also key the pager, so changing a filter starts a fresh paged query. Search text is
 * debounced: the typed value qLive reaches the query value q only after 400 ms without edits. The
 * grid starts with two full-width items, a heading with the total and the filter area, followed by
 * the paged cards.
 */
package ir.rallazo.app.ui.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ir.rallazo.app.data.Api
import ir.rallazo.app.data.Store
import ir.rallazo.app.ui.BottomBarSpace
import ir.rallazo.app.ui.Navi
import ir.rallazo.app.ui.components.Pill
import ir.rallazo.app.ui.components.PosterCard
import ir.rallazo.app.ui.components.SearchField
import ir.rallazo.app.ui.components.enter
import ir.rallazo.app.ui.components.fa
import ir.rallazo.app.ui.components.rememberPaged
import ir.rallazo.app.ui.theme.LocalExtra
import kotlinx.coroutines.delay

/** تب آگهی‌ها: فهرست صفحه‌بندی‌شده با فیلتر نوع (Store.config.adTypes)، گونه و جستجو؛ هر کارت ad/{code} را باز می‌کند. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdsScreen(nav: Navi) {
    var type by rememberSaveable { mutableStateOf("") }      // "" = همهٔ انواع
    var sp by rememberSaveable { mutableStateOf("") }        // "" = همهٔ گونه‌ها
    // qLive follows the text field directly. q is the trimmed, debounced value that the query
    // uses.
    var qLive by rememberSaveable { mutableStateOf("") }
    var q by rememberSaveable { mutableStateOf("") }
    // Each change to qLive restarts the effect and cancels any pending delay. Typing several
    // letters quickly therefore updates q only once, 400 ms after the last key. Text made only of
    // spaces trims to "", which means no search.
    LaunchedEffect(qLive) { delay(400); q = qLive.trim() }
    // Empty filters are sent as null, meaning no filter.
    val list = rememberPaged(type, sp, q) { p -> Api.ads(p, type.ifEmpty { null }, q.ifEmpty { null }, sp.ifEmpty { null }) }
    // A null config gives empty lists, and an empty list hides its filter row.
    val types = Store.config?.adTypes.orEmpty()
    val species = Store.config?.species.orEmpty()

    // Pull-to-refresh shows the list's refreshing flag and calls list.refresh().
    PullToRefreshBox(isRefreshing = list.refreshing, onRefresh = { list.refresh() }, modifier = Modifier.fillMaxSize()) {
        // Adaptive(150.dp) fits as many columns of at least 150 dp as the width allows. On a 360
        // dp screen, 332 dp remain after the 14 dp side paddings, and (332 + 12) / (150 + 12)
        // gives 2 columns.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(150.dp), modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 14.dp, top = 0.dp, end = 14.dp, bottom = BottomBarSpace),
            verticalArrangement = Arrangement.spacedBy(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // maxLineSpan makes the heading span every column, whatever the column count.
            item(key = "hero", span = { GridItemSpan(maxLineSpan) }) {
                Column(Modifier.fillMaxWidth().statusBarsPadding().padding(top = 10.dp)) {
                    Text("🛍️ آگهی‌ها", style = MaterialTheme.typography.headlineMedium, color = MaterialTheme.colorScheme.onBackground)
                    // When the total is 0, the heading shows a tagline instead of a count.
                    Text(if (list.total > 0) "${fa(list.total)} آگهی" else "خرید، فروش و واگذاری حیوانات خانگی",
                        style = MaterialTheme.typography.bodySmall, color = LocalExtra.current.muted)
                }
            }
            item(key = "filters", span = { GridItemSpan(maxLineSpan) }) {
                Column(Modifier.fillMaxWidth()) {
                    SearchField(qLive, { qLive = it }, "جستجوی آگهی…")
                    // Tapping the selected pill again clears that filter.
                    if (types.isNotEmpty()) Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(top = 10.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The "all" pill is selected whenever no type is set, and it clears the
                        // type.
                        Pill(label = "همه", selected = type.isEmpty(), emoji = "🛍️") { type = "" }
                        types.forEach { t -> Pill(label = t.name, selected = type == t.key, emoji = t.emoji) { type = if (type == t.key) "" else t.key } }
                    }
                    if (species.isNotEmpty()) Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Pill(label = "همهٔ گونه‌ها", selected = sp.isEmpty(), emoji = "🐾") { sp = "" }
                        species.forEach { s -> Pill(label = s.name, selected = sp == s.key, emoji = s.emoji) { sp = if (sp == s.key) "" else s.key } }
                    }
                    Spacer(Modifier.height(4.dp))
                }
            }
            // i % 8 keeps the entrance index between 0 and 7, so cards deep in the list animate
            // like early ones. The subtitle drops blank parts, and fa("") stays "", so a missing
            // price is dropped too.
            gridBody(list, "آگهی‌ای با این مشخصات پیدا نشد", "🛍️") { i, a ->
                PosterCard(
                    title = a.title, subtitle = listOf(a.typeName, fa(a.price), a.city).filter { it.isNotBlank() }.joinToString(" · "),
                    imageUrl = a.thumb.ifBlank { a.img }, emoji = "🛍️", modifier = Modifier.enter(i % 8, "ad-${a.id}"),
                    onClick = { nav.ad(a.code) },
                )
            }
        }
    }
}
