/*
 * Shows an animated splash screen that calls onDone after a fixed delay, and a paged onboarding
 * screen that calls onDone from its skip text or from the button on the last page; a private Orbit
 * composable draws items circling a central label. Each screen gets its moving parts from
 * Animatable values or infinite transitions, and applies them through graphicsLayer translation,
 * scale, rotation and alpha. Both screens put an indication-free clickable on the full-screen Box,
 * so taps on empty areas are absorbed without a ripple. Page data comes from the PAGES list, and
 * the pager, background colour, indicator and button all key off pager.currentPage.
 */
package ir.rallazo.app.ui.screens

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ir.rallazo.app.R
import ir.rallazo.app.ui.components.Banner
import ir.rallazo.app.ui.components.BannerImage
import ir.rallazo.app.ui.components.bounceClick
import ir.rallazo.app.ui.components.floaty
import ir.rallazo.app.ui.components.pulse
import ir.rallazo.app.ui.theme.Brand

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/*
 * انیمیشن‌های پت‌تاپ: اسپلش، آنبوردینگ با تصویرهای متحرک و مدار چرخان.
 */

private val PARTICLES = listOf("\uD83D\uDC3E", "\uD83E\uDD81", "\uD83D\uDC3E", "\uD83E\uDD9C", "\uD83D\uDC22", "\uD83D\uDC3E", "\uD83D\uDC06", "\uD83D\uDC1F", "\uD83D\uDC3E", "\uD83E\uDD8B", "\uD83D\uDC08", "\uD83D\uDC3E", "\uD83E\uDD85", "\uD83D\uDC15")

/* ---------- اسپلش ---------- */
@Composable
fun SplashScreen(onDone: () -> Unit) {
    // logo drives the logo's scale and rotation; title drives the alpha and rise of both texts.
    // Both start at 0 and target 1.
    val logo = remember { Animatable(0f) }
    val title = remember { Animatable(0f) }
    // This runs alongside the title effect. The spring has damping 0.42 and stiffness 200, so it
    // is underdamped and overshoots past 1 before settling, making the logo briefly grow past full
    // size.
    LaunchedEffect(Unit) { logo.animateTo(1f, spring(0.42f, 200f)) }
    LaunchedEffect(Unit) {
        // The title waits 450 ms, animates for 700 ms, then 1150 ms passes, so onDone fires about
        // 2300 ms after first composition, whatever the logo spring is doing. If the screen leaves
        // composition first, the effect is cancelled and onDone is not called.
        delay(450); title.animateTo(1f, tween(700, easing = FastOutSlowInEasing))
        delay(1150); onDone()
    }
    // One transition feeds the particles, the rings and the loading dots.
    val t = rememberInfiniteTransition(label = "splash")
    // time loops 0→1 every 9 s and ring every 2.2 s. Each restarts from 0 rather than reversing.
    val time by t.animateFloat(0f, 1f, infiniteRepeatable(tween(9000, easing = LinearEasing)), label = "time")
    val ring by t.animateFloat(0f, 1f, infiniteRepeatable(tween(2200, easing = LinearEasing)), label = "ring")

    Box(
        Modifier.fillMaxSize().background(Brush.linearGradient(listOf(Color(0xFFFFB347), Brand.Orange, Brand.Orange3))).clickable(indication = null, interactionSource = remember { MutableInteractionSource() }) {},
        contentAlignment = Alignment.Center
    ) {
        // ذرات شناور حیوانات
        BoxWithConstraints(Modifier.fillMaxSize()) {
            // Sizes in pixels, because graphicsLayer translations are in pixels.
            val w = constraints.maxWidth.toFloat(); val h = constraints.maxHeight.toFloat()
            PARTICLES.forEachIndexed { i, e ->
                val sx = (i * 73 % 100) / 100f
                // Speed cycles through 0.6, 0.85, 1.1 and 1.35 screen heights per time cycle.
                val speed = 0.6f + (i % 4) * 0.25f
                // Starting height offset; for i=8, 1.096 % 1 = 0.096.
                val phase = (i * 0.137f) % 1f
                // Kotlin's % keeps the dividend's sign, so the second +1 and % bring y back into
                // [0,1). For example, phase 0.137, time 0.5, speed 0.85 gives -0.288 → 0.712. As
                // time grows, y falls, so particles drift upward and wrap to the bottom.
                val y = ((phase - time * speed) % 1f + 1f) % 1f
                // Font sizes cycle through 16, 24 and 32 sp.
                Text(e, fontSize = (16 + (i % 3) * 8).sp, modifier = Modifier.graphicsLayer {
                    // The sway is ±30 px with two full swings per 9 s cycle; adding i shifts each
                    // particle's phase.
                    translationX = sx * w + sin(time * 6.28f * 2 + i) * 30f
                    translationY = y * h
                    // The particle turns 120° per time cycle, clockwise for even indexes and
                    // counter-clockwise for odd ones.
                    rotationZ = time * 360f * (if (i % 2 == 0) 1 else -1) / 3f
                    // Alpha cycles through 0.22, 0.30 and 0.38.
                    alpha = 0.22f + (i % 3) * 0.08f
                })
            }
        }
        // حلقهٔ تپنده
        Canvas(Modifier.size(320.dp)) {
            for (k in 0 until 3) {
                // The three rings are a third of a cycle apart. With ring = 0.5, k=2 gives p =
                // 0.1667.
                val p = (ring + k / 3f) % 1f
                // Radius grows from 35% to 100% of half the smaller side (56 dp to 160 dp on the
                // 320 dp canvas), while alpha fades from 0.45 to 0.
                drawCircle(Color.White.copy(alpha = (1f - p) * 0.45f), radius = size.minDimension / 2f * (0.35f + 0.65f * p), style = Stroke(3.dp.toPx()))
            }
        }
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // At logo 0 the mark has zero scale and is turned -35°. The turn shrinks to 0 as the
            // value nears 1, and flips slightly positive during the spring's overshoot.
            Box(
                Modifier.size(150.dp).graphicsLayer { scaleX = logo.value; scaleY = logo.value; rotationZ = (1f - logo.value) * -35f }
                    .shadow(24.dp, CircleShape).clip(CircleShape).background(Color.White).padding(14.dp),
                contentAlignment = Alignment.Center
            ) { Image(painterResource(R.drawable.logo_mark), "پت\u200cتاپ", Modifier.fillMaxSize(), contentScale = ContentScale.Fit) }
            Spacer(Modifier.height(26.dp))
            Text(
                "پت\u200cتاپ",
                style = MaterialTheme.typography.displayLarge,
                fontSize = 46.sp,
                color = Color.White,
                modifier = Modifier.graphicsLayer { alpha = title.value; translationY = (1f - title.value) * 50f }
            )
            Text(
                "مرجع حیوانات ایران و جهان",
                style = MaterialTheme.typography.titleMedium,
                color = Color.White.copy(alpha = 0.92f),
                modifier = Modifier.graphicsLayer { alpha = title.value; translationY = (1f - title.value) * 80f }
            )
        }
        // نشانگر بارگذاری سه‌نقطه‌ای
        Row(Modifier.align(Alignment.BottomCenter).navigationBarsPadding().padding(bottom = 48.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            for (i in 0 until 3) {
                // Each dot adds its own child animation to the transition; the fixed count of 3
                // keeps call order stable. A delay of i*160 ms staggers the dots as they bounce
                // between 0.3 and 1 over 500 ms.
                val a by t.animateFloat(0.3f, 1f, infiniteRepeatable(tween(500, delayMillis = i * 160), RepeatMode.Reverse), label = "d$i")
                Box(Modifier.size(10.dp).graphicsLayer { alpha = a; scaleX = a; scaleY = a }.clip(CircleShape).background(Color.White))
            }
        }
    }
}

/* ---------- آنبوردینگ ---------- */
private val PAGES = listOf(
    Intro("به پت\u200cتاپ خوش آمدید!", "مرجع اطلاعات حیوانات ایران و جهان؛ دانشنامه، مجله، آگهی، ابزار و بازی در یک اپ.", Color(0xFFFFF1E6), Banner.BRAND),
    Intro("اطلس حیات وحش", "از یوزپلنگ آسیایی و پلنگ ایرانی تا شیر و زرافه؛ زیستگاه، وضعیت حفاظتی و دانستنی\u200cهای شگفت\u200cانگیز.", Color(0xFFFFF7ED), Banner.WILD),
    Intro("دانشنامه حیوانات خانگی", "همه چیز درباره نژاد سگ، گربه، پرنده، خرگوش و همستر؛ نگهداری، سلامت و ابزارهای کاربردی.", Color(0xFFECFDF5), Banner.PETS),
    Intro("بازی کن، امتیاز بگیر", "با حساب پت\u200cتاپ وارد شو؛ در بازی\u200cها امتیاز جمع کن، دیدگاه بنویس و از دامپزشک\u200cها سؤال بپرس.", Color(0xFFF5F3FF), Banner.CLASS)
)

@Composable
fun OnboardingScreen(onDone: () -> Unit) {
    // The pageCount lambda reads PAGES.size, which is 4.
    val pager = rememberPagerState(pageCount = { PAGES.size })
    val scope = rememberCoroutineScope()
    // The background tweens over 500 ms to the bg of whichever page is current as currentPage
    // changes.
    val bg by animateColorAsState(PAGES[pager.currentPage].bg, tween(500), label = "obg")

    Box(Modifier.fillMaxSize().background(bg).clickable(indication = null, interactionSource = remember { MutableInteractionSource() }) {}, contentAlignment = Alignment.TopStart) {
        Column(Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding()) {
            Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.End) {
                // This ends onboarding from any page through the same onDone callback as the final
                // button.
                Text("رد شدن", style = MaterialTheme.typography.labelLarge, color = Brand.Ink2,
                    modifier = Modifier.clip(CircleShape).bounceClick(onClick = onDone).padding(10.dp))
            }
            HorizontalPager(state = pager, Modifier.weight(1f)) { page ->
                val off = pager.currentPage - page + pager.currentPageOffsetFraction
                Column(
                    Modifier.fillMaxSize()
                        .padding(horizontal = 28.dp)
                        .graphicsLayer { alpha = 1f - abs(off).coerceIn(0f, 1f) * 0.6f },
                    horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center
                ) {
                    // کارت رنگین با آیکون متحرک در مرکز و شکلک‌های شناور پیرامون
                    Box(
                        Modifier.fillMaxWidth().graphicsLayer {
                            // An extra shift on top of the pager's own movement: off -0.7 moves
                            // the card -182 px.
                            translationX = 260f * off
                        },
                        contentAlignment = Alignment.Center
                    ) {
                        BannerImage(PAGES[page].banner, Modifier.shadow(18.dp, RoundedCornerShape(28.dp)).floaty(6f, 3200), corner = 28)
                        // Negative offsets push this decoration partly outside the card's starting
                        // corner; the heart below uses positive offsets past the opposite corner.
                        Text("\uD83D\uDC3E", fontSize = 34.sp, modifier = Modifier.align(Alignment.TopStart).offset((-6).dp, (-22).dp).floaty(12f, 2000))
                        Text("\u2764\ufe0f", fontSize = 28.sp, modifier = Modifier.align(Alignment.BottomEnd).offset(6.dp, 18.dp).pulse())
                    }
                    Spacer(Modifier.height(30.dp))
                    Text(PAGES[page].title, style = MaterialTheme.typography.headlineLarge, color = Brand.Brown, textAlign = TextAlign.Center)
                    Spacer(Modifier.height(10.dp))
                    Text(PAGES[page].text, style = MaterialTheme.typography.bodyLarge, color = Brand.Ink2, textAlign = TextAlign.Center)
                }
            }
            // نشانگر و دکمهٔ پایانی
            Row(Modifier.fillMaxWidth().padding(24.dp), verticalAlignment = Alignment.CenterVertically) {
                Row(Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    PAGES.indices.forEach { i ->
                        val w by animateDpAsState(if (i == pager.currentPage) 30.dp else 10.dp, spring(dampingRatio = 0.6f), label = "ind")
                        Box(Modifier.height(10.dp).width(w).clip(CircleShape).background(if (i == pager.currentPage) Brand.Orange else Brand.OrangeTint))
                    }
                }
                // True only on index 3, the last of the four pages.
                val last = pager.currentPage == PAGES.lastIndex
                Box(Modifier.shadow(10.dp, CircleShape).clip(CircleShape).background(Brand.sunset)
                    .bounceClick(true) { if (last) onDone() else scope.launch { pager.animateScrollToPage(pager.currentPage + 1) } }
                    .padding(horizontal = 26.dp, vertical = 14.dp)) {
                    // This animates only when last flips. The new label slides up from below while
                    // the old one leaves upward, both fading; moving between middle pages changes
                    // nothing here.
                    AnimatedContent(last, transitionSpec = { slideInVertically { it } + fadeIn() togetherWith slideOutVertically { -it } + fadeOut() }, label = "btn") { isLast ->
                        Text(if (isLast) "شروع ←" else "ادامه ←", style = MaterialTheme.typography.labelLarge, color = Color.White)
                    }
                }
            }
        }
    }
}

/* ---------- مدار چرخان پیرامون یک حیوان ---------- */
@Composable
private fun Orbit(items: List<String>, center: String) {
    val t = rememberInfiniteTransition(label = "orbit")
    // The angle runs through a full turn of about 2π radians every 14 s, restarting at 0.
    val a by t.animateFloat(0f, 6.2832f, infiniteRepeatable(tween(14000, easing = LinearEasing)), label = "a")
    BoxWithConstraints(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // Orbit radius is 36% of the available width in pixels.
        val r = constraints.maxWidth * 0.36f
        Box(
            Modifier.size(170.dp).clip(CircleShape)
                .background(Brush.radialGradient(listOf(Color.White, Brand.OrangeTint)))
                .border(4.dp, Color.White, CircleShape),
            contentAlignment = Alignment.Center
        ) { Text(center, fontSize = 92.sp, modifier = Modifier.pulse(0.95f, 1.05f, 1400)) }
        items.forEachIndexed { i, e ->
            val ang = a + i * (6.2832f / items.size)
            Text(e, fontSize = 38.sp, modifier = Modifier.graphicsLayer {
                translationX = cos(ang) * r
                // Scaling the vertical radius by 0.8 flattens the circle into an ellipse.
                translationY = sin(ang) * r * 0.8f
                // s runs from 0.85 at the top (sin = -1) to 1.10 at the bottom (sin = 1), so lower
                // items look nearer.
                val s = 0.85f + (sin(ang) + 1f) / 2f * 0.25f
                scaleX = s; scaleY = s
            })
        }
    }
}
