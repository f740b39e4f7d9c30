package ir.rallazo.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.rallazo.app.data.Leader
import ir.rallazo.app.data.Store
import ir.rallazo.app.ui.components.Avatar
import ir.rallazo.app.ui.components.fa
import ir.rallazo.app.ui.components.pulse
import ir.rallazo.app.ui.theme.Brand
import ir.rallazo.app.ui.theme.LocalExtra

// One leaderboard entry: rank medal or number, avatar, name and level, and points.
// The current user's row is highlighted with the primary container and an orange border.
@Composable
fun LeaderRow(l: Leader, modifier: Modifier = Modifier) {
    val me = Store.me
    // With no current user, no row is highlighted. Matching is by user id, not by name.
    val isMe = me != null && me.id == l.userId
    // Ranks 1 to 3 map to medal indices 0 to 2, so rank 2 gives index 1 and the silver medal. Rank
    // 0, negative ranks or ranks above 3 give null and fall back to the numeric rank.
    val medal = listOf("🥇", "🥈", "🥉").getOrNull(l.rank - 1)
    Row(
        modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(if (isMe) MaterialTheme.colorScheme.primaryContainer else LocalExtra.current.card)
            .then(if (isMe) Modifier.border(2.dp, Brand.orange, RoundedCornerShape(18.dp)) else Modifier)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The fixed 34dp slot keeps avatars aligned whether the row shows a medal or a number.
        Box(Modifier.width(34.dp), contentAlignment = Alignment.Center) {
            // Only the first place pulses.
            if (medal != null) Text(medal, fontSize = 24.sp, modifier = if (l.rank == 1) Modifier.pulse() else Modifier)
            else Text(fa(l.rank), color = LocalExtra.current.muted, style = MaterialTheme.typography.titleSmall)
        }
        Avatar(l.avatar, l.name, 40.dp)
        Spacer(Modifier.width(10.dp))
        // Weight makes this column take the leftover width, so the points stay at the row's end.
        Column(Modifier.weight(1f)) {
            Text(l.name + (if (isMe) " (شما)" else ""), style = MaterialTheme.typography.titleSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text("${l.level} · ${fa(l.games)} بازی", style = MaterialTheme.typography.labelSmall, color = LocalExtra.current.muted)
        }
        Text(fa(l.points), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Black, color = Brand.orange)
    }
}
