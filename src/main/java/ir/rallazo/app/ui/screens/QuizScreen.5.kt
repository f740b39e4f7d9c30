package ir.rallazo.app.ui.screens

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import ir.rallazo.app.data.QuizQuestion
import ir.rallazo.app.ui.components.fa
import kotlin.math.ceil

@Composable
fun QuizPlay(qCount: Int, qs: List<QuizQuestion>, nav: NavController, onSubmit: suspend (Int, Int) -> Int) {
    // A zero or negative count falls back to 10 questions.
    val effectiveCount = if (qCount > 0) qCount else 10
    // Shuffled once per qs instance, so recomposition keeps the order. With fewer questions than
    // effectiveCount, total is just qs.size.
    val qsShuffled = remember(qs) { qs.shuffled() }.take(effectiveCount)
    var i by remember { mutableIntStateOf(0) }
    var score by remember { mutableIntStateOf(0) }
    var correct by remember { mutableIntStateOf(0) }
    var streak by remember { mutableIntStateOf(0) }
    var picked by remember { mutableStateOf<Int?>(null) }
    var gained by remember { mutableIntStateOf(0) }
    var shakeKey by remember { mutableIntStateOf(0) }
    var booms by remember { mutableIntStateOf(0) }
    val haptic = LocalHapticFeedback.current
    val total = qsShuffled.size
    val q = qsShuffled.getOrNull(i)
    LaunchedEffect(Unit) { unlockAchievement("first_quiz") }
    // Keyed on q so each question starts with its own full timer.
    val timer = remember(q) { Animatable(1f) }
    // Restarts whenever q or picked changes. A pick cancels the running animateTo, so the timeout
    // steps below run only when the full 15 s pass with no pick. Setting picked to -1 then marks
    // the question as timed out.
    LaunchedEffect(q, picked) {
        if (q != null && picked == null) {
            timer.snapTo(1f)
            timer.animateTo(0f, tween(15000, easing = LinearEasing))
            val ans = q.answer
            picked = -1
            streak = 0
            gained = 0
            shakeKey++
            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        }
    }

    fun answer(id: Int) {
        // The picked guard stops a second tap from scoring twice. q!! holds because answer is
        // called only from option clicks, which are composed after the q == null return.
        if (picked != null) return; picked = id; val ok = id == q!!.answer
        if (ok) {
            // timer.value falls from 1 to 0, so this is 0..10 and rewards speed. For example, with
            // 0.73 left, fast is 7. If the streak was already 2, bonus is 7 + 5 and gained is 10 +
            // 12 = 22.
            val fast = (timer.value * 10).toInt()
            val bonus = fast + if (streak >= 2) 5 else 0
            gained = 10 + bonus
            score += gained
            correct++
            streak++; booms++
            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        } else {
            gained = 0
            streak = 0
            shakeKey++
            haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
        }
    }

    // Any pick other than the right answer, including the -1 timeout, tints the background red.
    val bgColor by androidx.compose.animation.animateColorAsState(
        if (picked != null) { if (picked == q?.answer) GGreen.copy(alpha = 0.08f) else GRed.copy(alpha = 0.08f) }
        else Color.Transparent,
        tween(250)
    )
    if (q == null || picked != null && picked == -2) return
    val ansColor = when { picked == null -> null; picked == q.answer -> GGreen; picked == -1 -> GAmber; else -> GRed }
    Box(
        Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .background(bgColor)
    ) {
        Box(
            Modifier
                .fillMaxWidth()
                .height(180.dp)
                .background(Brush.verticalGradient(listOf(GBlue.copy(alpha = 0.18f), Color.Transparent)))
        )
        Column(Modifier.padding(horizontal = 14.dp, vertical = 6.dp)) {
            // HEADER
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Setting i to total makes q null, so the early return below draws nothing.
                IconBtn(Icons.Default.Close) { i = total }
                Spacer(Modifier.width(10.dp))
                Column(Modifier.weight(1f)) {
                    // i is zero-based, so the dots show the one-based position.
                    LinearDots(i + 1, total)
                }
                Spacer(Modifier.width(10.dp))
                // score pill
                AnimatedContent(score.toString(), transitionSpec = {
                    (slideInVertically { -it } + fadeIn()).togetherWith(slideOutVertically { it } + fadeOut())
                }, label = "") {
                    GlassPill("🏅", faDigits(it))
                }
            }
            Spacer(Modifier.height(12.dp))
            // TIMER RING
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                TimerRing(timer.value, Modifier.size(52.dp))
                if (streak >= 2) Box(
                    Modifier
                        .align(Alignment.CenterEnd)
                        .clip(RoundedCornerShape(99.dp))
                        .background(GOrange.copy(0.2f))
                        .padding(horizontal = 8.dp, vertical = 4.dp)
                ) { Text("🔥 ${faDigits(streak)} تا", color = GOrange, fontWeight = FontWeight.Black, fontSize = 12.sp) }
            }
            Spacer(Modifier.height(10.dp))
            // QUESTION CARD
            key(i) {
                // Inside key(i), so this style state is rebuilt for each question.
                val sCard = rememberCardStyle(28, tint = GBlue, hi = 0.6f)
                PopCard(Modifier.fillMaxWidth(), style = sCard, pad = 20) {
                    Column {
                        Text(q.category, color = GBlue, fontSize = 11.sp, fontWeight = FontWeight.Black)
                        Spacer(Modifier.height(8.dp))
                        Text(q.text, color = MaterialTheme.colorScheme.onSurface, fontSize = 47.sp, fontWeight = FontWeight.Black, lineHeight = 32.sp)
                    }
                }
            }
            Spacer(Modifier.height(12.dp))
            Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                q.options.forEachIndexed { idx, opt ->
                    val isR = picked != null
                    val isC = idx == q.answer
                    val isW = isR && idx == picked && picked != q.answer
                    val border = when {
                        isC -> GGreen; isW -> GRed; isR -> GBorder; else -> GBorder2
                    }
                    val bg by animateColorAsState(when {
                        isC -> GGreen.copy(0.10f); isW -> GRed.copy(0.10f); isR -> MaterialTheme.colorScheme.surface; else -> MaterialTheme.colorScheme.surface
                    }, label = "")
                    val pressed = remember { Animatable(1f) }
                    // Keyed on shakeKey as well, so each new wrong pick replays the shake. A
                    // timeout also bumps shakeKey, but no option has isW then, so nothing shakes.
                    LaunchedEffect(isW, shakeKey) {
                        if (isW) {
                            pressed.animateTo(0.96f, tween(60))
                            pressed.animateTo(1.06f, tween(60))
                            pressed.animateTo(0.98f, tween(60))
                            pressed.animateTo(1f, tween(80))
                        }
                    }
                    // Only four letters are given. A fifth option or later falls back to "·"
                    // through getOrElse.
                    val letters = listOf("آ", "ب", "پ", "ت")
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .scale(pressed.value)
                            .clip(RoundedCornerShape(18.dp))
                            .background(bg)
                            .border(1.5.dp, border, RoundedCornerShape(18.dp))
                            .clickable(!isR) { answer(idx) }
                            .padding(horizontal = 14.dp, vertical = 13.dp)
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Box(
                                Modifier
                                    .size(30.dp)
                                    .clip(CircleShape)
                                    .background(if (isC) GGreen.copy(0.2f) else if (isW) GRed.copy(0.2f) else MaterialTheme.colorScheme.onBackground.copy(0.06f)),
                                contentAlignment = Alignment.Center
                            ) { Text(letters.getOrElse(idx) { "·" }, fontWeight = FontWeight.Black, fontSize = 12.sp, color = when { isC -> GGreen; isW -> GRed; else -> MaterialTheme.colorScheme.onBackground.copy(0.7f) }) }
                            Spacer(Modifier.width(10.dp))
                            Text(opt, color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Bold, fontSize = 14.sp, modifier = Modifier.weight(1f))
                            AnimatedVisibility(isR) {
                                Text(if (isC) "✓" else if (isW) "✕" else "", color = if (isC) GGreen else GRed, fontWeight = FontWeight.Black, fontSize = 14.sp)
                            }
                        }
                    }
                }
            }
            Spacer(Modifier.height(12.dp))
            AnimatedVisibility(picked != null, enter = slideInVertically { it } + fadeIn(), exit = slideOutVertically { it } + fadeOut()) {
                // A timeout (-1) gets its own amber accent instead of the red used for a wrong
                // pick.
                val ok = picked == q.answer; val timedOut = picked == -1; val accent = if (ok) GGreen else if (timedOut) GAmber else GRed
                Column {
                    PopCard(Modifier.fillMaxWidth(), accentColor = accent, style = CardStyle(r = 20, tint = accent, hi = 0.5f)) {
                        Column {
                            Text(if (ok) "چه خوب! 🎉" else if (timedOut) "وقتت تموم شد ⌛" else "اوه، نه! 😬", color = accent, fontWeight = FontWeight.Black, fontSize = 16.sp)
                            Text(if (ok) "سریع بولدوزر → +118 🪙${if (streak >= 3) " · 🔥${faDigits(streak)}" else ""}" else "جواب درست: ${q.options[q.answer]}", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp, lineHeight = 19.sp, modifier = Modifier.padding(top = 2.dp))
                        }
                    }
                    Spacer(Modifier.height(8.dp))
                    // On the last question, the totals travel in the route and popUpTo("home")
                    // clears the stack above home. Otherwise, bumping i changes q, which gives a
                    // fresh timer and restarts the countdown effect.
                    BigBtn(if (i + 1 >= total) "کارنامه 🎓" else "بعدی ✨", Modifier, safePrimary,
                        onClick = { if (i + 1 >= total) nav.navigate("quizResult/$score/$correct/$total/$booms") { popUpTo("home") } else { i++; picked = null } }
                    )
                }
            }
        }
    }
}


// ── TIMER RING ────────────────────────────────────────────────────────────────
@Composable
private fun TimerRing(v: Float, m: Modifier = Modifier) {
    // More than half the time left shows green, more than a quarter shows amber, and the rest
    // shows red.
    val c = if (v > 0.5f) Color(0xFF22C55E) else if (v > 0.25f) Color(0xFFF59E0B) else Color(0xFFEF4444)
    Box(m.clip(CircleShape).background(Color.Black.copy(0.45f)), contentAlignment = Alignment.Center) {
        Canvas(Modifier.fillMaxSize().padding(5.dp)) {
            // faint full track, then the remaining time as an arc from the top
            val stroke = Stroke(width = 4.dp.toPx(), cap = StrokeCap.Round)
            drawArc(c.copy(alpha = 0.2f), 0f, 360f, false, style = stroke)
            // Starts at the top (-90°) and sweeps clockwise in proportion to the time left. For
            // example, v = 0.5 draws 180°.
            drawArc(c, -90f, 360f * v, false, style = stroke)
        }
        // ceil keeps the label above 0 until time is fully up. For example, v = 0.01 gives 15 ×
        // 0.01 = 0.15, which shows 1. The 15 matches the 15000 ms countdown.
        Text(fa(ceil(15 * v).toInt()), color = Color.White, fontWeight = FontWeight.Black)
    }
}
