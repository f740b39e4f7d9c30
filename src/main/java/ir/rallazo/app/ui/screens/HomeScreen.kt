package ir.rallazo.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.rallazo.app.data.Api
import ir.rallazo.app.data.HomeData
import ir.rallazo.app.data.Slide
import ir.rallazo.app.data.Store
import ir.rallazo.app.ui.BottomBarSpace
import ir.rallazo.app.ui.Navi
import ir.rallazo.app.ui.Routes
import ir.rallazo.app.ui.components.AdCardItem
import ir.rallazo.app.ui.components.Banner
import ir.rallazo.app.ui.components.BannerImage
import ir.rallazo.app.ui.components.CountUp
import ir.rallazo.app.ui.components.ErrorView
import ir.rallazo.app.ui.components.Load
import ir.rallazo.app.ui.components.NetImage
import ir.rallazo.app.ui.components.PawLoader
import ir.rallazo.app.ui.components.SectionHeader
import ir.rallazo.app.ui.components.SmallPosterItem
import ir.rallazo.app.ui.components.SoftCard
import ir.rallazo.app.ui.components.bounceClick
import ir.rallazo.app.ui.components.enter
import ir.rallazo.app.ui.components.rememberLoad
import ir.rallazo.app.ui.theme.Brand
import ir.rallazo.app.ui.theme.LocalExtra

/** تب خانه: اسلایدها، حیوان امروز، ردیف‌های حیوانات/نژادها/مقاله‌ها/آگهی‌ها و آمار؛ ورودی جستجوی سراسری. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(nav: Navi) {
    val ld = rememberLoad(Unit) { Api.home() }
    PullToRefreshBox(isRefreshing = ld.refreshing, onRefresh = { ld.reload() }, modifier = Modifier.fillMaxSize()) {
        LazyColumn(
            Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
            contentPadding = PaddingValues(bottom = BottomBarSpace),
        ) {
            item(key = "hdr") { HomeHeader(nav) }
            when (val s = ld.state) {
                is Load.Loading -> item(key = "loading") { PawLoader() }
                is Load.Fail -> item(key = "error") { ErrorView(s.msg) { ld.reload() } }
                is Load.Ok -> homeBody(s.data, nav)
            }
        }
    }
}

@Composable
private fun HomeHeader(nav: Navi) {
    val ex = LocalExtra.current
    val cfg = Store.config
    Column(Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 16.dp, vertical = 10.dp)) {
        Text(cfg?.name ?: "پت‌تاپ", style = MaterialTheme.typography.headlineMedium, color = MaterialTheme.colorScheme.onBackground)
        Text(cfg?.tagline?.ifBlank { null } ?: "دانشنامه و جامعهٔ دوستداران حیوانات", style = MaterialTheme.typography.bodySmall, color = ex.muted)
        Spacer(Modifier.height(12.dp))
        // The only way into the global search screen.
        Row(
            Modifier.fillMaxWidth().clip(CircleShape).background(ex.card).bounceClick { nav.go(Routes.SEARCH) }
                .padding(horizontal = 16.dp, vertical = 13.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.Rounded.Search, null, tint = ex.muted)
            Spacer(Modifier.width(10.dp))
            Text("جستجوی حیوان، نژاد، مقاله و آگهی…", color = ex.muted, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

private fun LazyListScope.homeBody(h: HomeData, nav: Navi) {
    if (h.slides.isNotEmpty()) item(key = "slides") { Slides(h.slides, nav) }
    h.aod?.let { a ->
        item(key = "aod") {
            // ── حیوان امروز ──
            SoftCard(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp).enter(0, "aod-${a.id}").bounceClick { nav.animal(a.slug) }) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    NetImage(a.thumb.ifBlank { a.img }, a.emoji, Modifier.size(84.dp).clip(RoundedCornerShape(18.dp)), emojiSize = 40.sp, title = a.name)
                    Spacer(Modifier.width(12.dp))
                    Column(Modifier.weight(1f)) {
                        Text("🌟 حیوان امروز", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelLarge)
                        Text(a.name, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                        if (h.aodFact.isNotBlank()) Text("💡 ${h.aodFact}", style = MaterialTheme.typography.bodySmall, maxLines = 3, overflow = TextOverflow.Ellipsis)
                    }
                }
            }
        }
    }
    posterRow("iran", "حیوانات ایران", "گونه‌های بومی ایران", "🇮🇷", h.iran, { nav.go(Routes.animals(mode = "iran")) }) { a ->
        HomePoster(a.name, a.grpName, a.emoji, a.thumb.ifBlank { a.img }) { nav.animal(a.slug) }
    }
    posterRow("endangered", "در خطر انقراض", "گونه‌هایی که به کمک ما نیاز دارند", "🆘", h.endangered, { nav.go(Routes.animals(mode = "endangered")) }) { a ->
        HomePoster(a.name, a.grpName, a.emoji, a.thumb.ifBlank { a.img }) { nav.animal(a.slug) }
    }
    posterRow("world", "حیات وحش جهان", "", "🌍", h.world, { nav.tab(Routes.ATLAS) }) { a ->
        HomePoster(a.name, a.grpName, a.emoji, a.thumb.ifBlank { a.img }) { nav.animal(a.slug) }
    }
    posterRow("breeds", "نژادها", "سگ، گربه، پرنده و…", "🐾", h.breeds, { nav.tab(Routes.BREEDS) }) { b ->
        HomePoster(b.name, b.speciesName, b.emoji, b.thumb.ifBlank { b.img }) { nav.breed(b.slug) }
    }
    posterRow("articles", "مجله", "نگهداری، سلامت و آموزش", "📰", h.articles, { nav.go(Routes.magazine()) }) { a ->
        HomePoster(a.title, a.topicName, "📰", a.thumb.ifBlank { a.img }) { nav.article(a.slug) }
    }
    if (h.ads.isNotEmpty()) {
        item(key = "ads-h") { SectionHeader("آگهی‌های تازه", "", "🛍️", onAll = { nav.tab(Routes.ADS) }) }
        item(key = "ads") {
            LazyRow(contentPadding = PaddingValues(horizontal = 11.dp, vertical = 6.dp)) {
                itemsIndexed(h.ads, key = { _, a -> a.id }) { i, a -> AdCardItem(a, i, nav) }
            }
        }
    }
    item(key = "stats") { StatsRow(h) }
}

/** A row's item: title, subtitle, fallback emoji, image; the index comes from the row. */
private class HomePoster(val title: String, val sub: String, val emoji: String, val img: String, val onClick: () -> Unit)

/** سرتیتر و ردیف افقی پوسترها؛ ردیف خالی نشان داده نمی‌شود. */
private fun <T> LazyListScope.posterRow(key: String, title: String, sub: String, emoji: String, rows: List<T>, onAll: () -> Unit, poster: (T) -> HomePoster) {
    if (rows.isEmpty()) return
    item(key = "$key-h") { SectionHeader(title, sub, emoji, onAll = onAll) }
    item(key = key) {
        LazyRow(contentPadding = PaddingValues(horizontal = 11.dp, vertical = 6.dp)) {
            itemsIndexed(rows) { i, x -> poster(x).let { SmallPosterItem(it.title, it.sub, it.emoji, it.img, i, it.onClick) } }
        }
    }
}

/** اسلایدها: تصویر محلی (Banner) برای اسلاید محلی، وگرنه تصویر شبکه؛ لمس، صفحهٔ مربوط را باز می‌کند. */
@Composable
private fun Slides(slides: List<Slide>, nav: Navi) {
    val pager = rememberPagerState { slides.size }
    HorizontalPager(pager, Modifier.fillMaxWidth().padding(top = 4.dp), contentPadding = PaddingValues(horizontal = 16.dp), pageSpacing = 10.dp) { p ->
        val s = slides[p]
        Box(
            Modifier.fillMaxWidth().aspectRatio(1.79f).clip(RoundedCornerShape(26.dp)).bounceClick {
                when (s.kind) {
                    "animal" -> nav.animal(s.slug)
                    "breed" -> nav.breed(s.slug)
                    "article" -> nav.article(s.slug)
                    "ad" -> nav.ad(s.slug)
                }
            },
        ) {
            val banner = Banner.of(s.local)
            if (banner != null) BannerImage(banner, Modifier.fillMaxSize(), corner = 0)
            else NetImage(s.img, s.emoji, Modifier.fillMaxSize(), emojiSize = 64.sp, title = s.title)
            if (s.title.isNotBlank() || s.sub.isNotBlank()) {
                Box(Modifier.fillMaxSize().background(Brush.verticalGradient(0.4f to Color.Transparent, 1f to Color(0xCC000000))))
                Column(Modifier.align(Alignment.BottomStart).padding(16.dp)) {
                    Text(s.title, color = Color.White, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    if (s.sub.isNotBlank()) Text(s.sub, color = Color.White.copy(alpha = 0.88f), style = MaterialTheme.typography.bodySmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
                }
            }
        }
    }
}

/** آمار سایت با شمارش بالارونده. */
@Composable
private fun StatsRow(h: HomeData) {
    val stats = listOf("🦁" to "گونه" to h.stats.animals, "🐾" to "نژاد" to h.stats.breeds, "📰" to "مقاله" to h.stats.articles, "🛍️" to "آگهی" to h.stats.ads)
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        stats.forEach { (label, n) ->
            Column(
                Modifier.weight(1f).clip(RoundedCornerShape(20.dp)).background(Brand.sunset).padding(vertical = 12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(label.first, fontSize = 20.sp)
                CountUp(target = n, style = MaterialTheme.typography.titleLarge, color = Color.White)
                Text(label.second, color = Color.White.copy(alpha = 0.9f), style = MaterialTheme.typography.labelMedium)
            }
        }
    }
}
