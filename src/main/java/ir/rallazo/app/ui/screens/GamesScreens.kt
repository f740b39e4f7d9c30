/*
 * Compose screens for the games area: a hub that lists the games, shows the player's level and the
 * weekly top ten; a leaderboard with period tabs, a podium and a pinned card for the player; and
 * two play screens, higher-or-lower and memory. Every network result arrives through rememberLoad
 * as a Load state (Loading, Fail or Ok), and each screen branches on that state to decide which
 * items to emit. Store supplies the signed-in user and token, which several composables read
 * directly and which key the reloads. Each play screen keeps a tick counter: bumping it through
 * onAgain fetches a new round, and key(ticket, tick) discards the old play state. Play ends in
 * GameEnd, whose ScoreBox submits the score once per ticket.
 */
package ir.rallazo.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import ir.rallazo.app.data.Api
import ir.rallazo.app.data.Store
import ir.rallazo.app.data.leaderboard
import ir.rallazo.app.data.me
import ir.rallazo.app.ui.Navi
import ir.rallazo.app.ui.components.Load
import ir.rallazo.app.ui.components.rememberLoad
import ir.rallazo.app.ui.Routes
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.ui.unit.Dp
import ir.rallazo.app.ui.theme.LocalExtra
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import ir.rallazo.app.data.Leader
import ir.rallazo.app.ui.components.Avatar
import ir.rallazo.app.ui.components.fa
import ir.rallazo.app.ui.components.pulse
import ir.rallazo.app.ui.theme.Brand
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import ir.rallazo.app.ui.components.EmptyView
import ir.rallazo.app.ui.components.ErrorView
import ir.rallazo.app.ui.components.PawLoader
import ir.rallazo.app.ui.components.Pill
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.foundation.layout.height
import ir.rallazo.app.ui.components.floaty
import kotlinx.coroutines.delay
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.style.TextAlign
import ir.rallazo.app.data.ScoreResult
import ir.rallazo.app.data.submitScore
import ir.rallazo.app.ui.components.bounceClick
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.navigationBarsPadding
import ir.rallazo.app.ui.components.BackButton
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.key
import ir.rallazo.app.data.GameRound
import ir.rallazo.app.data.gameRound
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import ir.rallazo.app.ui.components.shake
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.scaleIn
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.layout.ContentScale
import ir.rallazo.app.data.GameCard
import ir.rallazo.app.ui.components.NetImage
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.runtime.mutableStateListOf

/**
 * Shared by the hub's hero card and by GameFrame, so the hub card and the play screens use the
 * same backdrop.
 */
private val GAME_BG = Brush.verticalGradient(listOf(Color(0xFF13235B), Color(0xFF2B3F8F), Color(0xFF7C3AED)))

// Games listed on the games screen
private val GAME_LIST = listOf(
    GameEntry("quiz", "🎯", "این حیوان کیه؟", "حیوان را از روی عکس بشناس؛ ۱۰ سؤال با زمان\u200cسنج", 0xFF7C3AED, 0xFFDB2777),
    GameEntry("higher", "⚖️", "کدوم بیشتره؟", "سنگین\u200cتر، سریع\u200cتر یا پرعمرتر؟ تا اولین اشتباه ادامه بده", 0xFFF97316, 0xFFEAB308),
    GameEntry("memory", "🧠", "بازی حافظه حیوانات", "۸ جفت کارت را با کمترین حرکت پیدا کن", 0xFF0EA5E9, 0xFF22C55E),
)

/**
 * Hub screen. Its header, hero, game cards, board section and testimonials are all items of one
 * LazyColumn, so the whole page scrolls as a single list.
 */
@Composable
fun GamesScreen(nav: Navi) {
    // The key pair is the fixed label and the token, so signing in or out fetches the weekly board
    // again.
    val board = rememberLoad("board-week", Store.token) { Api.leaderboard("week") }
    // Runs again whenever the token changes, and only while logged in. runCatching swallows any
    // failure so the hub still renders, and the result is not used here.
    LaunchedEffect(Store.token) { if (Store.loggedIn) runCatching { Api.me() } }
    // The 40dp bottom padding keeps the last card clear of the screen edge when scrolled to the
    // end.
    LazyColumn(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background), contentPadding = PaddingValues(bottom = 40.dp)) {
        item { GamesHeader(nav) }
        item { GamesHero(nav) }
        // Each GameEntry gives the route key, the emoji, the title, the description and two ARGB
        // colours for its card gradient. The list index is ignored.
        itemsIndexed(GAME_LIST) { _, g -> GameListItem(g, nav) }
        // weekly leaderboard: top 10
        item { WeekLeaderboardHeader(nav) }
        // Only one branch adds items, so the board area is a loader, an error with retry, or the
        // list, and never more than one of these.
        when (val s = board.state) {
            is Load.Loading -> item { PawLoader() }
            is Load.Fail -> item { ErrorView(s.msg) { board.reload() } }
            is Load.Ok -> {
                // On an empty list the itemsIndexed below adds nothing, so only the empty view shows.
                if (s.data.items.isEmpty()) item { EmptyView("🏆", "این هفته هنوز کسی بازی نکرده؛ اولین نفر باش!") }
                // take(10) caps the list at ten rows even if the server sends more. Lazy keys must
                // be unique, so a userId may appear only once in these ten.
                itemsIndexed(s.data.items.take(10), key = { _, l -> "lw${l.userId}" }) { _, l -> LeaderRow(l, Modifier.padding(horizontal = 16.dp, vertical = 4.dp)) }
            }
        }
        // Emitted after the board section whatever its state, so the testimonials show while the
        // board is loading or after it has failed.
        item { TestimonialsCard() }
    }
}

// Top bar of the games screen: back button and title.
@Composable
private fun GamesHeader(nav: Navi) = Header("بازی و سرگرمی", true) { nav.back() }

// Hero card: what the games are about, and the player's level and points (or a login prompt).
@Composable
private fun GamesHero(nav: Navi) {
    // Null when nobody is signed in, when the profile has not loaded yet, or when it carries no
    // game data.
    val g = Store.me?.game
    // Order matters here: the outer padding spaces the card, clip rounds it before the gradient is
    // drawn, and the inner padding insets the text.
    Column(Modifier.fillMaxWidth().padding(16.dp, 8.dp).clip(RoundedCornerShape(26.dp)).background(GAME_BG).padding(18.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("بازی کن، یاد بگیر، امتیاز بگیر!", color = Color.White, style = MaterialTheme.typography.titleLarge)
                Text("با هر بازی حیوانات را بهتر می\u200cشناسی و در جدول قهرمانان بالاتر می\u200cروی.", color = Color.White.copy(alpha = .85f), style = MaterialTheme.typography.bodySmall)
            }
            Text("🎮", fontSize = 54.sp, modifier = Modifier.floaty(8f))
        }
        Spacer(Modifier.height(12.dp))
        // There are three outcomes: stats when game data exists, a login link when logged out, and
        // nothing when logged in but the profile is not yet loaded.
        if (g != null) {
            // fa turns the numbers into Persian digits, and they are joined with middle dots into
            // one line.
            Text("${g.levelEmoji} ${g.level} · ${fa(g.points)} امتیاز · رتبه ${fa(g.rank)}", color = Color.White, style = MaterialTheme.typography.titleSmall)
            Spacer(Modifier.height(8.dp))
            // progress within the current level
            Box(Modifier.fillMaxWidth().height(8.dp).clip(CircleShape).background(Color.White.copy(alpha = .2f))) {
                // The fill width is the fraction g.progress of the track, so a progress of 0.4
                // fills 40% of it. The value is expected to lie between 0 and 1.
                Box(Modifier.fillMaxWidth(g.progress).height(8.dp).clip(CircleShape).background(Color(0xFFFDE68A)))
            }
        } else if (!Store.loggedIn) {
            // bounceClick comes before the padding, so the tap target covers the whole padded pill
            // and not just the text.
            Text("ورود / ثبت\u200cنام برای ثبت امتیاز ←", Modifier.clip(CircleShape).background(Color.White).bounceClick { nav.login() }
                .padding(horizontal = 16.dp, vertical = 8.dp), color = Color(0xFF7C3AED), style = MaterialTheme.typography.labelLarge)
        }
    }
}

// One game card on its own gradient; opens game/{key}.
@Composable
private fun GameListItem(g: GameEntry, nav: Navi) {
    // The shadow is applied before the clip so it is cast outside the rounded shape rather than
    // cut off by it.
    Row(
        Modifier.fillMaxWidth().padding(16.dp, 6.dp).shadow(6.dp, RoundedCornerShape(24.dp)).clip(RoundedCornerShape(24.dp))
            .background(Brush.linearGradient(listOf(Color(g.c1), Color(g.c2))))
            .bounceClick(true) { nav.go(Routes.game(g.key)) }.padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(g.emoji, fontSize = 40.sp)
        Spacer(Modifier.width(14.dp))
        // The weighted column takes the leftover width, which pushes the arrow to the row's end.
        Column(Modifier.weight(1f)) {
            Text(g.title, color = Color.White, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Black)
            Text(g.desc, color = Color.White.copy(alpha = .9f), style = MaterialTheme.typography.bodySmall)
        }
        Text("←", color = Color.White, fontSize = 22.sp)
    }
}

// Title of the weekly top-10 list with a link to the full leaderboard.
@Composable
private fun WeekLeaderboardHeader(nav: Navi) {
    // The title takes the leftover width, and the link sits at the end.
    Row(Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, top = 18.dp, bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Text("🏆 برترین\u200cهای این هفته", Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
        // Opens the full leaderboard through Routes.BOARD. The link's padding is inside the click
        // area.
        Text("همه ←", Modifier.clip(CircleShape).bounceClick { nav.go(Routes.BOARD) }.padding(8.dp),
            color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelLarge)
    }
}

// A few words from players at the foot of the games screen.
@Composable
private fun TestimonialsCard() {
    // Card and muted colours come from LocalExtra, the theme extension, rather than from the
    // Material colour scheme.
    Column(
        Modifier.fillMaxWidth().padding(16.dp).clip(RoundedCornerShape(22.dp)).background(LocalExtra.current.card).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text("💬 بازیکن\u200cها چه می\u200cگویند", style = MaterialTheme.typography.titleMedium)
        // Each pair holds an emoji and a quote, and it is destructured into e and t for one row.
        listOf(
            "🦊" to "با کویز عکس، اسم خیلی از حیوانات ایران را یاد گرفتم!",
            "🐢" to "«کدوم بیشتره؟» هر روز یک رکورد تازه برایم دارد.",
            "🐱" to "بازی حافظه را با بچه\u200cها بازی می\u200cکنیم و کلی می\u200cخندیم.",
        ).forEach { (e, t) ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(e, fontSize = 24.sp)
                Spacer(Modifier.width(10.dp))
                Text(t, color = LocalExtra.current.muted, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

// Leaderboard top bar: back button (when [back]) and title.
@Composable
private fun Header(title: String, back: Boolean, onBack: () -> Unit) {
    // The status bar inset is applied first, and then a further 12dp, so the title sits below the
    // system bar.
    Row(Modifier.fillMaxWidth().statusBarsPadding().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        // Both callers here pass true. With false, only the title is drawn.
        if (back) {
            BackButton(onClick = onBack)
            Spacer(Modifier.width(12.dp))
        }
        Text(title, style = MaterialTheme.typography.titleLarge)
    }
}

/**
 * Shorthand for a Text that shows the emoji at the given size in sp.
 */
@Composable
private fun Emoji(e: String, sizeSp: Int) = Text(e, fontSize = sizeSp.sp)

// Text with its digits in Persian.
@Composable
private fun Fa(text: String, size: Int, modifier: Modifier, color: Color, weight: FontWeight) =
    Text(fa(text), modifier, color = color, fontSize = size.sp, fontWeight = weight)

/**
 * Vertical spacer of the given height. The leaderboard uses it between rows.
 */
@Composable
private fun Gap(h: Dp) = Spacer(Modifier.height(h))

// One leaderboard entry: rank medal or number, avatar, name and level, and points.
// The current user's row is highlighted with the primary container and an orange border.
@Composable
fun LeaderRow(l: Leader, modifier: Modifier = Modifier) {
    // Store.me is read on every composition, so highlighting follows the signed-in user.
    val me = Store.me
    // True only when someone is logged in and the row's userId equals their id.
    val isMe = me != null && me.id == l.userId
    // Rank 1 maps to index 0 (gold) and rank 3 to index 2 (bronze). Rank 4 and above, or rank 0,
    // gives null, and then the number is shown instead.
    val medal = listOf("🥇", "🥈", "🥉").getOrNull(l.rank - 1)
    Row(
        modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(if (isMe) MaterialTheme.colorScheme.primaryContainer else LocalExtra.current.card)
            .then(if (isMe) Modifier.border(2.dp, Brand.Orange, RoundedCornerShape(18.dp)) else Modifier)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The fixed 34dp slot keeps avatars aligned whether it holds a medal or a two-digit
        // number.
        Box(Modifier.width(34.dp), contentAlignment = Alignment.Center) {
            // Only first place gets the pulse modifier. Second and third are static medals.
            if (medal != null) Text(medal, fontSize = 24.sp, modifier = if (l.rank == 1) Modifier.pulse() else Modifier)
            else Text(fa(l.rank), color = LocalExtra.current.muted, style = MaterialTheme.typography.titleSmall)
        }
        Avatar(l.avatar, l.name, 40.dp)
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            // The suffix that marks the user is part of the same single line, so a long name is
            // cut with an ellipsis before the suffix shows.
            Text(l.name + (if (isMe) " (شما)" else ""), style = MaterialTheme.typography.titleSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text("${l.level} · ${fa(l.games)} بازی", style = MaterialTheme.typography.labelSmall, color = LocalExtra.current.muted)
        }
        Text(fa(l.points), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Black, color = Brand.Orange)
    }
}

/**
 * Full leaderboard. period is local state, so each visit starts on the weekly tab.
 */
@Composable
fun LeaderboardScreen(nav: Navi) {
    var period by remember { mutableStateOf("week") }
    // reloads when the period or the signed-in token changes
    val board = rememberLoad(period, Store.token) { Api.leaderboard(period) }
    LazyColumn(
        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
        contentPadding = PaddingValues(bottom = 40.dp)
    ) {
        // The title line appears in every load state because it is an item outside the when.
        item { Header("رتبه‌بندی", true, { nav.back() }) }
        item {
            Row(Modifier.fillMaxWidth().padding(16.dp, 4.dp), Arrangement.spacedBy(8.dp)) {
                // Each pill is selected when period equals its value. Tapping it changes period,
                // which rememberLoad uses as a key, so the board is fetched again.
                Pill("این هفته", period == "week") { period = "week" }
                Pill("این ماه", period == "month") { period = "month" }
                Pill("همه زمان‌ها", period == "alltime") { period = "alltime" }
            }
        }
        when (val s = board.state) {
            is Load.Loading -> item { PawLoader() }
            is Load.Fail -> item { ErrorView(s.msg) { board.reload() } }
            is Load.Ok -> {
                // Up to three leaders for the podium. With fewer than three entries the podium
                // shows only those present.
                val top = s.data.items.take(3)
                if (top.isNotEmpty()) item { Podium(top) }
                // The user's own standing from the response. It is shown even when the user is not
                // among the listed items.
                val m = s.data.me
                if (m != null) item {
                    // me pinned card
                    Row(Modifier.fillMaxWidth().padding(16.dp, 8.dp).clip(RoundedCornerShape(20.dp))
                        .background(Brush.horizontalGradient(listOf(Brand.Orange, Brand.Orange2)))
                        .padding(14.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        Emoji("🌟", 22)
                        Column(Modifier.weight(1f)) {
                            Text("رتبهٔ تو", fontSize = 11.sp, color = Color.White.copy(alpha = 0.9f), fontWeight = FontWeight.Bold)
                            // The rank falls back to a dash when the server gives none. Fa
                            // converts every digit in the whole string, rank and points included.
                            Fa("#${m.rank ?: "—"}  •  رکورد ${m.points}", 14, Modifier, Color.White, FontWeight.Black)
                        }
                        Emoji("🌟", 22)
                    }
                }
                // With no items the empty view shows, while the podium is skipped and the count
                // line reads zero.
                if (s.data.items.isEmpty()) item { EmptyView("🏆", "هنوز نفری نیست که بازی کند") }
                val items = s.data.items
                // Keys must be unique within a LazyColumn, so each userId may appear only once.
                // Podium entries are listed here too.
                itemsIndexed(items, key = { _, l -> "lb${l.userId}" }) { i, e ->
                    LeaderRow(e, Modifier.padding(horizontal = 16.dp)) ; Gap(8.dp)
                }
                item {
                    // Counts every entry the server returned, the podium leaders included.
                    Fa("${s.data.items.size} بازیکن", 12, Modifier.fillMaxWidth().padding(16.dp), MaterialTheme.colorScheme.onSurfaceVariant, FontWeight.Bold)
                }
            }
        }
    }
}

/**
 * The podium view that lays out the top three leaders, with staggered
 * growing bars, avatars, names and points.
 */
@Composable
private fun Podium(top: List<Leader>) {
    // Ordered second, first, third so the winner stands in the middle. listOfNotNull drops absent
    // places, so with two leaders the order is second, then first.
    val order = listOfNotNull(top.getOrNull(1), top.getOrNull(0), top.getOrNull(2))
    Row(Modifier.fillMaxWidth().padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Bottom) {
        order.forEach { l ->
            val h = when (l.rank) { 1 -> 120.dp; 2 -> 92.dp; else -> 74.dp }
            // The Animatable is remembered by its position in the loop, starting at 0 so the bar
            // starts flat.
            val grow = remember { Animatable(0f) }
            LaunchedEffect(Unit) {
                // Start times are staggered by rank: first place waits 150ms, second 300ms and
                // third 450ms, so the middle bar rises first.
                delay(l.rank * 150L)
                // A damping ratio of 0.55 is below 1, so the value overshoots 1 and settles, and
                // each bar briefly grows past its target height.
                grow.animateTo(1f, spring(dampingRatio = 0.55f, stiffness = 200f))
            }
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top) {
                // This indexes by rank - 1, so every podium leader must have a rank of 1, 2 or 3.
                Text(listOf("👑", "🥈", "🥉")[l.rank - 1], Modifier.floaty(5f), fontSize = 26.sp)
                // The winner's avatar is 64dp and the others are 52dp.
                Avatar(l.avatar, l.name, if (l.rank == 1) 64.dp else 52.dp)
                Text(l.name, style = MaterialTheme.typography.labelLarge,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
                // The height is the target height scaled by the animation value. For example, rank
                // 2 at grow 0.5 gives 46dp.
                Box(Modifier.fillMaxWidth().height(h * grow.value)
                    .clip(RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
                    .background(Brush.verticalGradient(when (l.rank) {
                        1 -> listOf(Color(0xFFFDE68A), Color(0xFFF59E0B))
                        2 -> listOf(Color(0xFFE5E7EB), Color(0xFF9CA3AF))
                        else -> listOf(Color(0xFFFED7AA), Color(0xFFC2410C))
                    })),
                    contentAlignment = Alignment.TopCenter) {
                    // The points are drawn at the top of the growing bar, so they ride up with it.
                    Text(fa(l.points), Modifier.padding(top = 8.dp),
                        color = Color(0xFF1F2937), fontWeight = FontWeight.Black)
                }
            }
        }
    }
}

// Submits the finished game's score when logged in and shows the result, or a login prompt otherwise.
@Composable
fun ScoreBox(game: String, ticket: String, correct: Int, total: Int, moves: Int, nav: Navi) {
    // Keyed on ticket, so a new round resets the result to null. Null is not yet submitted and
    // renders like Loading.
    var state by remember(ticket) { mutableStateOf<Load<ScoreResult>?>(null) }
    // Because the effect is keyed on ticket, the score is sent once per round and not on every
    // recomposition. Nothing is sent when logged out or when the ticket is blank.
    LaunchedEffect(ticket) {
        if (Store.loggedIn && ticket.isNotBlank()) {
            state = Load.Loading
            // A thrown Exception becomes a Fail with its message, or the fixed fallback text when
            // the message is null.
            state = try { Load.Ok(Api.submitScore(game, ticket, correct, total, moves)) }
            catch (e: Exception) { Load.Fail(e.message ?: "ثبت امتیاز ممکن نشد") }
            // The profile is fetched again after the submit, whether it succeeded or failed.
            // Errors from this call are ignored.
            runCatching { Api.me() }
        }
    }
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(22.dp))
            .background(Color.White.copy(alpha = .14f))
            .border(1.dp, Color.White.copy(alpha = .25f), RoundedCornerShape(22.dp))
            .padding(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Login is checked at render time, so a logged-out player sees the prompt whatever the
        // state holds.
        if (!Store.loggedIn) {
            Text("امتیازت ذخیره نشد!", color = Color.White, style = MaterialTheme.typography.titleSmall)
            Text(
                "وارد شو تا امتیازهایت در حساب و جدول قهرمانان ثبت شود.",
                color = Color.White.copy(alpha = .85f), textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodySmall,
            )
            Spacer(Modifier.height(8.dp))
            Box(
                Modifier.clip(CircleShape).background(Color.White)
                    .bounceClick { nav.login() }
                    .padding(horizontal = 20.dp, vertical = 9.dp)
            ) {
                Text("ورود / ثبت\u200cنام", color = Color(0xFF7C3AED), style = MaterialTheme.typography.labelLarge)
            }
        } else when (val s = state) {
            // Null and Loading share the spinner row.
            null, is Load.Loading -> Row(verticalAlignment = Alignment.CenterVertically) {
                CircularProgressIndicator(Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
                Text("  در حال ثبت امتیاز…", color = Color.White)
            }
            is Load.Fail -> Text(s.msg, color = Color.White, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodySmall)
            is Load.Ok -> {
                val r = s.data
                // Remembered inside the Ok branch, so the scale starts at 0.3 each time a result
                // first appears.
                val pop = remember { Animatable(0.3f) }
                // A damping ratio of .35 makes the points label bounce past full size before it
                // settles at 1.
                LaunchedEffect(Unit) { pop.animateTo(1f, spring(dampingRatio = .35f)) }
                Text(
                    "+${fa(r.points)} امتیاز",
                    color = Color(0xFFFDE68A),
                    fontSize = 30.sp, fontWeight = FontWeight.Black,
                    modifier = Modifier.graphicsLayer { scaleX = pop.value; scaleY = pop.value },
                )
                // best and capped come from the server's ScoreResult and can both show at once.
                if (r.best) Text("🎉 رکورد جدید تو در این بازی!", color = Color.White, style = MaterialTheme.typography.labelLarge)
                if (r.capped) Text("سقف امتیاز امروز این بازی پر شده؛ فردا دوباره بیا!", color = Color.White.copy(alpha = .85f), style = MaterialTheme.typography.labelSmall)
                // The overall points, the rank and the level after this submission.
                Text(
                    "مجموع ${fa(r.total)} · رتبه ${fa(r.rank)} · ${r.level}",
                    color = Color.White.copy(alpha = .9f), style = MaterialTheme.typography.bodySmall,
                )
                Spacer(Modifier.height(6.dp))
                Text(
                    "🏆 جدول قهرمانان ←",
                    Modifier.clip(CircleShape)
                        .bounceClick { nav.go("leaderboard") }
                        .padding(8.dp),
                    color = Color.White, style = MaterialTheme.typography.labelLarge,
                )
            }
        }
    }
}

// Shared frame for game screens: background, floating emoji, a header row with back and
// leaderboard buttons, then the screen's own content.
@Composable
private fun GameFrame(title: String, nav: Navi, content: @Composable ColumnScope.() -> Unit) {
    // The decorations are added before the Column, so the Box draws them behind the header and
    // content.
    Box(Modifier.fillMaxSize().background(GAME_BG)) {
        // تزئینات شناور پس‌زمینه — هر کدام با زمان‌بندی متفاوت
        listOf("✨", "⭐", "🐾", "✨", "🌟", "🐾")
            .forEachIndexed { i, e ->
                Text(e, modifier = Modifier.padding(start = (30 + i*55).dp, top = (90 + (i%3)*210).dp)
                    .floaty(14f, 2600 + i*300)
                    .graphicsLayer { alpha = 0.30f }, fontSize = 22.sp)
            }
        // The system bar insets apply only to this Column, so the header and game content avoid
        // the bars while the background decorations do not.
        Column(Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding()) {
            Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                BackButton(tint = Color.White.copy(0.18f)) { nav.back() }
                Spacer(Modifier.width(12.dp))
                // The weighted title pushes the trophy button to the row's end.
                Text(title, Modifier.weight(1f), color = Color.White, style = MaterialTheme.typography.titleLarge)
                // دکمهٔ رکورد برترین‌ها
                Text("🏆", Modifier.clip(CircleShape).background(Color.White.copy(0.18f)).bounceClick {
                    // Opens the leaderboard from any game screen.
                    nav.go("leaderboard") }.padding(8.dp),
                    fontSize = 24.sp)
            }
            // The content runs in ColumnScope, so the game screens can use weights and fill the
            // space under the header.
            content()
        }
    }
}

// End-of-game screen: animated emoji, title, subtitle, score box and two action buttons,
// with confetti fired shortly after it appears.
@Composable
private fun GameEnd(emoji: String, title: String, sub: String, game: String, ticket: String, correct: Int, total: Int, moves: Int, nav: Navi, onAgain: () -> Unit) {
    // Starts at 0 and is set to 1 after 250ms, so Confetti first receives 0 and then 1.
    val boom = remember { mutableIntStateOf(0) }
    LaunchedEffect(Unit) { delay(250); boom.intValue = 1 }
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
            // The scale starts at 0 so the emoji grows in from nothing.
            val pop = remember { Animatable(0f) }
            // spring(0.35f, 200f) is a damping ratio of 0.35 with a stiffness of 200, which
            // overshoots before it settles.
            LaunchedEffect(Unit) { pop.animateTo(1f, spring(0.35f, 200f)) }
            // The rotation is (1 - pop) × 90 degrees: the emoji starts turned 90° and reaches 0°
            // at full size, tipping slightly the other way while the spring overshoots.
            Text(emoji, fontSize = 110.sp, modifier = Modifier.graphicsLayer { scaleX = pop.value; scaleY = pop.value; rotationZ = (1f - pop.value) * 90f })
            Text(title, style = MaterialTheme.typography.headlineSmall, color = Color.White, textAlign = TextAlign.Center)
            Text(sub, style = MaterialTheme.typography.bodyMedium, color = Color.White.copy(alpha = 0.85f), textAlign = TextAlign.Center)
            Spacer(Modifier.height(18.dp))
            // Passes the game's results through unchanged, and ScoreBox sends them once for this
            // ticket.
            ScoreBox(game, ticket, correct, total, moves, nav)
            Spacer(Modifier.height(22.dp))
            Box(Modifier.fillMaxWidth().clip(CircleShape).background(Color.White)
                .bounceClick(true, onAgain).padding(vertical = 15.dp), contentAlignment = Alignment.Center) {
                Text("دوباره بازی کن 🔄", style = MaterialTheme.typography.titleMedium, color = Color(0xFF7C3AED)) }
            Spacer(Modifier.height(10.dp))
            Box(Modifier.fillMaxWidth().clip(CircleShape).background(Color.White.copy(alpha = 0.18f))
                .bounceClick { nav.back() }.padding(vertical = 15.dp), contentAlignment = Alignment.Center) {
                Text("بازی\u200cهای دیگر", style = MaterialTheme.typography.titleMedium, color = Color.White) }
        }
        // Declared after the Column, so it is drawn on top of everything else.
        Confetti(boom.intValue, Modifier.fillMaxSize())
    }
}

/**
 * Higher-or-lower screen. The round loads under the "higher" label and tick, so changing tick
 * fetches a fresh round.
 */
@Composable
fun HigherScreen(nav: Navi) {
    var tick by remember { mutableIntStateOf(0) }
    // Both the game name and tick are load keys. Retry in the Fail branch reloads with the same
    // keys.
    val round = rememberLoad("higher", tick) { Api.gameRound("higher") }
    GameFrame("کدوم بیشتره؟", nav) {
        when (val st = round.state) {
            is Load.Loading -> Box(Modifier.fillMaxSize(), Alignment.Center) { PawLoader(text = "در حال چیدن حیوانات…") }
            is Load.Fail -> Box(
                Modifier
                    .fillMaxSize()
                    .padding(16.dp)
                    .clip(RoundedCornerShape(28.dp))
                    .background(Color.White),
                Alignment.Center
            ) { ErrorView(st.msg) { round.reload() } }
            // A new ticket or tick starts the play state afresh
            is Load.Ok -> key(st.data.ticket, tick) {
                // onAgain increments tick, which fetches a new round and, through the enclosing
                // key, drops all of HigherPlay's remembered state.
                HigherPlay(st.data, nav) { tick += 1 }
            }
        }
    }
}

// Higher-or-lower quiz screen: the round state, the answer handling and the layout of the cards and texts.
@Composable
private fun HigherPlay(r: GameRound, nav: Navi, onAgain: () -> Unit) {
    // Index of the question on screen. It moves forward only after a correct pick.
    var roundIndex by remember { mutableIntStateOf(0) }
    // The count of correct answers in a row. It doubles as the score sent to the server.
    var streak by remember { mutableIntStateOf(0) }
    // Id of the tapped card, or null while waiting for a pick.
    var picked by remember { mutableStateOf<Int?>(null) }
    // Set after a wrong pick, once the reveal delay has passed.
    var over by remember { mutableStateOf(false) }
    // Increased on each correct answer and passed to Confetti.
    var boom by remember { mutableIntStateOf(0) }
    // Changed only on a wrong pick and passed to shake.
    var shakeKey by remember { mutableIntStateOf(0) }
    val haptic = LocalHapticFeedback.current
    val rounds = r.rounds
    // A round with no questions ends here before any play state is used.
    if (rounds.isEmpty()) {
        EmptyView("⚖️", "داده کافی برای بازی نیست")
        return
    }
    // The game ends on a wrong answer (over) or after the last question (roundIndex past the end).
    if (over || roundIndex >= rounds.size) {
        // Non-null only when a wrong pick ended the game, because roundIndex is not advanced on a
        // miss.
        val q = rounds.getOrNull(roundIndex)
        // Streaks of 10 or more get a trophy, 4 to 9 get a party emoji, and fewer get a flexed
        // arm. For example, a streak of 5 shows the party emoji.
        val emoji = if (streak >= 10) "🏆" else if (streak >= 4) "🎉" else "💪"
        // The win title applies only after every round. Otherwise the title states the streak.
        val title = if (roundIndex >= rounds.size) "همه دورها را بردی!" else fa(streak) + " پاسخ درست پشت سر هم"
        val sub = if (q != null) {
            // Shows the card whose id equals the answer: a if it matches, and b otherwise.
            val name = (if (q.answer == q.a.id) q.a else q.b).name
            "جواب درست: $name"
        } else {
            "تو یک جانورشناس واقعی هستی!"
        }
        // Correct is the streak and total is streak + 1. For example, a miss after 5 right answers
        // sends 5 of 6, and no move count is sent.
        GameEnd(emoji, title, sub, "higher", r.ticket, streak, 1 + streak, 0, nav, onAgain)
        return
    }
    // get cannot go out of range here, because the end check above returned whenever roundIndex ≥
    // size.
    val q = rounds.get(roundIndex)
    // Keyed on picked, so it runs once per pick. Setting picked back to null starts it again, and
    // then it does nothing.
    LaunchedEffect(picked) {
        val p = picked
        if (p != null) {
            // q is the question from the composition that set picked, which is the round that was
            // answered.
            if (p == q.answer) {
                streak++
                boom++
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                // The 1.1s pause leaves the green ring and both values on screen before the next
                // question slides in.
                delay(1100L)
                // Clearing picked before advancing hides the values and accepts taps again.
                picked = null
                roundIndex++
            } else {
                shakeKey++
                haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                // A longer 1.8s pause on a miss lets the player read the values before the end
                // screen.
                delay(1800L)
                over = true
            }
        }
    }
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 18.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Shown one-based, so index 0 reads as round 1.
                Text("دور " + fa(roundIndex + 1), color = Color.White, style = MaterialTheme.typography.titleSmall)
                Spacer(modifier = Modifier.weight(1.0f))
                // The streak counter pulses once it exceeds 1.
                Text("🔥 " + fa(streak), modifier = if (streak > 1) Modifier.pulse() else Modifier, color = Color(0xFFFDE68A), style = MaterialTheme.typography.titleMedium)
            }
            Spacer(modifier = Modifier.height(12.dp))
            // Animates whenever roundIndex changes. The new question enters from a third of its
            // height below while the old one leaves upward. Each side draws its own idx, so the
            // outgoing question keeps its content.
            AnimatedContent(roundIndex, transitionSpec = { slideInVertically(initialOffsetY = { it / 3 }) + fadeIn() togetherWith slideOutVertically(targetOffsetY = { -it / 3 }) + fadeOut() }, label = "hl") { idx ->
                val round = rounds.get(idx)
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Text("${round.emoji} ${round.q}", modifier = Modifier.fillMaxWidth(), color = Color.White, style = MaterialTheme.typography.headlineSmall, textAlign = TextAlign.Center)
                    Spacer(modifier = Modifier.height(14.dp))
                    // shake receives shakeKey, which changes only after a wrong pick.
                    Row(modifier = Modifier.fillMaxWidth().shake(shakeKey), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        // The null check allows one pick per round, and taps during the reveal
                        // delay are ignored.
                        HigherCard(round.a, picked, round.answer, Modifier.weight(1.0f), onClick = { if (picked == null) picked = round.a.id })
                        HigherCard(round.b, picked, round.answer, Modifier.weight(1.0f), onClick = { if (picked == null) picked = round.b.id })
                    }
                }
            }
            Spacer(modifier = Modifier.height(16.dp))
            Text("روی حیوانی بزن که فکر می‌کنی بیشتره. با اولین اشتباه بازی تمام می‌شود!", modifier = Modifier.fillMaxWidth(), color = Color.White.copy(alpha = 0.75f), style = MaterialTheme.typography.bodySmall, textAlign = TextAlign.Center)
        }
        Confetti(boom, Modifier.fillMaxSize())
    }
}

@Composable
private fun HigherCard(card: GameCard, picked: Int?, answer: Int, modifier: Modifier, onClick: () -> Unit) {
    // 0 = nothing picked yet, 1 = this card is the answer, 2 = this card is not the answer
    val state = when {
        // Before a pick both cards have a neutral ring. After it, the answer card turns green and
        // the other red, whichever was tapped.
        picked == null -> 0
        card.id == answer -> 1
        else -> 2
    }
    // The ring colour fades between states instead of switching at once.
    val ring by animateColorAsState(
        when (state) { 1 -> Color(0xFF22C55E); 2 -> Color(0xFFEF4444); else -> Color.White.copy(0.4f) }, label = "hr"
    )
    Column(
        modifier.shadow(12.dp, RoundedCornerShape(26.dp)).clip(RoundedCornerShape(26.dp))
            .background(Color.White).border(4.dp, ring, RoundedCornerShape(26.dp))
            .bounceClick(true, onClick).padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The thumbnail is used when present, and the full image otherwise. The emoji goes along
        // as well.
        NetImage(
            url = card.thumb.ifBlank { card.img }, emoji = card.emoji,
            modifier = Modifier.fillMaxWidth().aspectRatio(0.9f).clip(RoundedCornerShape(20.dp)),
            contentScale = ContentScale.Crop, emojiSize = 70.sp
        )
        Spacer(Modifier.height(8.dp))
        Text(card.name, color = Color(0xFF1F2937), style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
        // After a pick both cards reveal their value, coloured green on the answer card and red on
        // the other.
        AnimatedVisibility(visible = picked != null, enter = fadeIn() + scaleIn(spring(dampingRatio = 0.5f))) {
            Text(card.value, color = Color(if (state == 1) 0xFF15803D else 0xFFB91C1C),
                style = MaterialTheme.typography.titleSmall, textAlign = TextAlign.Center)
        }
        Spacer(Modifier.height(4.dp))
    }
}

// Memory game screen: loads a round, shows loading and failure states, and starts the play view.
// Bumping tick reloads the round and restarts the play view.
@Composable
fun MemoryScreen(nav: Navi) {
    // Increased by the play view's restart.
    var tick by remember { mutableIntStateOf(0) }
    // Loads a memory round, keyed on tick so each restart fetches a new one.
    val st = rememberLoad("memory", tick) { Api.gameRound("memory") }
    GameFrame("بازی حافظه حیوانات", nav) {
        when (val s = st.state) {
            is Load.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { PawLoader(text = "در حال چیدن کارت‌ها…") }
            is Load.Fail -> Box(Modifier.fillMaxSize().padding(16.dp).clip(RoundedCornerShape(28.dp)).background(Color.White), contentAlignment = Alignment.Center) { ErrorView(s.msg, onRetry = { st.reload() }) }
            is Load.Ok -> key(s.data.ticket, tick) {
                // Remembered inside the key block, so one lambda survives recompositions and a new
                // one is made when tick or ticket changes.
                val again = remember { { tick += 1 } }
                // Play state lives inside the key block, so a new ticket or tick starts with an
                // empty board.
                MemoryPlay(s.data, nav, again)
            }
        }
    }
}

@Composable
private fun MemoryPlay(round: GameRound, nav: Navi, onAgain: () -> Unit) {
    // Used both to key the deck and for the score submission.
    val ticket = round.ticket
    // A new ticket deals a newly shuffled deck.
    val deck = remember(ticket) { (round.cards + round.cards).shuffled() }
    // Deck positions of the cards currently face up. The effect below acts once it holds two.
    val open = remember { mutableStateListOf<Int>() }
    // Card ids of matched pairs, one entry for each pair found.
    val done = remember { mutableStateListOf<Int>() }
    // One move is counted for each pair of cards turned, whether or not they match.
    var moves by remember { mutableIntStateOf(0) }
    // Increased on each match and passed to Confetti.
    var boom by remember { mutableIntStateOf(0) }
    val haptic = LocalHapticFeedback.current
    // Distinct cards in the round. The deck holds each twice, so 8 cards make 16 tiles in the
    // 4-column grid.
    val pairs = round.cards.size

    // With no cards there is nothing to deal, so the empty view shows instead.
    if (pairs == 0) {
        EmptyView("🧠", "داده کافی برای بازی نیست"); return
    }
    // The game is done once a matched id has been recorded for every card.
    if (done.size == pairs) {
        // Finishing within pairs + 4 moves earns the trophy. With 8 pairs, 12 moves or fewer shows
        // it and 13 shows the party emoji.
        val stars = if (moves <= pairs + 4) "🏆" else "🎉"
        // Correct and total are both the pair count, and the moves go along.
        GameEnd(stars, "همه جفت‌ها را پیدا کردی!", "با ${fa(moves)} حرکت", "memory",
            round.ticket, pairs, pairs, moves, nav, onAgain)
        return
    }

    // Once two cards are face up, keep a matching pair or flip both back
    LaunchedEffect(open.size) {
        // Keyed on open.size, so it runs as cards are turned. After open.clear() the size drops to
        // 0 and the effect exits at once.
        if (open.size == 2) {
            moves++
            val a = open[0]; val b = open[1]
            // Two tiles match when the cards at both positions share an id, since each card was
            // dealt twice.
            if (deck[a].id == deck[b].id) {
                // The 380ms pause shows both faces before the pair is marked done and the face-up
                // list is cleared.
                delay(380); done.add(deck[a].id); boom++
                haptic.performHapticFeedback(HapticFeedbackType.LongPress); open.clear()
            } else { delay(850); open.clear() }
        }
    }

    Box(Modifier.fillMaxSize()) {
        Column(
            Modifier
                .fillMaxSize()
                .padding(horizontal = 14.dp), verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                Modifier.padding(horizontal = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Text("🧠 جفت‌ها: ${fa(done.size)} از ${fa(pairs)}", color = Color.White, style = MaterialTheme.typography.titleSmall)
                Spacer(Modifier.weight(1f))
                Text("حرکت: ${fa(moves)}", color = Color(0xFFFDE68A), style = MaterialTheme.typography.titleSmall)
            }
            Spacer(Modifier.height(10.dp))
            // Four fixed columns, so a full round's 16 tiles form a 4 by 4 grid.
            LazyVerticalGrid(
                columns = GridCells.Fixed(4), Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Each tile gets the whole deck, the shared open and done lists, and its own
                // position in the deck.
                itemsIndexed(deck) { idx, card ->
                    MemoryPlayItemContent(deck, open, done, idx)
                }
            }
        }
        // Declared after the Column, so it is drawn over the grid.
        Confetti(boom, Modifier.fillMaxSize())
    }
}
