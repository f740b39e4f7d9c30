/*
 * Shows a single ad by its code. The ad is loaded through rememberLoad with Api.ad. Until it
 * arrives, the card cached in Peek fills the header, title, tags and price, and shimmer boxes
 * stand in for the rest. AdDetailScreen passes the card and the loaded detail to AdBody. AdBody
 * draws the top part and then either the placeholders or AdFields. AdFields needs the loaded
 * detail and draws spec tiles, feature tags, body text and a breed card that navigates to the
 * breed page. A failed load replaces the body with an ErrorView whose retry calls ld.reload().
 */
package ir.rallazo.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.rallazo.app.data.AdCard
import ir.rallazo.app.data.AdDetail
import ir.rallazo.app.data.Api
import ir.rallazo.app.data.Peek
import ir.rallazo.app.ui.Navi
import ir.rallazo.app.ui.components.DetailScaffold
import ir.rallazo.app.ui.components.ErrorView
import ir.rallazo.app.ui.components.Load
import ir.rallazo.app.ui.components.NetImage
import ir.rallazo.app.ui.components.SoftCard
import ir.rallazo.app.ui.components.Tag
import ir.rallazo.app.ui.components.bounceClick
import ir.rallazo.app.ui.components.enter
import ir.rallazo.app.ui.components.fa
import ir.rallazo.app.ui.components.rememberLoad
import ir.rallazo.app.ui.components.shimmer
import ir.rallazo.app.ui.theme.Brand
import ir.rallazo.app.ui.theme.LocalExtra

/** جزئیات آگهی: تصاویر، قیمت و نوع، مشخصات، ویژگی‌ها، محله، نژاد و بازدید. ثبت و مدیریت آگهی در سایت است. */
@Composable
fun AdDetailScreen(nav: Navi, code: String) {
    // The load is keyed on code. Only Load.Ok yields data, so d stays null while loading and also
    // after a failure.
    val ld = rememberLoad(code) { Api.ad(code) }
    val d = (ld.state as? Load.Ok)?.data
    // The card last seen in a list fills the header and title until the ad arrives.
    val card = d?.card ?: Peek.ads[code]
    // images is empty until the detail loads. The swipeable header therefore appears only after
    // loading, and only when there are at least two images.
    val images = d?.images.orEmpty()
    // The header image prefers the full image and falls back to the thumbnail. It is an empty
    // string when neither a loaded nor a cached card exists.
    DetailScaffold(
        img = card?.let { it.img.ifBlank { it.thumb } }.orEmpty(), emoji = "🛍️", title = card?.title.orEmpty(),
        onBack = { nav.back() },
        // Several images are swiped through in the header; with one or none the card image is used.
        header = if (images.size > 1) ({
            // The page count comes from images.size, which is fixed for this header, because the
            // header only exists once d has loaded.
            val pager = rememberPagerState { images.size }
            HorizontalPager(pager, Modifier.fillMaxSize()) { p -> NetImage(images[p], "🛍️", Modifier.fillMaxSize(), title = card?.title) }
            // The counter is 1-based and uses Persian digits. Page index 0 of 5 images reads "۱ /
            // ۵".
            Text("${fa(pager.currentPage + 1)} / ${fa(images.size)}",
                Modifier.align(Alignment.BottomEnd).padding(end = 18.dp, bottom = 46.dp).clip(CircleShape)
                    .background(Color(0x99000000)).padding(horizontal = 10.dp, vertical = 4.dp),
                color = Color.White, style = MaterialTheme.typography.labelMedium)
        }) else null,
    ) {
        // Only a failure is handled separately. While loading, and once loaded, AdBody runs and
        // checks d itself.
        when (val s = ld.state) {
            is Load.Fail -> ErrorView(s.msg) { ld.reload() }
            else -> AdBody(card, d, nav)
        }
    }
}

/**
 * card can come from Peek before d exists. When both are null, the title is empty and the tag,
 * price and place lines are skipped.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun AdBody(card: AdCard?, d: AdDetail?, nav: Navi) {
    val ex = LocalExtra.current
    Column(Modifier.padding(horizontal = 18.dp)) {
        if (card != null) {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                if (card.typeName.isNotBlank()) Tag(card.typeName)
                if (card.featured) Tag("⭐ ویژه", Brand.Gold)
                if (card.urgent) Tag("⚡ فوری", Color(0xFFEF4444))
            }
            Spacer(Modifier.height(10.dp))
        }
        Text(card?.title.orEmpty(), style = MaterialTheme.typography.headlineMedium)
        if (card != null) {
            // The price string is shown with its Latin digits turned into Persian ones, so
            // "1500000" becomes "۱۵۰۰۰۰۰".
            if (card.price.isNotBlank()) Text(fa(card.price), color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 6.dp))
            // Place and time on one line: city · district · ago · views.
            val where = listOf(card.city, d?.district.orEmpty()).filter { it.isNotBlank() }.joinToString("، ")
            // Blank parts are dropped, and the view count appears only after d loads. For example,
            // a city, no district, no ago text and 12 views give "📍 city · 👁 ۱۲ بازدید".
            val line = listOfNotNull(where.ifBlank { null }?.let { "📍 $it" }, card.ago.ifBlank { null }, d?.let { "👁 ${fa(it.views)} بازدید" })
            Text(line.joinToString(" · "), color = ex.muted, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(top = 4.dp))
        }
        // Three shimmer boxes hold the place of the fields until the detail arrives.
        if (d == null) {
            Spacer(Modifier.height(16.dp))
            repeat(3) { Box(Modifier.fillMaxWidth().height(80.dp).padding(vertical = 6.dp).clip(RoundedCornerShape(20.dp)).shimmer()) }
        } else AdFields(card, d, nav)
    }
}

/**
 * Called only with loaded detail. card may still be null if no list card was cached.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun AdFields(card: AdCard?, d: AdDetail, nav: Navi) {
    val ex = LocalExtra.current
    Column {
        // ── مشخصات ── fields without a value are left out.
        val fields = listOf(Triple("⚧️", "جنسیت", d.gender), Triple("🎨", "رنگ", d.color), Triple("🎂", "سن", d.age)).filter { it.third.isNotBlank() }
        // An empty list skips the whole row, including its top spacer.
        if (fields.isNotEmpty()) {
            Spacer(Modifier.height(16.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Each tile takes weight(1f), so two tiles each get half the row and three get a
                // third.
                fields.forEachIndexed { i, (e, label, value) ->
                    Column(Modifier.weight(1f).enter(i, "adf-${card?.code}-$i").clip(RoundedCornerShape(22.dp)).background(ex.card).padding(12.dp)) {
                        Text(e, fontSize = 20.sp); Text(label, color = ex.muted, style = MaterialTheme.typography.labelMedium)
                        Text(value, style = MaterialTheme.typography.titleSmall)
                    }
                }
            }
        }
        if (d.features.isNotEmpty()) {
            Spacer(Modifier.height(14.dp))
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Features are shown in list order as green check tags.
                d.features.forEach { Tag("✓ $it", Brand.Green) }
            }
        }
        if (d.body.isNotBlank()) {
            Spacer(Modifier.height(14.dp))
            Text(d.body, style = MaterialTheme.typography.bodyLarge)
        }
        // ── نژاد ── opens the breed page.
        d.breed?.let { b ->
            Spacer(Modifier.height(16.dp))
            // The whole card is clickable and opens the breed by its slug.
            SoftCard(Modifier.fillMaxWidth().bounceClick { nav.breed(b.slug) }) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The thumbnail is preferred here, and the full image is the fallback. This is
                    // the reverse of the header.
                    NetImage(b.thumb.ifBlank { b.img }, b.emoji, Modifier.size(56.dp).clip(RoundedCornerShape(16.dp)), emojiSize = 28.sp, title = b.name)
                    Spacer(Modifier.width(12.dp))
                    Column(Modifier.weight(1f)) {
                        Text("نژاد", color = ex.muted, style = MaterialTheme.typography.labelMedium)
                        Text(b.name, style = MaterialTheme.typography.titleMedium)
                        Text("${b.emoji} ${b.speciesName}", color = ex.muted, style = MaterialTheme.typography.bodySmall)
                    }
                    Text("←", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.titleLarge)
                }
            }
        }
    }
}
