package ir.rallazo.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.rallazo.app.ui.Navi
import ir.rallazo.app.ui.components.BackButton
import ir.rallazo.app.ui.components.bounceClick
import ir.rallazo.app.ui.components.floaty

// Shared frame for game screens: background, floating emoji, a header row with back and
// leaderboard buttons, then the screen's own content.
@Composable
private fun GameFrame(title: String, nav: Navi, content: @Composable ColumnScope.() -> Unit) {
    // Box draws children in order, so the emoji come first and sit behind the header and content.
    // For i=4: start 30+4*55=250dp, top 90+(4%3)*210=300dp, cycle 2600+4*300=3800.
    Box(Modifier.fillMaxSize().background(GAME_BG)) {
        // تزئینات شناور پس‌زمینه — هر کدام با زمان‌بندی متفاوت
        listOf("✨", "⭐", "🐾", "✨", "🌟", "🐾")
            .forEachIndexed { i, e ->
                Text(e, modifier = Modifier.padding(start = (30 + i*55).dp, top = (90 + (i%3)*210).dp)
                    .floaty(14f, 2600 + i*300)
                    .graphicsLayer { alpha = 0.30f }, fontSize = 22.sp)
            }
        // Insets go on the Column only, so the background still fills behind the system bars while
        // the header and content stay clear of them.
        Column(Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding()) {
            Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                BackButton(bg = Color.White.copy(0.18f)) { nav.back() }
                Spacer(Modifier.width(12.dp))
                // Weight takes the leftover width, which pushes the trophy to the row's end.
                Text(title, Modifier.weight(1f), color = Color.White, style = MaterialTheme.typography.titleLarge)
                // دکمهٔ رکورد برترین‌ها
                Text("🏆", Modifier.clip(CircleShape).background(Color.White.copy(0.18f)).bounceClick {
                    // Clip and background come before padding, so the circle includes the 8dp
                    // around the emoji.
                    nav.go("leaderboard") }.padding(8.dp),
                    fontSize = 24.sp)
            }
            // Content runs in this ColumnScope, so it stacks below the header and can use weight.
            content()
        }
    }
}
