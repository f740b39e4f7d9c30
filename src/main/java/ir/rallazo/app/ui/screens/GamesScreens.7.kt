package ir.rallazo.app.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.rallazo.app.ui.Navi
import ir.rallazo.app.ui.components.bounceClick
import kotlinx.coroutines.delay

// End-of-game screen: animated emoji, title, subtitle, score box and two action buttons,
// with confetti fired shortly after it appears.
@Composable
private fun GameEnd(emoji: String, title: String, sub: String, game: String, ticket: String, correct: Int, total: Int, moves: Int, nav: Navi, onAgain: () -> Unit) {
    // Starts at 0 and becomes 1 once, 250 ms after this screen enters composition, so Confetti
    // sees a single change of value.
    val boom = remember { mutableIntStateOf(0) }
    LaunchedEffect(Unit) { delay(250); boom.intValue = 1 }
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
            val pop = remember { Animatable(0f) }
            // A damping ratio of 0.35 lets the spring overshoot 1 and settle back, so the emoji
            // grows slightly past full size before resting.
            LaunchedEffect(Unit) { pop.animateTo(1f, spring(0.35f, 200f)) }
            // Rotation shrinks with scale: at pop 0 the emoji is turned 90°, at 0.5 it is 45°, at
            // 1 it is 0°, and an overshoot to 1.1 tilts it to -9°.
            Text(emoji, fontSize = 110.sp, modifier = Modifier.graphicsLayer { scaleX = pop.value; scaleY = pop.value; rotationZ = (1f - pop.value) * 90f })
            Text(title, style = MaterialTheme.typography.headlineSmall, color = Color.White, textAlign = TextAlign.Center)
            Text(sub, style = MaterialTheme.typography.bodyMedium, color = Color.White.copy(alpha = 0.85f), textAlign = TextAlign.Center)
            Spacer(Modifier.height(18.dp))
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
        // Placed after the Column in the Box so it is drawn over the score and buttons.
        Confetti(boom.intValue, Modifier.fillMaxSize())
    }
}
