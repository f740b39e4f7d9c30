/*
 * Shows one animal's detail page for a slug. AnimalDetailScreen starts the API load, chooses the
 * card to show (the loaded detail's card, or else the Peek.animals entry) and wraps every state in
 * one DetailScaffold, so the header and back action stay the same while loading, on failure and
 * once loaded. AnimalBody draws the card text first, then shimmer placeholders until the detail
 * arrives, then the detail-only sections. StatCard and SpeedCard are the tiles the stats grid lays
 * out two per row. Whether the detail has loaded (d non-null) decides which sections and actions
 * appear.
 */
package ir.rallazo.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.rallazo.app.data.AnimalCard
import ir.rallazo.app.data.AnimalDetail
import ir.rallazo.app.data.Api
import ir.rallazo.app.data.Peek
import ir.rallazo.app.data.Store
import ir.rallazo.app.ui.Navi
import ir.rallazo.app.ui.Routes
import ir.rallazo.app.ui.components.Blocks
import ir.rallazo.app.ui.components.CountUp
import ir.rallazo.app.ui.components.DetailScaffold
import ir.rallazo.app.ui.components.ErrorView
import ir.rallazo.app.ui.components.FavButton
import ir.rallazo.app.ui.components.IUCN
import ir.rallazo.app.ui.components.IucnBadge
import ir.rallazo.app.ui.components.IucnScale
import ir.rallazo.app.ui.components.Load
import ir.rallazo.app.ui.components.PosterCard
import ir.rallazo.app.ui.components.RoundIcon
import ir.rallazo.app.ui.components.SectionHeader
import ir.rallazo.app.ui.components.SoftCard
import ir.rallazo.app.ui.components.Tag
import ir.rallazo.app.ui.components.CommentsSection
import ir.rallazo.app.ui.components.enter
import ir.rallazo.app.ui.components.fa
import ir.rallazo.app.ui.components.rememberLoad
import ir.rallazo.app.ui.components.shareText
import ir.rallazo.app.ui.components.shimmer
import ir.rallazo.app.ui.theme.Brand
import ir.rallazo.app.ui.theme.LocalExtra

@Composable
fun AnimalDetailScreen(nav: Navi, slug: String) {
    val load = rememberLoad(slug) { Api.animal(slug) }
    // d is non-null only in the Load.Ok state. While loading or after a failure it stays null, and
    // every detail-only section below checks it.
    val d = (load.state as? Load.Ok)?.data
    // When d exists, card is always d.card. The Peek entry is used only before or without a
    // successful load. If neither exists, card is null, the title is empty and the emoji falls
    // back to the paw.
    val card = d?.card ?: Peek.animals[slug]   // اگر API خطا داد باز هم با دادهٔ دفتر پر کن
    // This is read on every composition, so the FavButton below receives the current stored flag.
    val fav = Store.isFavAnimal(slug)
    val ctx = LocalContext.current
    // This prefers the full image and uses the thumbnail only when img is blank. With no card at
    // all, the scaffold gets an empty string.
    val img = card?.img?.ifBlank { card.thumb } ?: ""
    // همهٔ حالت‌ها (لودینگ/خطا/داده) داخل قاب یکسان می‌مانند — پس ناوبری ثابت است
    DetailScaffold(
        img = img,
        emoji = card?.emoji ?: "🐾", title = card?.name ?: "", sharedKey = "a-$slug",
        onBack = { nav.back() },
        actions = {
            if (d != null) {
                // The header share action waits for the load because it needs d.url. A card taken
                // from Peek supplies no URL here.
                RoundIcon(Icons.Rounded.Share, "اشتراک", onClick = { shareText(ctx, d.card.name, d.url) }); Spacer(Modifier.width(8.dp))
            }
            if (card != null) FavButton(fav) { Store.toggleAnimal(card.id, card.slug) }
        },
        headerOverlay = { if (card != null && card.iucn.isNotEmpty()) IucnBadge(card.iucn, true, modifier = Modifier.align(Alignment.BottomStart).padding(start = 18.dp, bottom = 46.dp)) },
    ) {
        // Only Fail swaps the body for ErrorView, whose retry calls load.reload(). Loading and Ok
        // both go to AnimalBody, which shows placeholders while d is null. The header can still
        // show Peek data on failure.
        when (val s = load.state) {
            is Load.Fail -> ErrorView(s.msg) { load.reload() }
            else -> AnimalBody(card, d, nav)
        }
        // Comments are tied to the loaded card's id under the "animal" kind, so they never show
        // from Peek data alone.
        if (d != null) { Spacer(Modifier.height(24.dp)); CommentsSection("animal", d.card.id, nav) }
    }
}

/**
 * Either argument may be null. The name, subtitle, tags and summary need only card, and everything
 * else needs d. Because card equals d.card whenever d is present, the card?. fallbacks inside the
 * d branch never take effect. The similar-animals row sits outside the padded Column so the
 * LazyRow can span the full width and apply its own padding.
 */
@Composable
private fun AnimalBody(card: AnimalCard?, d: AnimalDetail?, nav: Navi) {
    val ctx = LocalContext.current
    Column(Modifier.padding(horizontal = 18.dp)) {
        // عنوان و زیرعنوان
        Text(card?.name ?: "", style = MaterialTheme.typography.headlineLarge,
            color = MaterialTheme.colorScheme.onBackground)
        // Without a card, only an empty title is drawn above the placeholders or sections.
        card?.let {
            // The English and scientific names are forced to left-to-right so they read correctly
            // inside the right-to-left layout.
            Text("${it.en} · ${it.sci}", modifier = Modifier.fillMaxWidth(), color = LocalExtra.current.muted,
                fontStyle = androidx.compose.ui.text.font.FontStyle.Italic,
                style = MaterialTheme.typography.bodyMedium.copy(
                    textDirection = androidx.compose.ui.text.style.TextDirection.Ltr))
            Spacer(Modifier.height(10.dp))
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // A blank group name falls back to the fixed wildlife label, so at least one tag
                // is always drawn.
                Tag(it.grpName.ifBlank { "حیات وحش" })
                if (it.iran) Tag("🇮🇷 در ایران زندگی می‌کند", Brand.Green)
                // The diet tag needs the loaded detail, so it appears only after the load and only
                // when the diet name is non-blank.
                if (d != null && d.dietName.isNotBlank())
                    Tag("${d.dietEmoji} ${d.dietName}", MaterialTheme.colorScheme.secondary)
            }
            Spacer(Modifier.height(14.dp))
            Text(it.summary, color = MaterialTheme.colorScheme.onBackground.copy(0.9f),
                style = MaterialTheme.typography.bodyLarge)
        }
        // Three 90dp shimmer boxes hold space until the detail arrives. Each has 6dp of vertical
        // padding, so the visible blocks are shorter.
        if (d == null) {
            Spacer(Modifier.height(18.dp))
            repeat(3) {
                Box(Modifier.fillMaxWidth().height(90.dp).padding(vertical = 6.dp)
                    .clip(RoundedCornerShape(20.dp)).shimmer())
            }
        } else {
            // ── وضعیت حفاظتی IUCN ──
            if (card != null && card.iucn.isNotEmpty() && IUCN[card.iucn] != null) {
                Spacer(Modifier.height(20.dp))
                // The first argument to enter runs from 0 here, through 1–3 for the stats and 4
                // for speed, to the fact indexes. Each key includes the slug, so every animal gets
                // its own keys.
                SoftCard(Modifier.fillMaxWidth().enter(0, "ad-iucn-${card.slug}")) {
                    Column {
                        Text("🛡️ وضعیت حفاظتی", style = MaterialTheme.typography.titleMedium); Spacer(Modifier.height(16.dp))
                        IucnScale(card.iucn); Spacer(Modifier.height(10.dp))
                        // getValue cannot throw here because the surrounding if already checked
                        // IUCN[card.iucn] != null.
                        val st = IUCN.getValue(card.iucn)
                        Text("«${st.name}» بر اساس فهرست سرخ IUCN", color = st.color, style = MaterialTheme.typography.labelLarge)
                    }
                }
            }
            // ── آمار ──
            Spacer(Modifier.height(18.dp))
            // Blank values and the "—" placeholder are dropped. For example, weight "50 kg", a
            // blank length and life "—" leave a single weight stat.
            val stats = listOf(
                Triple("⚖️", "وزن", d.weight), Triple("📏", "طول / قد", d.length), Triple("⏳", "طول عمر", d.life)
            ).filter { it.third.isNotBlank() && it.third != "—" }
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // The stats are split into rows of two, and idx counts 1, 2, 3 across them. With
                // three stats the rows are [weight, length] and [life], with indexes 1, 2 and then
                // 3.
                stats.chunked(2).forEachIndexed { ri, row ->
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                        row.forEachIndexed { ci, (e, l, v) ->
                            val idx = ri * 2 + ci + 1
                            StatCard(e, l, v, Modifier.weight(1f).enter(idx, "as-${card?.slug}-$l"))
                        }
                        // An odd count leaves a half-empty last row. A positive speed fills it, or
                        // else a weighted Spacer keeps the lone stat at half width. For example,
                        // one stat plus speed 80 gives a single row of stat | speed.
                        if (row.size == 1) {
                            if (d.speed > 0) SpeedCard(d.speed, Modifier.weight(1f).enter(4, "as-${card?.slug}-sp")) else Spacer(Modifier.weight(1f))
                        }
                    }
                }
                // When the stat count is even, including zero, no row has a free half, so the
                // speed card gets its own full-width row. With two stats that is one row of two,
                // then speed. With none, only the speed card shows. It is never drawn twice,
                // because the row.size == 1 check above only fires on odd counts.
                if ((stats.size % 2) == 0 && d.speed > 0) SpeedCard(d.speed, Modifier.fillMaxWidth().enter(4, "as-${card?.slug}-sp"))
            }
            // ── زیستگاه و پراکنش ──
            Spacer(Modifier.height(18.dp))
            // This box is drawn whenever d exists, even if habitat or range is blank. In that case
            // the labels show with empty values.
            Box(Modifier.fillMaxWidth().clip(RoundedCornerShape(24.dp))
                .background(Brush.linearGradient(listOf(Color(0xFFDCFCE7), Color(0xFFECFEFF)))).padding(18.dp)) {
                Column {
                    Text("🗺️ زیستگاه و پراکنش", color = Color(0xFF14532D), style = MaterialTheme.typography.titleMedium)
                    Spacer(Modifier.height(8.dp))
                    Text("زیستگاه: ${d.habitat}", color = Color(0xFF1F2937), style = MaterialTheme.typography.bodyMedium)
                    Spacer(Modifier.height(4.dp))
                    Text("پراکنش: ${d.range}", color = Color(0xFF1F2937), style = MaterialTheme.typography.bodyMedium)
                }
            }
            // ── دانستنی‌های جالب ──
            if (d.facts.isNotEmpty()) {
                Spacer(Modifier.height(22.dp))
                Text("💡 آیا می‌دانستید؟", style = MaterialTheme.typography.titleLarge); Spacer(Modifier.height(10.dp))
                // The displayed number is i + 1, so the first fact is numbered one. The raw index
                // i drives the enter order and the key.
                d.facts.forEachIndexed { i, f ->
                    Row(Modifier.fillMaxWidth().padding(vertical = 5.dp).enter(i, "af-${card?.slug}-$i")
                        .clip(RoundedCornerShape(20.dp))
                        .background(Brush.horizontalGradient(listOf(MaterialTheme.colorScheme.primaryContainer, LocalExtra.current.card))).padding(14.dp),
                        verticalAlignment = Alignment.Top) {
                        Box(Modifier.size(30.dp).clip(CircleShape).background(Brand.sunset), contentAlignment = Alignment.Center) {
                            Text(fa(i + 1), color = Color.White, fontWeight = FontWeight.Black)
                        }
                        Spacer(Modifier.width(12.dp))
                        Text(f, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
                    }
                }
            }
            // The body blocks are rendered only when the list is non-empty, and they follow the
            // facts.
            if (d.body.isNotEmpty()) { Spacer(Modifier.height(10.dp)); Blocks(d.body) }
            // ── یادداشت حفاظت (برای حیات وحش در معرض خطر ایران) ──
            if (card != null && card.iran && card.iucn in listOf("CR", "EN", "VU")) {
                // This note is shown only for animals flagged iran whose code is exactly "CR",
                // "EN" or "VU". Any other code, including an empty one, skips it.
                Spacer(Modifier.height(16.dp))
                Row(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp))
                        .border(1.5.dp, Color(0xFFFCA5A5), RoundedCornerShape(20.dp))
                        .background(Color(0xFFFEF2F2)).padding(14.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    Text("🤝", fontSize = 22.sp, modifier = Modifier.padding(end = 10.dp))
                    Text("برای حفاظت از ${card.name}: هرگز آن را از طبیعت نگیرید یا نخرید، در جاده‌های مناطق حفاظت‌شده آهسته برانید و شکار یا قاچاق را به سامانه ۱۵۴۰ محیط زیست گزارش دهید.",
                        color = Color(0xFF7F1D1D), style = MaterialTheme.typography.bodySmall)
                }
            }
            // ── اشتراک و کویز ──
            Spacer(Modifier.height(18.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // This button shares card?.name, while the header action shares d.card.name. Both
                // resolve to the same name whenever d is present.
                Button(onClick = { shareText(ctx, card?.name ?: "", d.url) },
                    modifier = Modifier.weight(1f), shape = RoundedCornerShape(50)) {
                    Icon(Icons.Rounded.Share, null, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(6.dp)); Text("اشتراک با دوستان")
                }
                // The games route is passed as a literal string, unlike the animals list route,
                // which comes from Routes.
                OutlinedButton(onClick = { nav.go("games") },
                    modifier = Modifier.weight(1f), shape = RoundedCornerShape(50)) {
                    Text("🎮"); Spacer(Modifier.width(6.dp)); Text("بازی و کویز")
                }
            }
            // The image credit line is shown only when the loaded credit is non-blank.
            if (d.credit.isNotBlank()) Text("منبع تصویر: ${d.credit}",
                color = LocalExtra.current.muted, style = MaterialTheme.typography.labelSmall,
                modifier = Modifier.padding(top = 10.dp))
        }
    }
    // ── حیوانات مشابه ──
    if (d != null && d.similar.isNotEmpty()) {
        Spacer(Modifier.height(20.dp))
        // "See all" opens the animals list filtered by the card's group. The empty-string fallback
        // cannot occur here because card is non-null whenever d is.
        SectionHeader("حیوانات مشابه", "از ${card?.grpName ?: ""}", "🐾", onAll = { nav.go(Routes.animals(card?.grp ?: "")) })
        LazyRow(contentPadding = PaddingValues(horizontal = 18.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Items are keyed by a.id, so the ids in d.similar must be unique, since a lazy list
            // rejects duplicate keys. Tapping a poster navigates by the similar animal's slug.
            itemsIndexed(d.similar, key = { _, a -> a.id }) { i, a ->
                AnimalPosterCard(a, Modifier.enter(i, "sim-${card?.slug}-${a.slug}")) { nav.animal(a.slug) }
            }
        }
    }
}

// A similar-animal poster for the horizontal row: image, name and group.
@Composable
private fun AnimalPosterCard(a: AnimalCard, modifier: Modifier = Modifier, onClick: () -> Unit) =
    PosterCard(a.name, a.grpName, a.thumb.ifBlank { a.img }, a.emoji, modifier.width(150.dp), onClick)

/**
 * This is a plain stat tile whose width comes from the caller's weighted modifier. The caller's
 * modifier is applied before the clip and background, so the weight and enter effect wrap the
 * whole tile.
 */
@Composable
private fun StatCard(emoji: String, label: String, value: String, modifier: Modifier = Modifier) {
    Column(modifier.clip(RoundedCornerShape(22.dp)).background(LocalExtra.current.card).padding(14.dp)) {
        Text(emoji, fontSize = 24.sp)
        Spacer(Modifier.height(6.dp))
        Text(label, color = LocalExtra.current.muted, style = MaterialTheme.typography.labelMedium)
        Text(value, style = MaterialTheme.typography.titleSmall)
    }
}

/**
 * This tile is called only when the speed is positive. CountUp animates toward kph, and the km/h
 * label sits bottom-aligned beside the number, lifted 4dp to line up with its baseline.
 */
@Composable
private fun SpeedCard(kph: Int, modifier: Modifier = Modifier) {
    Column(modifier.clip(RoundedCornerShape(22.dp))
        .background(Brush.linearGradient(listOf(Color(0xFFFFEDD5), Color(0xFFFED7AA)))).padding(14.dp)) {
        Text("⚡", fontSize = 24.sp)
        Spacer(Modifier.height(6.dp))
        Text("بیشینه سرعت", color = Brand.Brown, style = MaterialTheme.typography.labelMedium)
        Row(verticalAlignment = Alignment.Bottom) {
            CountUp(target = kph, style = MaterialTheme.typography.headlineSmall, color = Brand.Orange2)
            Text(" کیلومتر بر ساعت", color = Brand.Brown, style = MaterialTheme.typography.labelMedium,
                modifier = Modifier.padding(bottom = 4.dp))
        }
    }
}
