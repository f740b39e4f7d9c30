package ir.rallazo.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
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
import ir.rallazo.app.data.AdCard
import ir.rallazo.app.data.AnimalCard
import ir.rallazo.app.data.BreedCard
import ir.rallazo.app.ui.Navi
import ir.rallazo.app.ui.theme.LocalExtra

private val scrim = Brush.verticalGradient(0.45f to Color.Transparent, 1f to Color(0xCC000000))

/** کارت پوستری: تصویر بلند با عنوان روی سایهٔ پایین. */
@Composable
fun PosterCard(
    title: String,
    subtitle: String,
    imageUrl: String,
    emoji: String?,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    Box(modifier.fillMaxWidth().aspectRatio(0.72f).clip(RoundedCornerShape(24.dp)).bounceClick(onClick = onClick)) {
        NetImage(imageUrl, emoji ?: "🐾", Modifier.fillMaxSize(), emojiSize = 54.sp, title = title)
        Box(Modifier.fillMaxSize().background(scrim))
        Column(Modifier.align(Alignment.BottomStart).padding(12.dp)) {
            Text(title, color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium,
                maxLines = 2, overflow = TextOverflow.Ellipsis)
            if (subtitle.isNotBlank()) Text(subtitle, color = Color.White.copy(alpha = 0.85f),
                style = MaterialTheme.typography.bodySmall, maxLines = 1)
        }
    }
}

/** پوستر کوچک برای ردیف‌های افقی. */
@Composable
fun SmallPosterItem(title: String, sub: String, emoji: String, img: String, index: Int, onClick: () -> Unit) {
    PosterCard(title, sub, img, emoji, Modifier.padding(horizontal = 5.dp).width(140.dp).enter(index % 8), onClick)
}

@Composable
fun AnimalGridCard(a: AnimalCard, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val ex = LocalExtra.current
    Column(modifier.clip(RoundedCornerShape(22.dp)).background(ex.card).bounceClick(onClick = onClick)) {
        Box {
            NetImage(a.thumb.ifBlank { a.img }, a.emoji,
                Modifier.fillMaxWidth().aspectRatio(1f).clip(RoundedCornerShape(22.dp)).shared("a-${a.slug}"),
                emojiSize = 48.sp, title = a.name)
            if (a.iucn.isNotEmpty()) IucnBadge(a.iucn, modifier = Modifier.align(Alignment.TopStart).padding(8.dp))
        }
        Column(Modifier.padding(horizontal = 10.dp, vertical = 8.dp)) {
            Text(a.name, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall, maxLines = 1,
                overflow = TextOverflow.Ellipsis)
            Text(a.grpName.ifBlank { a.en }, color = ex.muted, style = MaterialTheme.typography.bodySmall, maxLines = 1)
        }
    }
}

@Composable
fun BreedTile(b: BreedCard, modifier: Modifier = Modifier, sharedKey: String? = null, onClick: () -> Unit) {
    val ex = LocalExtra.current
    Column(modifier.clip(RoundedCornerShape(22.dp)).background(ex.card).bounceClick(onClick = onClick)) {
        NetImage(b.thumb.ifBlank { b.img }, b.emoji,
            Modifier.fillMaxWidth().aspectRatio(1f).clip(RoundedCornerShape(22.dp))
                .then(if (sharedKey != null) Modifier.shared(sharedKey) else Modifier),
            emojiSize = 48.sp, title = b.name)
        Column(Modifier.padding(horizontal = 10.dp, vertical = 8.dp)) {
            Text(b.name, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall, maxLines = 1,
                overflow = TextOverflow.Ellipsis)
            Text("${b.emoji} ${b.speciesName}", color = ex.muted, style = MaterialTheme.typography.bodySmall, maxLines = 1)
        }
    }
}

/** کارت آگهی برای ردیف‌های افقی؛ صفحهٔ آگهی را باز می‌کند. */
@Composable
fun AdCardItem(ad: AdCard, index: Int, nav: Navi) {
    val ex = LocalExtra.current
    Column(Modifier.padding(horizontal = 5.dp).width(200.dp).enter(index % 8).clip(RoundedCornerShape(22.dp))
        .background(ex.card).bounceClick { nav.ad(ad.code) }) {
        Box {
            NetImage(ad.thumb.ifBlank { ad.img }, "🐾", Modifier.fillMaxWidth().aspectRatio(1.3f).clip(RoundedCornerShape(22.dp)),
                title = ad.title)
            Row(Modifier.align(Alignment.TopStart).padding(8.dp)) {
                if (ad.typeName.isNotBlank()) Text(ad.typeName, Modifier.clip(CircleShape).background(Color(0xCC000000))
                    .padding(horizontal = 8.dp, vertical = 3.dp), color = Color.White, style = MaterialTheme.typography.labelSmall)
                if (ad.urgent) {
                    Spacer(Modifier.width(4.dp))
                    Text("فوری", Modifier.clip(CircleShape).background(Color(0xFFEF4444))
                        .padding(horizontal = 8.dp, vertical = 3.dp), color = Color.White, style = MaterialTheme.typography.labelSmall)
                }
            }
        }
        Column(Modifier.padding(10.dp)) {
            Text(ad.title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall, maxLines = 1,
                overflow = TextOverflow.Ellipsis)
            Spacer(Modifier.height(2.dp))
            if (ad.price.isNotBlank()) Text(fa(ad.price), color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge, maxLines = 1)
            Text(listOf(ad.city, ad.ago).filter { it.isNotBlank() }.joinToString(" · "), color = ex.muted,
                style = MaterialTheme.typography.bodySmall, maxLines = 1)
        }
    }
}
