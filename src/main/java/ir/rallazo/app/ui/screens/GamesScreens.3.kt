package ir.rallazo.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.rallazo.app.data.Api
import ir.rallazo.app.data.Store
import ir.rallazo.app.data.leaderboard
import ir.rallazo.app.ui.Navi
import ir.rallazo.app.ui.components.Load
import ir.rallazo.app.ui.components.rememberLoad

@Composable
fun LeaderboardScreen(nav: Navi) {
    // Plain remember, so the chosen period resets to "week" when this screen leaves composition.
    // The strings double as the reload key and the API argument.
    var period by remember { mutableStateOf("week") }
    // reloads when the period or the signed-in token changes
    val board = rememberLoad(period, Store.token) { Api.leaderboard(period) }
    LazyColumn(
        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
        contentPadding = PaddingValues(bottom = 40.dp)
    ) {
        item { Header("رتبه‌بندی", true, { nav.back() }) }
        item {
            androidx.compose.foundation.layout.Row(Modifier.fillMaxWidth().padding(16.dp, 4.dp), Arrangement.spacedBy(8.dp)) {
                Seg("این هفته", period == "week") { period = "week" }
                Seg("این ماه", period == "month") { period = "month" }
                Seg("همه زمان‌ها", period == "alltime") { period = "alltime" }
            }
        }
        // Header and period tabs sit above this branch, so they stay usable while a reload is
        // loading or has failed.
        when (val s = board.state) {
            is Load.Loading -> item { Loading() }
            is Load.Fail -> item { ErrorState(s.message) { board.reload() } }
            is Load.Ok -> {
                // take(3) tolerates shorter lists: two entries give a two-slot podium, and none
                // skips the podium entirely.
                val top = s.data.items.take(3)
                if (top.isNotEmpty()) item { Podium(top) }
                val m = s.data.me
                if (m != null) item {
                    // me pinned card
                    Row(Modifier.fillMaxWidth().padding(16.dp, 8.dp).clip(RoundedCornerShape(20.dp))
                        .background(Brush.horizontalGradient(listOf(Brand, Brand2)))
                        .padding(14.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        Emoji("🌟", 22)
                        Column(Modifier.weight(1f)) {
                            Text("رتبهٔ تو", fontSize = 11.sp, color = Color.White.copy(alpha = 0.9f), fontWeight = FontWeight.Bold)
                            // A null rank shows as "#—" while the best score still prints.
                            Fa("#${m.rank ?: "—"}  •  رکورد ${m.bestScore}", 14, Modifier, Color.White, FontWeight.Black)
                        }
                        Emoji("🌟", 22)
                    }
                }
                // With no items, itemsIndexed below adds nothing, and the footer still reads "0".
                if (s.data.items.isEmpty()) item { EmptyState("🏆", "هنوز نفری نیست که بازی کند") {} }
                val items = s.data.items
                // Keys must be unique within a LazyColumn, so each userId may appear only once.
                // Podium entries are listed here too. Example: scores 120 then 100 give the second
                // row "up"; the first row is always "same".
                itemsIndexed(items, key = { _, l -> "lb${l.userId}" }) { i, e ->
                    // trend: compare with the previous row's score
                    val ch = if (i == 0) "same" else if (items[i-1].bestScore > e.bestScore) "up" else if (items[i-1].bestScore < e.bestScore) "down" else "same"
                    LeaderRow(items, i, e, ch, period) ; Gap(8.dp)
                }
                item {
                    Fa("${s.data.items.size} بازیکن", 12, Modifier.fillMaxWidth().padding(16.dp), MaterialTheme.colorScheme.onSurfaceVariant, FontWeight.Bold)
                }
            }
        }
    }
}
