/*
 * Builds a detail screen as a two-item lazy list (header, then body) with a top bar drawn over it
 * inside one Box. The list's scroll state drives everything: a derived `bar` opacity fades in the
 * bar background, the title and the progress line, and a derived `progress` tracks how far the
 * body has scrolled through the viewport. The header shifts and fades with parallax as it scrolls
 * away, while the body is pulled up to overlap it with rounded corners. Later children of the
 * outer Box draw on top, so the bar, the progress line and the button row overlay the list.
 */
package ir.rallazo.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.rallazo.app.ui.theme.Brand

/** Detail screen: parallax header, fading top bar and an optional read-progress line, edge-to-edge with insets. */
@Composable
fun DetailScaffold(
    img: String,
    emoji: String,
    title: String,
    onBack: () -> Unit,
    sharedKey: String? = null,
    headerHeight: Dp = 390.dp,
    showProgress: Boolean = false,
    actions: @Composable RowScope.() -> Unit = {},
    headerOverlay: @Composable BoxScope.() -> Unit = {},
    header: (@Composable BoxScope.() -> Unit)? = null,   // custom header content, else NetImage
    content: @Composable ColumnScope.() -> Unit
) {
    val list = rememberLazyListState()
    // Converted once per composition so the scroll-derived values below can compare pixel offsets
    // against the header height.
    val hPx = with(LocalDensity.current) { headerHeight.toPx() }
    // ── top bar opacity grows while the header scrolls away; insets come from statusBarsPadding ──
    val bar by remember { derivedStateOf {
        // With headerHeight 390dp at density 2, hPx is 780, so the bar is fully opaque at an
        // offset of 507px and about half opaque at 253px; once the header is no longer the first
        // visible item it stays at 1.
        if (list.firstVisibleItemIndex > 0) 1f else (list.firstVisibleItemScrollOffset / (hPx * 0.65f)).coerceIn(0f, 1f)
    } }
    // ── read progress through the body item ──
    val progress by remember { derivedStateOf {
        val info = list.layoutInfo
        // The body is item index 1, because the header is index 0.
        val body = info.visibleItemsInfo.firstOrNull { it.index == 1 }
        if (body == null) {
            // The body is not laid out: it has not scrolled into view yet (0) or it lies above the
            // viewport (1).
            if (list.firstVisibleItemIndex <= 1) 0f else 1f
        } else {
            val viewport = (info.viewportEndOffset - info.viewportStartOffset)
            // This is the distance the body can scroll past the viewport; for a 3000px body in a
            // 2000px viewport it is 1000, so an offset of -500 gives 0.5. The floor of 1 keeps a
            // short body from dividing by zero or by a negative number.
            val total = (body.size - viewport).coerceAtLeast(1)
            (-body.offset.toFloat() / total).coerceIn(0f, 1f)
        }
    } }
    val bg = MaterialTheme.colorScheme.background

    Box(Modifier.fillMaxSize().background(bg)) {
        LazyColumn(
            Modifier.fillMaxSize(), list,
            contentPadding = PaddingValues(bottom = 24.dp)
        ) {
            item(key = "hdr") {
                Box(Modifier.fillMaxWidth().height(headerHeight)) {
                    val parallax = Modifier.graphicsLayer {
                        // Once the header is off screen the offset is 0. At 390px of scroll with
                        // hPx 780, the header moves down 175.5px and its alpha is 0.7.
                        val off = if (list.firstVisibleItemIndex == 0) list.firstVisibleItemScrollOffset.toFloat() else 0f
                        translationY = off * 0.45f; alpha = 1f - (off / hPx) * 0.6f
                    }
                    // A custom header replaces NetImage, and then sharedKey has no effect.
                    if (header != null) Box(Modifier.fillMaxSize().then(parallax), content = header)
                    else NetImage(img, emoji,
                        Modifier.fillMaxSize().then(if (sharedKey != null) Modifier.shared(sharedKey) else Modifier).then(parallax),
                        emojiSize = 120.sp, title = title)
                    // darkening scrim over the top and bottom edges of the header
                    Box(Modifier.fillMaxSize().background(Brush.verticalGradient(
                        0f to Color(0x66000000), 0.25f to Color.Transparent,
                        0.7f to Color.Transparent, 1f to Color(0x55000000))))
                    // Drawn after the scrim, so overlay content is not darkened.
                    headerOverlay()
                }
            }
            // The -32dp shift is draw-only, so the body keeps its laid-out position and the
            // progress offsets ignore it.
            item(key = "body") {
                // pull the body up by 32dp so its rounded top overlaps the header
                Column(Modifier.fillMaxWidth().graphicsLayer { translationY = -32.dp.toPx() }
                    .background(bg, RoundedCornerShape(topStart = 32.dp, topEnd = 32.dp))
                    // small top padding above the drag handle
                    .padding(top = 12.dp)
                    .navigationBarsPadding(),
                    verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    // Drag handle pill; RoundedCornerShape(50) is percent-based, which fully
                    // rounds the ends.
                    Box(Modifier.align(Alignment.CenterHorizontally)
                        .width(44.dp).height(5.dp)
                        .background(MaterialTheme.colorScheme.outline, RoundedCornerShape(50)))
                    Spacer(Modifier.height(14.dp))
                    content()
                }
            }
        }

        // animated bar: fades in, color follows the theme surface
        Box(Modifier.fillMaxWidth().graphicsLayer { alpha = bar }
            .background(MaterialTheme.colorScheme.surface).statusBarsPadding().height(64.dp))
        // The line sits just below the 64dp bar and shares its alpha, so it stays invisible until
        // the header starts scrolling away.
        if (showProgress) Box(Modifier.fillMaxWidth().statusBarsPadding().padding(top = 64.dp).height(3.dp)
            .graphicsLayer { alpha = bar }) {
            // Fill fraction equals the read progress from 0 to 1.
            Box(Modifier.fillMaxWidth(progress).height(3.dp).background(Brand.sunset))
        }
        // Drawn last, so the back button stays visible and on top at every scroll position; only
        // the title fades.
        Row(Modifier.fillMaxWidth().statusBarsPadding().height(64.dp)
            .padding(horizontal = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            BackButton(onClick = onBack)
            // The title fades in while sliding up by up to 20px; at a bar value of 0.5 it sits
            // 10px low.
            Text(title, Modifier.weight(1f).padding(horizontal = 12.dp)
                .graphicsLayer { alpha = bar; translationY = (1f - bar) * 20f },
                maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.titleMedium)
            Row(verticalAlignment = Alignment.Top, content = actions)
        }
    }
}
