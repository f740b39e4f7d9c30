package ir.rallazo.app.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.FavoriteBorder
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.automirrored.rounded.StarHalf
import androidx.compose.material.icons.rounded.StarOutline
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.compose.AsyncImagePainter
import ir.rallazo.app.data.Block
import ir.rallazo.app.ui.theme.Brand
import ir.rallazo.app.ui.theme.LocalExtra

/** تصویر شبکه با Coil؛ تا بارگذاری نشده (یا نشانی خالی/خراب است) ایموجی جایگزین دیده می‌شود. */
@Composable
fun NetImage(
    url: String,
    emoji: String,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
    emojiSize: TextUnit = 40.sp,
    title: String? = null,
) {
    var ok by remember(url) { mutableStateOf(false) }
    Box(modifier.background(LocalExtra.current.soft), contentAlignment = Alignment.Center) {
        if (!ok) Text(emoji.ifBlank { "🐾" }, fontSize = emojiSize)
        if (url.isNotBlank()) AsyncImage(
            model = url, contentDescription = title, modifier = Modifier.fillMaxSize(),
            contentScale = contentScale,
            onState = { ok = it is AsyncImagePainter.State.Success },
        )
    }
}

@Composable
fun BannerImage(banner: Banner, modifier: Modifier = Modifier, corner: Int = 26) {
    Image(
        painterResource(banner.res), null,
        modifier.fillMaxWidth().aspectRatio(banner.ratio).clip(RoundedCornerShape(corner.dp)),
        contentScale = ContentScale.Crop,
    )
}

/** دکمهٔ گرد آیکن‌دار؛ tint رنگ زمینه و iconColor رنگ آیکن. */
@Composable
fun RoundIcon(
    icon: ImageVector,
    desc: String,
    modifier: Modifier = Modifier,
    tint: Color = MaterialTheme.colorScheme.surface.copy(alpha = 0.85f),
    iconColor: Color = MaterialTheme.colorScheme.onSurface,
    onClick: () -> Unit,
) {
    Box(modifier.size(42.dp).clip(CircleShape).background(tint).bounceClick(onClick = onClick),
        contentAlignment = Alignment.Center) {
        Icon(icon, desc, tint = iconColor, modifier = Modifier.size(22.dp))
    }
}

@Composable
fun BackButton(
    modifier: Modifier = Modifier,
    tint: Color = MaterialTheme.colorScheme.surface.copy(alpha = 0.85f),
    iconColor: Color = MaterialTheme.colorScheme.onSurface,
    onClick: () -> Unit,
) = RoundIcon(Icons.AutoMirrored.Rounded.ArrowBack, "بازگشت", modifier, tint, iconColor, onClick)

@Composable
fun FavButton(on: Boolean, onToggle: () -> Unit) {
    RoundIcon(
        if (on) Icons.Rounded.Favorite else Icons.Rounded.FavoriteBorder,
        if (on) "حذف از علاقه‌مندی‌ها" else "افزودن به علاقه‌مندی‌ها",
        iconColor = if (on) Color(0xFFEF4444) else MaterialTheme.colorScheme.onSurface,
        onClick = onToggle,
    )
}

@Composable
fun PillButton(icon: String, text: String, onClick: () -> Unit) {
    Row(Modifier.clip(CircleShape).background(Color.White.copy(alpha = 0.22f)).bounceClick(onClick = onClick)
        .padding(horizontal = 14.dp, vertical = 7.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(icon, color = Color.White); Spacer(Modifier.width(6.dp))
        Text(text, color = Color.White, style = MaterialTheme.typography.labelLarge)
    }
}

@Composable
fun GradientButton(
    text: String,
    modifier: Modifier = Modifier,
    loading: Boolean = false,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    val on = enabled && !loading
    Box(modifier.fillMaxWidth().height(54.dp).alpha(if (enabled) 1f else 0.5f)
        .clip(RoundedCornerShape(18.dp)).background(Brand.sunset)
        .then(if (on) Modifier.bounceClick(true, onClick) else Modifier),
        contentAlignment = Alignment.Center) {
        if (loading) CircularProgressIndicator(Modifier.size(24.dp), color = Color.White, strokeWidth = 2.5.dp)
        else Text(text, color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
    }
}

// ── states ──

@Composable
fun ErrorView(msg: String, onRetry: () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text("😿", fontSize = 56.sp)
        Spacer(Modifier.height(10.dp))
        Text(msg.ifBlank { "خطایی رخ داد" }, textAlign = TextAlign.Center, color = LocalExtra.current.muted,
            style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.height(14.dp))
        Text("تلاش دوباره", Modifier.clip(CircleShape).background(MaterialTheme.colorScheme.primary)
            .bounceClick(onClick = onRetry).padding(horizontal = 22.dp, vertical = 10.dp),
            color = Color.White, fontWeight = FontWeight.Bold)
    }
}

@Composable
fun EmptyView(emoji: String, text: String) {
    Column(Modifier.fillMaxWidth().padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(emoji, fontSize = 56.sp, modifier = Modifier.floaty(6f))
        Spacer(Modifier.height(10.dp))
        Text(text, textAlign = TextAlign.Center, color = LocalExtra.current.muted, style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
fun PawLoader(text: String = "") {
    Column(Modifier.fillMaxWidth().padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            repeat(3) { Text("🐾", fontSize = 26.sp, modifier = Modifier.floaty(8f, 900, it * 180)) }
        }
        if (text.isNotBlank()) {
            Spacer(Modifier.height(12.dp))
            Text(text, color = LocalExtra.current.muted, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

// ── chips / cards ──

/** چیپ فیلتر؛ count منفی یعنی بدون شمارش. */
@Composable
fun Pill(label: String, selected: Boolean, emoji: String = "", count: Int = -1, onClick: () -> Unit) {
    val ex = LocalExtra.current
    Row(Modifier.clip(CircleShape)
        .background(if (selected) MaterialTheme.colorScheme.primary else ex.card)
        .bounceClick(onClick = onClick).padding(horizontal = 14.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically) {
        if (emoji.isNotBlank()) { Text(emoji); Spacer(Modifier.width(5.dp)) }
        Text(label, color = if (selected) Color.White else MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.labelLarge, maxLines = 1)
        if (count >= 0) {
            Spacer(Modifier.width(5.dp))
            Text(fa(count), color = if (selected) Color.White.copy(alpha = 0.8f) else ex.muted,
                style = MaterialTheme.typography.labelSmall)
        }
    }
}

@Composable
fun Tag(text: String, color: Color = MaterialTheme.colorScheme.primary) {
    Text(text, Modifier.clip(CircleShape).background(color.copy(alpha = 0.12f)).padding(horizontal = 10.dp, vertical = 5.dp),
        color = color, style = MaterialTheme.typography.labelMedium, maxLines = 1)
}

@Composable
fun SoftCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    Column(modifier.clip(RoundedCornerShape(22.dp)).background(LocalExtra.current.card).padding(16.dp), content = content)
}

@Composable
fun SectionHeader(title: String, sub: String, emoji: String, onAll: (() -> Unit)? = null) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(emoji, fontSize = 22.sp); Spacer(Modifier.width(8.dp))
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            if (sub.isNotBlank()) Text(sub, color = LocalExtra.current.muted, style = MaterialTheme.typography.bodySmall)
        }
        if (onAll != null) Text("همه ←", Modifier.clip(CircleShape).bounceClick(onClick = onAll)
            .padding(horizontal = 10.dp, vertical = 6.dp), color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.labelLarge)
    }
}

/** بلاک‌های متن: h تیتر، p پاراگراف، li فهرست، quote/tip کادر، img تصویر. */
@Composable
fun Blocks(blocks: List<Block>) {
    val ex = LocalExtra.current
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        blocks.forEach { b ->
            when (b.t) {
                "h", "h2", "h3" -> Text(b.x, Modifier.padding(top = 6.dp), style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold)
                "li", "ul" -> Row { Text("•  ", color = MaterialTheme.colorScheme.primary); Text(b.x, style = MaterialTheme.typography.bodyLarge) }
                "quote", "tip" -> Text(b.x, Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(ex.soft)
                    .padding(14.dp), style = MaterialTheme.typography.bodyLarge)
                "img" -> NetImage(b.x, "🖼️", Modifier.fillMaxWidth().aspectRatio(1.6f).clip(RoundedCornerShape(18.dp)))
                else -> Text(b.x, style = MaterialTheme.typography.bodyLarge, lineHeight = 28.sp)
            }
        }
    }
}

@Composable
fun Avatar(url: String, name: String, size: Dp) {
    Box(Modifier.size(size).clip(CircleShape).background(Brand.sunset), contentAlignment = Alignment.Center) {
        Text(name.trim().take(1).ifBlank { "🐾" }, color = Color.White, fontWeight = FontWeight.Bold,
            fontSize = (size.value * 0.42f).sp)
        if (url.isNotBlank()) NetImage(url, "", Modifier.fillMaxSize(), title = name)
    }
}

@Composable
fun Stars(rating: Double, size: Dp) {
    // Rounded to halves: 3.3 → 3 stars, 3.6 → 3.5.
    val halves = Math.round(rating * 2).toInt().coerceIn(0, 10)
    Row {
        for (i in 1..5) {
            val icon = when {
                halves >= i * 2 -> Icons.Rounded.Star
                halves == i * 2 - 1 -> Icons.AutoMirrored.Rounded.StarHalf
                else -> Icons.Rounded.StarOutline
            }
            Icon(icon, null, tint = Brand.Gold, modifier = Modifier.size(size))
        }
    }
}

@Composable
fun AppField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String = "",
    modifier: Modifier = Modifier,
    label: String? = null,
    singleLine: Boolean = false,
    minLines: Int = 1,
    leading: (@Composable () -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
) {
    val ex = LocalExtra.current
    OutlinedTextField(
        value, onValueChange, modifier.fillMaxWidth(),
        label = label?.let { { Text(it) } },
        placeholder = { Text(placeholder, color = ex.muted) },
        leadingIcon = leading, trailingIcon = trailing,
        singleLine = singleLine, minLines = minLines,
        shape = RoundedCornerShape(18.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedContainerColor = ex.card, unfocusedContainerColor = ex.card,
            unfocusedBorderColor = ex.line, focusedBorderColor = MaterialTheme.colorScheme.primary,
        ),
    )
}

@Composable
fun SearchField(value: String, onValueChange: (String) -> Unit, placeholder: String) {
    AppField(value, onValueChange, placeholder, singleLine = true,
        leading = { Icon(Icons.Rounded.Search, null, tint = LocalExtra.current.muted) },
        trailing = if (value.isEmpty()) null else ({
            Icon(Icons.Rounded.Close, "پاک کردن", Modifier.clip(CircleShape).bounceClick { onValueChange("") }.padding(6.dp))
        }))
}

/** کاشی رنگی با گرادیان c1→c2 و نشان عددی اختیاری. */
@Composable
fun ColorTile(
    emoji: String,
    title: String,
    sub: String,
    c1: Long,
    c2: Long,
    modifier: Modifier = Modifier,
    badge: Int = 0,
    onClick: () -> Unit,
) {
    Box(modifier.clip(RoundedCornerShape(22.dp))
        .background(Brush.linearGradient(listOf(Color(c1), Color(c2)))).bounceClick(onClick = onClick)) {
        Column(Modifier.fillMaxWidth().padding(14.dp)) {
            Text(emoji, fontSize = 28.sp)
            Spacer(Modifier.height(8.dp))
            Text(title, color = Brand.Ink, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall, maxLines = 1)
            Text(sub, color = Brand.Ink2, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        if (badge > 0) Text(fa(badge), Modifier.align(Alignment.TopEnd).padding(10.dp).clip(CircleShape)
            .background(Color(0xFFEF4444)).padding(horizontal = 8.dp, vertical = 2.dp),
            color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall)
    }
}
