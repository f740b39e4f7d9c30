/*
 * Shows one article by its slug. The article loads through rememberLoad with Api.article, and the
 * card cached in Peek fills the header and title until it arrives. The scaffold adds a share
 * action once the detail has loaded, and a favourite toggle as soon as any card exists. That
 * toggle reads Store.isFavArticle(slug) and writes through Store.toggleArticle. ArticleBody draws
 * the title, tags and author. It then shows shimmer placeholders or, once loaded, the block body
 * and a row of related articles.
 */
package ir.rallazo.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import ir.rallazo.app.data.Api
import ir.rallazo.app.data.ArticleCard
import ir.rallazo.app.data.ArticleDetail
import ir.rallazo.app.data.Peek
import ir.rallazo.app.data.Store
import ir.rallazo.app.ui.Navi
import ir.rallazo.app.ui.components.Avatar
import ir.rallazo.app.ui.components.Blocks
import ir.rallazo.app.ui.components.DetailScaffold
import ir.rallazo.app.ui.components.ErrorView
import ir.rallazo.app.ui.components.FavButton
import ir.rallazo.app.ui.components.Load
import ir.rallazo.app.ui.components.RoundIcon
import ir.rallazo.app.ui.components.SectionHeader
import ir.rallazo.app.ui.components.SmallPosterItem
import ir.rallazo.app.ui.components.Tag
import ir.rallazo.app.ui.components.fa
import ir.rallazo.app.ui.components.rememberLoad
import ir.rallazo.app.ui.components.shareText
import ir.rallazo.app.ui.components.shimmer
import ir.rallazo.app.ui.theme.LocalExtra

@Composable
fun ArticleDetailScreen(nav: Navi, slug: String) {
    // Keyed on slug. Only Load.Ok yields data, so d is null while loading and after a failure.
    val ld = rememberLoad(slug) { Api.article(slug) }
    val d = (ld.state as? Load.Ok)?.data
    // The card last seen in a list fills the header and title until the article arrives.
    val card = d?.card ?: Peek.articles[slug]
    val ctx = LocalContext.current
    // The favourite button can appear while loading, because a cached card already supplies the id
    // and slug that toggleArticle needs.
    DetailScaffold(
        img = card?.let { it.img.ifBlank { it.thumb } }.orEmpty(), emoji = "📰", title = card?.title.orEmpty(),
        onBack = { nav.back() }, showProgress = true,
        actions = {
            // Sharing waits for the loaded article, because the link comes from d.url.
            if (d != null) { RoundIcon(Icons.Rounded.Share, "اشتراک") { shareText(ctx, d.card.title, d.url) }; Spacer(Modifier.width(8.dp)) }
            if (card != null) FavButton(Store.isFavArticle(slug)) { Store.toggleArticle(card.id, card.slug) }
        },
    ) {
        // Only a failure gets the error view. The loading and loaded states both go to
        // ArticleBody.
        when (val s = ld.state) {
            is Load.Fail -> ErrorView(s.msg) { ld.reload() }
            else -> ArticleBody(card, d, nav)
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ArticleBody(card: ArticleCard?, d: ArticleDetail?, nav: Navi) {
    Column(Modifier.padding(horizontal = 18.dp)) {
        Text(card?.title.orEmpty(), style = MaterialTheme.typography.headlineMedium)
        if (card != null) {
            Spacer(Modifier.height(10.dp))
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                if (card.topicName.isNotBlank()) Tag(card.topicName)
                // A reading time or view count of 0 hides its tag. Numbers are shown with Persian
                // digits.
                if (card.readMin > 0) Tag("⏱ ${fa(card.readMin)} دقیقه مطالعه", MaterialTheme.colorScheme.secondary)
                if (card.views > 0) Tag("👁 ${fa(card.views)} بازدید", LocalExtra.current.muted)
            }
        }
        // The author row needs the loaded detail and a non-blank author. A cached card alone never
        // shows it.
        if (d != null && d.author.isNotBlank()) {
            Spacer(Modifier.height(14.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Avatar("", d.author, 40.dp)
                Spacer(Modifier.width(10.dp))
                Column {
                    Text(d.author, style = MaterialTheme.typography.titleSmall)
                    // The date's Latin digits are turned into Persian digits, and a blank date
                    // leaves only the name.
                    if (d.card.date.isNotBlank()) Text(fa(d.card.date), color = LocalExtra.current.muted, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
    // Placeholder rows while loading; a failure never reaches here.
    if (d == null) {
        Column(Modifier.padding(18.dp)) {
            repeat(3) { Box(Modifier.fillMaxWidth().height(90.dp).padding(vertical = 6.dp).clip(RoundedCornerShape(20.dp)).shimmer()) }
        }
        // The early return skips the body and the related row until d arrives.
        return
    }
    Spacer(Modifier.height(16.dp))
    Blocks(d.body)
    // ── مقاله‌های مرتبط ──
    if (d.related.isNotEmpty()) {
        Spacer(Modifier.height(20.dp))
        SectionHeader("مقاله‌های مرتبط", "", "📰")
        LazyRow(contentPadding = PaddingValues(horizontal = 13.dp, vertical = 8.dp)) {
            // Related items are keyed by id. Each one opens its own article by slug.
            itemsIndexed(d.related, key = { _, a -> a.id }) { i, a ->
                SmallPosterItem(a.title, a.topicName, "📰", a.thumb.ifBlank { a.img }, i) { nav.article(a.slug) }
            }
        }
    }
}
