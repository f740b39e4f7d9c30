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

private val GAME_BG = Brush.verticalGradient(listOf(Color(0xFF13235B), Color(0xFF2B3F8F), Color(0xFF7C3AED)))

// Games listed on the games screen
private val GAME_LIST = listOf(
    GameEntry("quiz", "🎯", "این حیوان کیه؟", "حیوان را از روی عکس بشناس؛ ۱۰ سؤال با زمان\u200cسنج", 0xFF7C3AED, 0xFFDB2777),
    GameEntry("higher", "⚖️", "کدوم بیشتره؟", "سنگین\u200cتر، سریع\u200cتر یا پرعمرتر؟ تا اولین اشتباه ادامه بده", 0xFFF97316, 0xFFEAB308),
    GameEntry("memory", "🧠", "بازی حافظه حیوانات", "۸ جفت کارت را با کمترین حرکت پیدا کن", 0xFF0EA5E9, 0xFF22C55E),
)

@Composable
fun GamesScreen(nav: Navi) {
    val board = rememberLoad("board-week", Store.token) { Api.leaderboard("week") }
    // Runs again whenever Store.token changes. It is skipped when logged out, and runCatching
    // swallows any failure from Api.me so it cannot crash the screen.
    LaunchedEffect(Store.token) { if (Store.loggedIn) runCatching { Api.me() } }
    LazyColumn(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background), contentPadding = PaddingValues(bottom = 40.dp)) {
        item { GamesHeader(nav) }
        item { GamesHero(nav) }
        itemsIndexed(GAME_LIST) { _, g -> GameListItem(g, nav) }
        // weekly leaderboard: top 10
        item { WeekLeaderboardHeader(nav) }
        when (val s = board.state) {
            is Load.Loading -> item { BoardLoading() }
            is Load.Fail -> item { BoardFail(s, board) }
            is Load.Ok -> {
                // On an empty list the itemsIndexed below adds nothing, so only BoardEmpty shows.
                if (s.data.items.isEmpty()) item { BoardEmpty() }
                // Rows are keyed by userId, so a userId repeated within the top 10 would make
                // LazyColumn throw on the duplicate key. The "lw" prefix keeps these keys apart
                // from any other keyed item.
                itemsIndexed(s.data.items.take(10), key = { _, l -> "lw${l.userId}" }) { i, l -> LeaderRow(i, l) }
            }
        }
        item { TestimonialsCard() }
    }
}
