package ir.rallazo.app.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.rallazo.app.data.Leader
import ir.rallazo.app.ui.components.Avatar
import ir.rallazo.app.ui.components.fa
import ir.rallazo.app.ui.components.floaty
import kotlinx.coroutines.delay

/**
 * The podium view that lays out the top three leaders, with staggered
 * growing bars, avatars, names and points.
 */
@Composable
private fun Podium(top: List<Leader>) {
    // Order is second, first, third, so the winner stands in the middle. listOfNotNull drops
    // missing places when fewer than three leaders are given.
    val order = listOfNotNull(top.getOrNull(1), top.getOrNull(0), top.getOrNull(2))
    Row(Modifier.fillMaxWidth().padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Bottom) {
        order.forEach { l ->
            val h = when (l.rank) { 1 -> 120.dp; 2 -> 92.dp; else -> 74.dp }
            val grow = remember { Animatable(0f) }
            LaunchedEffect(Unit) {
                // Bars rise in rank order: first after 150 ms, second at 300 ms, third at 450 ms.
                delay(l.rank * 150L)
                // A damping ratio below 1 overshoots, so a bar briefly grows past full height
                // before settling.
                grow.animateTo(1f, spring(dampingRatio = 0.55f, stiffness = 200f))
            }
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top) {
                // Rank must be 1..3, since the medal is picked by rank - 1 and any other rank
                // throws.
                Text(listOf("👑", "🥈", "🥉")[l.rank - 1], Modifier.floaty(5f), fontSize = 26.sp)
                Avatar(l.avatar, l.name, if (l.rank == 1) 64.dp else 52.dp)
                Text(l.name, style = MaterialTheme.typography.labelLarge,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
                // Height scales from 0 to h. For example, the first-place bar is 120.dp * 0.5 =
                // 60.dp halfway through.
                Box(Modifier.fillMaxWidth().height(h * grow.value)
                    .clip(RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
                    .background(Brush.verticalGradient(when (l.rank) {
                        1 -> listOf(Color(0xFFFDE68A), Color(0xFFF59E0B))
                        2 -> listOf(Color(0xFFE5E7EB), Color(0xFF9CA3AF))
                        else -> listOf(Color(0xFFFED7AA), Color(0xFFC2410C))
                    })),
                    contentAlignment = Alignment.TopCenter) {
                    Text(fa(l.points), Modifier.padding(top = 8.dp),
                        color = Color(0xFF1F2937), fontWeight = FontWeight.Black)
                }
            }
        }
    }
}
