package ir.rallazo.app.ui.screens

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.rallazo.app.data.Store
import ir.rallazo.app.ui.Navi
import ir.rallazo.app.ui.components.BackButton
import ir.rallazo.app.ui.components.ErrorView
import ir.rallazo.app.ui.components.PawLoader
import ir.rallazo.app.ui.components.bounceClick
import ir.rallazo.app.ui.components.floaty

private const val SECONDS = 15

private val QUIZ_BG = Brush.verticalGradient(
    listOf(Color(0xFF4C1D95), Color(0xFF7C3AED), Color(0xFFDB2777))
)

// ---------- Screen ----------
@Composable
fun QuizScreen(nav: Navi) {
    // Held with remember, so a recreated screen starts again at Intro.
    var phase by remember { mutableStateOf<Phase>(Phase.Intro) }
    // Tied to this composition, so a quiz load still running is cancelled when the screen leaves.
    val scope = rememberCoroutineScope()

    // Six decorations are staggered: x runs 30 to 305 dp in 55 dp steps, y cycles 90, 300, 510 dp,
    // and floaty's second argument grows by 300 per item (2600 to 4100) so they don't move in
    // step.
    Box(Modifier.fillMaxSize().background(QUIZ_BG)) {
        // floaties
        listOf("✨", "⭐", "🐾", "✨", "🌟", "🐾").forEachIndexed { i, e ->
            Text(
                e, fontSize = 22.sp,
                modifier = Modifier
                    .padding(start = (30 + i * 55).dp, top = (90 + (i % 3) * 210).dp)
                    .floaty(14f, 2600 + i * 300)
                    .graphicsLayer { alpha = 0.35f }
            )
        }

        Column(
            Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding(),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
        ) {
            // Top bar
            Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                BackButton(tint = Color.White.copy(alpha = 0.18f)) { nav.back() }
                Spacer(Modifier.width(12.dp))
                // weight(1f) takes the spare width, pushing the trophy to the row's end.
                Text("این حیوان کیه؟", color = Color.White, style = MaterialTheme.typography.titleLarge,
                    modifier = Modifier.weight(1f))
                // Clip comes before the background and click, so the tint and touch area are
                // circular; padding comes last so it sits inside the circle.
                Text("🏆",
                    fontSize = 24.sp,
                    modifier = Modifier
                        .clip(CircleShape)
                        .background(Color.White.copy(alpha = 0.18f))
                        .bounceClick { nav.go("leaderboard") }
                        .padding(8.dp))
            }

            // Enter takes 350 ms and exit only 200 ms, so the old phase is gone before the new one
            // settles.
            AnimatedContent(
                targetState = phase, modifier = Modifier.weight(1f),
                transitionSpec = {
                    fadeIn(tween(350)) + scaleIn(initialScale = 0.92f) togetherWith fadeOut(tween(200))
                }, label = "phase"
            ) { p ->
                when (p) {
                    // Start, retry and play-again all use the same launcher.
                    Phase.Intro -> QuizIntro(onStart = { scope.launchQuiz { phase = it } })
                    Phase.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        PawLoader(text = "در حال چیدن سؤال‌ها…")
                    }
                    is Phase.Error -> Box(
                        Modifier.fillMaxSize().padding(16.dp).clip(RoundedCornerShape(28.dp))
                            .background(Color.White), contentAlignment = Alignment.Center
                    ) {
                        ErrorView(p.msg) { scope.launchQuiz { phase = it } }
                    }
                    is Phase.Play -> QuizPlay(p.qs) { score, correct ->
                        Store.quizDone(score)
                        // The score is stored before leaving Play; the question count and ticket
                        // carry over into Result.
                        phase = Phase.Result(score, correct, p.qs.size, p.ticket)
                    }
                    is Phase.Result -> QuizResult(p, nav, onAgain = { scope.launchQuiz { phase = it } }) { nav.back() }
                }
            }
        }
    }
}
