/*
 * Shows magazine articles as a pull-to-refresh list, with a header, a row of topic pills and then
 * the paged results. The selected topic is one saveable state, seeded from the route, which the
 * pills change and the page loader reads on each request. Tapping an article row opens that
 * article by its slug.
 */
package ir.rallazo.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ir.rallazo.app.data.Api
import ir.rallazo.app.data.ArticleCard
import ir.rallazo.app.data.Store
import ir.rallazo.app.ui.Navi
import ir.rallazo.app.ui.components.Pill
import ir.rallazo.app.ui.components.fa
import ir.rallazo.app.ui.components.rememberPaged

/** مجله: مقاله‌های صفحه‌بندی‌شده با قرص‌های موضوع (از Store.config.topics)؛ هر مقاله article/{slug} را باز می‌کند. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MagazineScreen(nav: Navi, topic: String) {
    // The route's topic only seeds the filter; an empty topic means all articles.
    val sel = rememberSaveable { mutableStateOf(topic) }
    // The loader reads sel.value when each page is fetched and sends null instead of the empty
    // value, so an empty selection asks the server for all topics.
    val list = rememberPaged(sel.value) { p -> Api.articles(p, sel.value.ifEmpty { null }) }
    // With no config loaded, the list is empty and only the first pill in the row shows.
    val topics = Store.config?.topics.orEmpty()

    PullToRefreshBox(isRefreshing = list.refreshing, onRefresh = { list.refresh() }, modifier = Modifier.fillMaxSize()) {
        LazyColumn(
            Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
            contentPadding = PaddingValues(bottom = 32.dp),
        ) {
            // Fixed keys for the header and pill rows keep them apart from the paged item keys
            // added below.
            item(key = "hdr") { MagazineItemContent(nav).invoke(this) }
            item(key = "topics") {
                LazyRow(contentPadding = PaddingValues(horizontal = 14.dp, vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    item(key = "") { MagazineTopicPill(sel).invoke(this) }
                    // Keying pills by topic key keeps each pill's identity if the config's topic
                    // list changes order.
                    items(topics, key = { it.key }) { t ->
                        Pill(label = t.name, selected = sel.value == t.key, emoji = t.emoji, onClick = MagazineTopicSelect(t, sel))
                    }
                }
            }
            // The emoji and text are what the list shows when the selected topic has no articles.
            pagedItems(list, "📰", "مقاله‌ای در این موضوع نیست") { i, a -> ArticleRow(a, i) { nav.article(a.slug) } }
        }
    }
}

/** ردیف مقاله: تصویر کوچک، عنوان، موضوع، زمان مطالعه و تاریخ. */
@Composable
internal fun ArticleRow(a: ArticleCard, index: Int, onClick: () -> Unit) {
    // Blank parts are dropped so no empty separators appear; for example, an article with readMin
    // 0 shows only its topic and date joined by " · ".
    val meta = listOf(a.topicName, if (a.readMin > 0) "⏱ ${fa(a.readMin)} دقیقه" else "", fa(a.date)).filter { it.isNotBlank() }
    // The thumbnail is used when present, and the full image otherwise.
    ResultRow(a.thumb.ifBlank { a.img }, "📰", a.title, meta.joinToString(" · "), index, "art-${a.id}", onClick)
}
