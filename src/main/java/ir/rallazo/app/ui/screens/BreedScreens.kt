/*
 * Renders the breed catalogue and a single breed's page. On the list screen, the species chip, the
 * debounced search text and paged calls to Api.breeds feed an adaptive grid under a full-width
 * hero and a filter row. On the detail screen, Api.breed is loaded by slug, and a Peek.breeds
 * preview fills the header while it loads. BreedBody then renders facts, temper tags, animated
 * PawMeter rows, InfoBox sections, related ads and similar breeds. Compose state drives everything
 * here; the code keeps no state of its own outside the composables.
 */
package ir.rallazo.app.ui.screens

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.rallazo.app.data.Api
import ir.rallazo.app.data.Block
import ir.rallazo.app.data.BreedCard
import ir.rallazo.app.data.BreedDetail
import ir.rallazo.app.data.KeyItem
import ir.rallazo.app.data.Meter
import ir.rallazo.app.data.Peek
import ir.rallazo.app.data.Store
import ir.rallazo.app.ui.BottomBarSpace
import ir.rallazo.app.ui.Navi
import ir.rallazo.app.ui.components.AdCardItem
import ir.rallazo.app.ui.components.Blocks
import ir.rallazo.app.ui.components.CommentsSection
import ir.rallazo.app.ui.components.DetailScaffold
import ir.rallazo.app.ui.components.ErrorView
import ir.rallazo.app.ui.components.FavButton
import ir.rallazo.app.ui.components.Load
import ir.rallazo.app.ui.components.PillButton
import ir.rallazo.app.ui.components.PosterCard
import ir.rallazo.app.ui.components.RoundIcon
import ir.rallazo.app.ui.components.SearchField
import ir.rallazo.app.ui.components.SectionHeader
import ir.rallazo.app.ui.components.SmallPosterItem
import ir.rallazo.app.ui.components.SoftCard
import ir.rallazo.app.ui.components.Tag
import ir.rallazo.app.ui.components.enter
import ir.rallazo.app.ui.components.openUrl
import ir.rallazo.app.ui.components.rememberLoad
import ir.rallazo.app.ui.components.rememberPaged
import ir.rallazo.app.ui.components.shareText
import ir.rallazo.app.ui.components.shimmer
import ir.rallazo.app.ui.theme.Brand
import ir.rallazo.app.ui.theme.LocalExtra
import kotlinx.coroutines.delay

// ─────────── فهرست نژادها ───────────

private val DEFAULT_SPECIES = listOf(
    KeyItem("dog", "سگ", "🐕"), KeyItem("cat", "گربه", "🐈"), KeyItem("bird", "پرنده", "🦜"),
    KeyItem("fish", "ماهی", "🐠"), KeyItem("reptile", "خزنده", "🦎"),
    KeyItem("small", "جوندگان", "🐹"), KeyItem("farm", "دام و طیور", "🐴")
)

/**
 * When standalone is true, a home pill appears in the hero and the grid ends with a fixed 32dp
 * bottom padding instead of BottomBarSpace.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BreedsScreen(nav: Navi, initSpecies: String = "", standalone: Boolean = false) {
    // An empty sp means all species; it is sent to Api.breeds as null rather than as an empty
    // filter.
    var sp by rememberSaveable { mutableStateOf(initSpecies) }
    var qLive by rememberSaveable { mutableStateOf("") }     // متن تایپ‌شده (زنده)
    var q by rememberSaveable { mutableStateOf("") }         // همان بعد از debounce ۴۰۰ms؛ کلید درخواست
    // Each change to qLive cancels the running effect and starts a new one, so only a pause of
    // 400ms after the last keystroke reaches q. The text is trimmed first, so "  pug " becomes
    // "pug".
    LaunchedEffect(qLive) { delay(400); q = qLive.trim() }
    // sp and q are passed as keys and read inside the lambda for page p; empty values become null
    // so no filter is sent.
    val list = rememberPaged(sp, q) { p ->
        Api.breeds(p, sp.ifEmpty { null }, q.ifEmpty { null })
    }
    // Both a missing config and an empty species list fall back to DEFAULT_SPECIES.
    val species = Store.config?.species?.ifEmpty { DEFAULT_SPECIES } ?: DEFAULT_SPECIES

    // The refresh indicator follows list.refreshing, and a pull triggers list.refresh().
    PullToRefreshBox(isRefreshing = list.refreshing, onRefresh = { list.refresh() }, modifier = Modifier.fillMaxSize()) {
        // هیرو و فیلترها تمام‌عرض؛ کارت‌ها در ستون‌های تطبیقی
        LazyVerticalGrid(
            columns = GridCells.Adaptive(150.dp), modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 14.dp, top = 0.dp, end = 14.dp, bottom = if (standalone) 32.dp else BottomBarSpace),
            verticalArrangement = Arrangement.spacedBy(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // maxLineSpan makes the hero fill a whole row whatever the column count.
            item(key = "hero", span = { GridItemSpan(maxLineSpan) }) {
                val hInfinite = rememberInfiniteTransition(label = "h")
                // The paw emoji swings from -14° to 14° over 1800ms with linear easing, then
                // reverses.
                val rot by hInfinite.animateFloat(-14f, 14f, infiniteRepeatable(tween(1800, easing = LinearEasing), RepeatMode.Reverse), label = "rot")
                // glow is the alpha of the decorative circle, pulsing between 0.15 and 0.35.
                val glow by hInfinite.animateFloat(0.15f, 0.35f, infiniteRepeatable(tween(1400), RepeatMode.Reverse), label = "glow")
                Box(Modifier.fillMaxWidth().animateContentSize(spring(stiffness = Spring.StiffnessLow)).clip(RoundedCornerShape(28.dp)).background(Brush.linearGradient(listOf(Color(0xFFFF6F61), Color(0xFF7C83FD)))).padding(18.dp)) {
                    // The -30dp offset pushes the circle past the 18dp padding, so the hero's
                    // rounded clip cuts part of it off.
                    Box(Modifier.size(130.dp).offset((-30).dp, (-30).dp).align(Alignment.TopStart).clip(CircleShape).background(MaterialTheme.colorScheme.surface.copy(glow)))
                    Column {
                        if (standalone) { PillButton("→", text = "خانه", onClick = { nav.home() }); Spacer(Modifier.height(10.dp)) }
                        Text("نژادها و گونه‌ها", style = MaterialTheme.typography.headlineLarge, color = Color.White)
                        Spacer(Modifier.height(6.dp))
                        Text("اطلاعات نژادهای محبوب به همراه ویژگی‌ها و مراقبت.", color = Color.White.copy(0.9f))
                    }
                    // rot is read inside the graphicsLayer block, so each animation frame updates
                    // only the layer instead of recomposing the text.
                    Text("🐾", fontSize = 34.sp, modifier = Modifier.align(Alignment.TopEnd).graphicsLayer { rotationZ = rot })
                }
            }
            item(key = "filters", span = { GridItemSpan(maxLineSpan) }) {
                Column(Modifier.fillMaxWidth()) {
                    // The field writes only qLive; the request key q changes after the debounce.
                    SearchField(qLive, { qLive = it }, "جستجوی نژاد…")
                    Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(top = 10.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The "all" chip is selected exactly when sp is empty.
                        FilterChip(selected = sp.isEmpty(), onClick = { sp = "" }, label = { Text("همه") })
                        species.forEach { s -> FilterChip(selected = sp == s.key, onClick = { sp = s.key }, label = { Text("${s.emoji} ${s.name}") }) }
                    }
                    // The label shows the debounced q, not qLive, so it matches what was actually
                    // requested.
                    if (q.isNotEmpty()) Text("نتایج برای «$q»", color = LocalExtra.current.muted, style = MaterialTheme.typography.labelMedium, modifier = Modifier.padding(top = 8.dp))
                }
            }

            // The empty-list message and the card builder go to gridBody; the builder receives
            // each card's index and data.
            gridBody(list, "نژادی پیدا نشد") { i, b ->
                Box(Modifier.fillMaxWidth().enter(i, "breed-${b.id}")) {
                    PosterCard(
                        title = b.name, subtitle = "${b.emoji} ${b.speciesName}", imageUrl = b.img,
                        emoji = if (b.img.isBlank()) b.emoji else null, onClick = { nav.breed(b.slug) }
                    )
                }
            }
        }
    }
}

// ─────────── جزئیات نژاد ───────────

@Composable
fun BreedDetailScreen(nav: Navi, slug: String) {
    val ctx = LocalContext.current
    // The load is keyed by slug, so opening another breed starts a new request.
    val ld = rememberLoad(slug) { Api.breed(slug) }
    // d is non-null only in the Ok state; while loading or after a failure it stays null.
    val d = (ld.state as? Load.Ok)?.data
    // The loaded card wins; otherwise a preview from Peek.breeds lets the header show a name and
    // image before the request finishes.
    val card = d?.card ?: Peek.breeds[slug]
    // The full image is preferred and thumb is used when it is blank. With no card at all, img is
    // an empty string.
    val img = card?.let { it.img.ifBlank { it.thumb } }.orEmpty()

    DetailScaffold(
        sharedKey = "b-$slug", img = img, emoji = card?.emoji ?: "🐾", title = card?.name.orEmpty(), onBack = { nav.back() },
        actions = {
            if (d != null) { RoundIcon(Icons.Rounded.Share, "اشتراک") { shareText(ctx, d.card.name, d.url) }; Spacer(Modifier.width(8.dp)) }
            if (card != null) FavButton(Store.isFavBreed(slug)) { Store.toggleBreed(card.id, card.slug) }
        }
    ) {
        // A failure replaces the body with a retry view. Loading and success both go to BreedBody,
        // which shows a shimmer while d is null.
        if (ld.state is Load.Fail) ErrorView(ld.state.msg) { ld.reload() }
        else BreedBody(card, d, nav)
        // Comments are keyed by the "breed" type and the loaded card's id, so they appear only
        // after a successful load.
        if (d != null) { Spacer(Modifier.height(24.dp)); CommentsSection("breed", d.card.id, nav) }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun BreedBody(card: BreedCard?, d: BreedDetail?, nav: Navi) {
    val ctx = LocalContext.current
    Column(Modifier.padding(horizontal = 18.dp)) {
        Text(card?.name.orEmpty(), style = MaterialTheme.typography.headlineLarge)
        if (card != null) {
            // The English name is forced left-to-right so it reads correctly inside a
            // right-to-left layout.
            Text(card.en, color = LocalExtra.current.muted, style = MaterialTheme.typography.bodyMedium.copy(textDirection = TextDirection.Ltr), modifier = Modifier.fillMaxWidth())
            Spacer(Modifier.height(10.dp))
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Tag("${card.emoji} ${card.speciesName}")
                if (card.origin.isNotBlank()) Tag("🌍 ${card.origin}", Brand.Green)
            }
        }
        if (d == null) {
            Spacer(Modifier.height(16.dp))
            // Three shimmering 90dp boxes stand in for the detail sections until d arrives.
            repeat(3) { Box(Modifier.fillMaxWidth().height(90.dp).padding(vertical = 6.dp).clip(RoundedCornerShape(20.dp)).shimmer()) }
        }
        else {
            Spacer(Modifier.height(14.dp))
            Text(d.summaryFull, style = MaterialTheme.typography.bodyLarge)

            // Each entry is emoji to (label to value), and facts with blank values are dropped. If
            // weight and price are blank, three facts remain and lay out as a row of two and a row
            // of one.
            val facts = listOf(
                "📐" to ("اندازه" to d.size), "⚖️" to ("وزن" to d.weight),
                "📏" to ((d.heightLabel.ifBlank { "قد" }) to d.height), "⏳" to ("طول عمر" to d.life), "💰" to ("قیمت تقریبی" to d.price)
            ).filter { it.second.second.isNotBlank() }
            Spacer(Modifier.height(16.dp))
            // With at most two items per row and weight(1f) on each, a pair splits the width
            // evenly and a lone last item fills its row.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalArrangement = Arrangement.spacedBy(10.dp), maxItemsInEachRow = 2) {
                facts.forEachIndexed { i, (e, kv) ->
                    Column(Modifier.weight(1f).enter(i, "bf-${card?.slug}-$i").clip(RoundedCornerShape(22.dp)).background(LocalExtra.current.card).padding(14.dp)) {
                        Text(e, fontSize = 22.sp); Text(kv.first, color = LocalExtra.current.muted, style = MaterialTheme.typography.labelMedium); Text(kv.second, style = MaterialTheme.typography.titleSmall)
                    }
                }
            }

            if (d.temper.isNotBlank()) {
                Spacer(Modifier.height(14.dp))
                Text("🎭 خلق‌وخو", style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.height(8.dp))
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Temper is split on both the Persian and the Latin comma, then trimmed and
                    // empty pieces removed. "calm، smart, loyal," gives three tags.
                    d.temper.split('،', ',').map { it.trim() }.filter { it.isNotEmpty() }.forEach { Tag(it, MaterialTheme.colorScheme.secondary) }
                }
            }
            if (d.meters.isNotEmpty()) {
                Spacer(Modifier.height(18.dp))
                SoftCard(Modifier.fillMaxWidth()) {
                    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        Text("📊 ویژگی‌ها", style = MaterialTheme.typography.titleMedium)
                        // The row index is passed so that each meter starts its animation later
                        // than the one above.
                        d.meters.forEachIndexed { i, m -> PawMeter(m, i) }
                    }
                }
            }

            // The light background and text colours only take effect outside dark mode; InfoBox
            // swaps them in dark theme.
            if (d.health.isNotEmpty()) { Spacer(Modifier.height(14.dp)); InfoBox("🩺 سلامت", d.health, Color(0xFFFEF2F2), Color(0xFF991B1B)) }
            if (d.care.isNotEmpty()) { Spacer(Modifier.height(12.dp)); InfoBox("🧴 نگهداری", d.care, Color(0xFFEFF6FF), Color(0xFF1E40AF)) }
            if (d.body.isNotEmpty()) { Spacer(Modifier.height(8.dp)); Blocks(d.body) }

            Spacer(Modifier.height(18.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Button(onClick = { shareText(ctx, d.card.name, d.url) }, modifier = Modifier.weight(1f), shape = CircleShape) { Text("اشتراک") }
                // Sharing and opening both use the same d.url.
                OutlinedButton(onClick = { openUrl(ctx, d.url) }, modifier = Modifier.weight(1f), shape = CircleShape) { Text("باز کردن") }
            }
            if (d.credit.isNotBlank()) Text("منبع تصویر: ${d.credit}", color = LocalExtra.current.muted, style = MaterialTheme.typography.labelSmall, modifier = Modifier.padding(top = 10.dp))
        }
    }

    // آگهی‌های مرتبط با این نژاد
    if (d != null && d.ads.isNotEmpty()) {
        Spacer(Modifier.height(18.dp))
        SectionHeader("آگهی‌های این نژاد", "", "🛍️")
        LazyRow(contentPadding = PaddingValues(horizontal = 18.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Ads are keyed by id so that items keep their identity as the list changes.
            itemsIndexed(d.ads, key = { _, a -> a.id }) { i, a -> AdCardItem(a, i, nav) }
        }
    }
    // نژادهای مشابه
    if (d != null && d.similar.isNotEmpty()) {
        Spacer(Modifier.height(12.dp))
        SectionHeader("نژادهای مشابه", "", "🐾")
        LazyRow(contentPadding = PaddingValues(horizontal = 18.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Tapping a similar breed opens its detail screen by slug.
            itemsIndexed(d.similar, key = { _, b -> b.id }) { i, b -> SmallPosterItem(b.name, "", b.emoji, b.img, i, { nav.breed(b.slug) }) }
        }
    }
}

/** یک ردیف ویژگی با پنج پنجه که پشت‌سر هم با فنر ظاهر می‌شوند؛ به تعداد مقدار، پنجه‌ها روشن‌اند. */
@Composable
private fun PawMeter(m: Meter, index: Int) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(m.name, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
            // on is k < m.value. A value of 3 lights paws 0–2 and dims paws 3 and 4 to 0.18 alpha;
            // values of 5 or more light all five, and 0 or less lights none.
            repeat(5) { k ->
                val on = k < m.value
                // remember inside repeat gets a separate slot per iteration, because the count is
                // fixed at 5.
                val a = remember { Animatable(0f) }
                // The Unit key runs the effect once when the paw enters composition; a later
                // change of m.value does not replay the animation.
                LaunchedEffect(Unit) {
                    // For row 2, paw 3, the delay is 200 + 240 + 270 = 710ms.
                    delay(200L + index * 120L + k * 90L)   // تأخیر ردیف‌به‌ردیف و پنجه‌به‌پنجه
                    // A damping ratio of 0.4 lets the scale overshoot 1 before settling, which
                    // gives the bounce.
                    a.animateTo(1f, spring(dampingRatio = 0.4f, stiffness = 400f))
                }
                Text("🐾", fontSize = 18.sp, modifier = Modifier.graphicsLayer {
                    // Scale starts at 0, so each paw stays invisible until its delay has passed.
                    scaleX = a.value; scaleY = a.value
                    alpha = if (on) 1f else 0.18f
                    // At a = 0.5 the tilt is 30°; during the overshoot it tips slightly the other
                    // way.
                    rotationZ = (1f - a.value) * 60f        // پرش از کج به صاف
                })
            }
        }
    }
}

@Composable
private fun InfoBox(title: String, blocks: List<Block>, bg: Color, fg: Color) {
    val ex = LocalExtra.current
    // In dark theme the passed bg and fg are ignored: the theme card colour is used for the
    // background and the primary colour for the title.
    val bgColor = if (ex.isDark) ex.card else bg
    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(22.dp)).background(bgColor).padding(16.dp)) {
        Text(title, color = if (ex.isDark) MaterialTheme.colorScheme.primary else fg, style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(6.dp))
        Blocks(blocks)
    }
}
