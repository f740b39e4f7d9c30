package ir.rallazo.app.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.rallazo.app.data.Store
import ir.rallazo.app.ui.Navi
import ir.rallazo.app.ui.components.CountUp
import ir.rallazo.app.ui.components.bounceClick
import ir.rallazo.app.ui.components.fa
import kotlinx.coroutines.delay

@Composable
private fun QuizResult(r: Phase.Result, nav: Navi, onAgain: () -> Unit, onExit: () -> Unit) {
    // ستاره‌ها و پیام بر اساس درصد
    val stars = when {
        // The thresholds are fractions of total. With 10 questions, 9 correct gives 3 stars, 6
        // gives 2 and 3 gives 1. With total 0 and correct 0, every comparison holds, so stars is
        // 3.
        r.correct >= r.total * 0.9 -> 3
        r.correct >= r.total * 0.6 -> 2
        r.correct >= r.total * 0.3 -> 1
        else -> 0
    }
    val title = when (stars) {
        3 -> "فوق‌العاده! تو یک کارشناس حیات وحشی 🏆"; 2 -> "عالی بود! 👏"
        1 -> "خوب بود، باز هم تمرین کن 💪"; else -> "دوباره امتحان کن 🙂"
    }
    var boom by remember { mutableIntStateOf(0) }
    // boom is set to 1 only once, 300 ms after entry, and only for 2 or more stars. Otherwise the
    // Confetti trigger stays 0.
    LaunchedEffect(Unit) { delay(300); if (stars >= 2) boom = 1 }

    Box(Modifier.fillMaxSize()) {
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // جایزه، با ورود فنری
            val pop = remember { Animatable(0f) }
            // A damping ratio of 0.35 makes the spring overshoot, so the scale briefly passes 1.
            // The rotation then swings slightly past 0 before settling.
            LaunchedEffect(Unit) { pop.animateTo(1f, spring(stiffness = 200f, dampingRatio = 0.35f)) }
            Text(
                if (stars >= 2) "🏆" else "🎖️", fontSize = 120.sp,
                modifier = Modifier.graphicsLayer { scaleX = pop.value; scaleY = pop.value;
                    rotationZ = (1 - pop.value) * 90f }
            )
            // ستاره‌ها با تأخیر
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // All three slots always animate in; stars not earned show as an outline.
                repeat(3) { i ->
                    val s = remember { Animatable(0f) }
                    LaunchedEffect(Unit) {
                        // The stars start at 500, 750 and 1000 ms, one after another. Each has its
                        // own Animatable, so they animate independently.
                        delay(500 + i * 250L)
                        s.animateTo(1f, spring(dampingRatio = 0.3f))
                    }
                    Text(if (i < stars) "⭐" else "☆", fontSize = 44.sp, color = Color(0xFFFDE68A),
                        modifier = Modifier.graphicsLayer { scaleX = s.value; scaleY = s.value })
                }
            }
            Spacer(Modifier.height(16.dp))
            Text(title, color = Color.White, textAlign = TextAlign.Center,
                style = MaterialTheme.typography.headlineSmall)
            Spacer(Modifier.height(10.dp))
            // امتیاز با شمارنده
            Row(verticalAlignment = Alignment.CenterVertically) {
                CountUp(r.score, style = MaterialTheme.typography.displayMedium, color = Color.White, durationMs = 1600)
                Text(" امتیاز", color = Color.White, style = MaterialTheme.typography.titleMedium)
            }
            // The >= means a score equal to the stored best also shows the record line. Requiring
            // score > 0 keeps a zero score from matching a zero best.
            Text(fa(r.correct) + " پاسخ درست از " + fa(r.total) +
                if (r.score >= Store.quizBest && r.score > 0) " · رکورد جدید! 🎉" else "",
                color = Color.White.copy(alpha = .85f))
            Spacer(Modifier.height(16.dp))
            ScoreBox("quiz", r.ticket, r.correct, r.total, 0, nav)
            Spacer(Modifier.height(20.dp))
            Box(Modifier.fillMaxWidth().clip(CircleShape).background(Color.White)
                .bounceClick(true, onAgain).padding(vertical = 15.dp),
                contentAlignment = Alignment.Center) {
                Text("دوباره بازی کن 🔄", color = Color(0xFF7C3AED), style = MaterialTheme.typography.titleMedium)
            }
            Spacer(Modifier.height(10.dp))
            Box(Modifier.fillMaxWidth().clip(CircleShape).background(Color.White.copy(alpha = .18f))
                .bounceClick(onClick = onExit).padding(vertical = 15.dp),
                contentAlignment = Alignment.Center) {
                Text("بازگشت", color = Color.White, style = MaterialTheme.typography.titleMedium)
            }
        }
        // Confetti is the last child of the Box, so it is drawn over the column.
        Confetti(trigger = boom, modifier = Modifier.fillMaxSize())
    }
}
