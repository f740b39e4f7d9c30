package ir.rallazo.app.ui.screens

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.rallazo.app.data.QuizQuestion
import ir.rallazo.app.ui.components.CountUp
import ir.rallazo.app.ui.components.NetImage
import ir.rallazo.app.ui.components.bounceClick
import ir.rallazo.app.ui.components.fa
import ir.rallazo.app.ui.components.pulse
import ir.rallazo.app.ui.components.shake
import kotlinx.coroutines.launch

/**
 * Sets both the animation length and the seconds shown on the ring.
 */
private val TIME_LIMIT_MS = 15_000

@Composable
fun QuizScreen(vm: GameViewModel, onBack: () -> Unit) {
    // Starts on one of the choices SetupView offers, so one chip shows as selected.
    var qCount by remember { mutableIntStateOf(25) }
    var best by remember { mutableIntStateOf(0) }
    var playing by remember { mutableStateOf(false) }
    var result by remember { mutableStateOf<Pair<Int, Int>?>(null) } // score, correct
    var questions by remember { mutableStateOf<List<QuizQuestion>>(emptyList()) }
    var fetchedOnce by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    LaunchedEffect(Unit) { best = vm.getQuizBest() }

    Background(Brush.verticalGradient(listOf(CoralL, PeachL))) {
        Column(Modifier.fillMaxSize().padding(bottom = 18.dp)) {
            Header(
                title = "🧠 ${fa(qCount)} سؤال",
                onBack = { if (playing) { playing = false; result = null } else onBack() },
                trailing = { HudNumber("🏆", best) },
                modifier = Modifier.padding(top = 14.dp, bottom = 10.dp),
            )
            when {
                // newRecord is recomputed against whatever best holds at each recomposition, and
                // best is re-read asynchronously.
                result != null -> ResultView(score = result!!.first, correct = result!!.second, total = qCount,
                    newRecord = result!!.first > best, best = best, modifier = Modifier.weight(1f)) {
                    playing = false; result = null
                }
                !playing -> SetupView(
                    count = qCount, onCount = { qCount = it },
                    modifier = Modifier.weight(1f),
                ) {
                    // The cost is taken on start, before any questions are available.
                    vm.removeHearts(GameViewModel.QUIZ_COST)
                    // Leaving and re-entering play removes QuizPlay from composition, so its
                    // remembered score, streak and index start fresh.
                    questions = emptyList(); fetchedOnce = false; playing = true
                }
                else -> QuizPlay(questions) { score, correct ->
                    vm.addPet(score)
                    // prev is captured before the launches so the toast compares against the best
                    // from before this quiz. The two coroutines run independently.
                    val prev = best
                    scope.launch { vm.recordQuiz(score, correct) }
                    scope.launch { best = vm.getQuizBest() }
                    result = Pair(score, correct)
                    // A score of 0 never triggers the record toast, even when best is also 0.
                    if (score > prev && score > 0) vm.toast("🏆 رکورد جدید سؤالات!")
                }
            }
        }
    }
    // Drawn after the background so it sits on top; its text depends on fetchedOnce, which start
    // clears.
    if (playing) LoadingOverlay(if (fetchedOnce) "بارگذاری سؤال برای مرحله بعد...." else "در حال ساخت سؤالات...", modifier = Modifier.fillMaxSize())
}

@Composable
private fun SetupView(count: Int, onCount: (Int) -> Unit, modifier: Modifier, onStart: () -> Unit) {
    Column(
        modifier
            .padding(horizontal = 18.dp)
            .clip(RoundedCornerShape(26.dp))
            .background(Color.White)
            .padding(18.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("کوییس ${fa(count)} سوالی 🧠", style = MaterialTheme.typography.headlineSmall, color = TxtDark, fontWeight = FontWeight.Black)
        Spacer(Modifier.height(8.dp))
        Text(
            "هر پاسخ درست ⭐ × ضریب ⚡، پاسخ غلط ❤️ تو. (${fa(GameViewModel.QUIZ_COST)} ❤️ هزینه شروع)",
            style = MaterialTheme.typography.bodyMedium, color = TxtMed, textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(14.dp))
        Text("تعداد سؤال:", style = MaterialTheme.typography.labelMedium, color = TxtMed)
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            listOf(10, 25, 50).forEach { n ->
                val on = count == n
                Box(
                    Modifier.clip(CircleShape).background(if (on) Primary else Color(0xFFFFF0EB))
                        .bounceClick { onCount(n) }.padding(horizontal = 18.dp, vertical = 9.dp),
                ) {
                    Text(fa(n), color = if (on) Color.White else TxtDark, fontWeight = FontWeight.ExtraBold)
                }
            }
        }
        Spacer(Modifier.height(18.dp))
        Box(Modifier.clip(CircleShape).background(Brush.horizontalGradient(listOf(Primary, PrimarySoft)))
            .bounceClick(onStart).padding(horizontal = 34.dp, vertical = 13.dp)) {
            Text("▶ شروع کوییس", color = Color.White, fontWeight = FontWeight.ExtraBold, fontSize = 17.sp)
        }
    }
}

@Composable
private fun QuizPlay(
    qs: List<QuizQuestion>, onEnd: (score: Int, correct: Int) -> Unit,
) {
    var index by remember { mutableIntStateOf(0) }
    var score by remember { mutableIntStateOf(0) }
    var correct by remember { mutableIntStateOf(0) }
    var streak by remember { mutableIntStateOf(0) }
    var picked by remember { mutableStateOf<Int?>(null) }
    // shakeKey and boom are counters; each increment retriggers the shake or confetti even if the
    // value was already nonzero.
    var shakeKey by remember { mutableIntStateOf(0) }
    var boom by remember { mutableIntStateOf(0) }
    var gained by remember { mutableIntStateOf(0) }
    val timer = remember { Animatable(1f) }
    val haptic = LocalHapticFeedback.current
    // q always follows the current index. The animated block below reads qs[i] instead, so the
    // outgoing slide keeps its own question's image.
    val q = qs[index]

    fun answer(optId: Int) {
        // Only the first answer per question counts, so a tap and the timer running out cannot
        // both score the same question.
        val u = picked
        if (u != null) return
        val correctNow = optId == q.answer
        picked = optId
        if (correctNow) {
            // The multiplier uses streak before this answer is counted, with integer division:
            // streaks 0–2 give 100, 3 gives 150 (1.5 × 1), 5 gives 187 (1.5 × 1.25, truncated), 6
            // gives 250 (2 × 1.25) and 10 gives 375 (2.5 × 1.5).
            val pts = (100 * (1 + (streak / 3) * 0.5) * (1 + (streak / 5) * 0.25)).toInt()
            score += pts; gained = pts; correct += 1; streak += 1; boom += 1
            haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
        } else {
            streak = 0; gained = 0; shakeKey += 1
            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        }
    }

    // Restarts for every question because it is keyed on index. Changing index cancels the
    // previous run, including its pending timeout.
    LaunchedEffect(index) {
        // Clears the answer before the clock starts. Otherwise the previous question's pick would
        // block answer() and the timeout.
        picked = null
        timer.snapTo(1f)
        timer.animateTo(0f, tween(TIME_LIMIT_MS, easing = LinearEasing))
        // Stopping the Animatable ends animateTo with a CancellationException, so this line runs
        // only when the ring really reaches zero. The null check also covers the case where an
        // answer landed on the last frame.
        if (picked == null) answer(-1) // time's out ⏰
    }
    // Keyed on picked so the ring freezes at the moment of answering. It has no effect when picked
    // is reset to null.
    LaunchedEffect(picked) { if (picked != null) timer.stop() }

    Box(Modifier.fillMaxSize()) {
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 18.dp),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
        ) {
            // progress + score
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("سؤال ${fa(index + 1)} از ${fa(qs.size)}", color = Color.White, style = MaterialTheme.typography.titleSmall)
                Spacer(Modifier.weight(1f))
                if (streak >= 2) {
                    Text("🔥×${fa(streak)}  ", color = Color(0xFFFDE68A), style = MaterialTheme.typography.titleSmall,
                        modifier = Modifier.pulse())
                }
                Text("⭐ ", color = Color.White)
                CountUp(score, style = MaterialTheme.typography.titleMedium, color = Color.White, durationMs = 500)
            }
            Spacer(Modifier.height(8.dp))
            Box(Modifier.fillMaxWidth().height(8.dp).clip(CircleShape).background(Color.White.copy(alpha = .2f))) {
                // An answered question counts as done: with 25 questions, question 5 answered
                // (index 4) fills 5/25 = 0.2 of the bar.
                Box(Modifier.fillMaxWidth(((index + if (picked != null) 1 else 0).toFloat()) / qs.size)
                    .height(8.dp).clip(CircleShape).background(Color(0xFFFDE68A)))
            }
            Spacer(Modifier.height(16.dp))

            AnimatedContent(index, transitionSpec = {
                (slideInHorizontally { width -> -width } + fadeIn()) togetherWith
                (slideOutHorizontally { width -> width } + fadeOut())
            }, label = "q") { i ->
                val qq = qs[i]
                Box(Modifier.fillMaxWidth().aspectRatio(1.15f)) {
                    // Falls back to the thumbnail when the full image URL is blank.
                    NetImage(qq.animal.img.ifBlank { qq.animal.thumb }, qq.animal.emoji,
                        Modifier.fillMaxSize().shadow(18.dp, RoundedCornerShape(30.dp))
                            .clip(RoundedCornerShape(30.dp)), size = 130.sp)
                    TimerRing(timer.value, Modifier.align(Alignment.TopStart).padding(12.dp).size(58.dp))
                    // gained is 0 after a wrong answer, so the badge appears only for correct
                    // ones.
                    if (picked != null && gained > 0) {
                        Text("+${fa(gained)}", color = Color.White, fontSize = 34.sp, fontWeight = FontWeight.Black,
                            modifier = Modifier.align(Alignment.Center)
                                .clip(RoundedCornerShape(20.dp)).background(Color(0xCC16A34A))
                                .padding(horizontal = 18.dp, vertical = 6.dp).pulse(0.95f, 1.1f, 500))
                    }
                }
            }
            Spacer(Modifier.height(10.dp))
            if (q.hint.isNotBlank())
                Text("🗺️ زیستگاه: ${q.hint}", color = Color.White.copy(alpha = .85f), style = MaterialTheme.typography.bodySmall)
            Spacer(Modifier.height(14.dp))

            Column(Modifier.shake(shakeKey), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                q.options.forEachIndexed { k, o ->
                    val (bg, fg) = when {
                        picked == null -> Pair(Color.White, Color(0xFF4C1D95))
                        o.id == q.answer -> Pair(Color(0xFF16A34A), Color.White)
                        o.id == picked -> Pair(Color(0xFFDC2626), Color.White)
                        else -> Pair(Color.White.copy(alpha = .35f), Color(0xFF4C1D95))
                    }
                    val bgA by animateColorAsState(bg, tween(250), label = "opt")
                    Row(
                        Modifier.fillMaxWidth().shadow(if (picked == null) 6.dp else 0.dp, RoundedCornerShape(20.dp))
                            .clip(RoundedCornerShape(20.dp)).background(bgA)
                            .bounceClick { answer(o.id) }
                            .padding(horizontal = 16.dp, vertical = 15.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Box(Modifier.size(30.dp).clip(CircleShape).background(fg.copy(alpha = .12f)),
                            contentAlignment = Alignment.Center) {
                            // Only the first four options get a letter label; any further option
                            // shows an empty badge.
                            Text(listOf("الف", "ب", "ج", "د").getOrElse(k) { "" },
                                color = fg, style = MaterialTheme.typography.labelMedium)
                        }
                        Spacer(Modifier.width(12.dp))
                        Text(o.name, modifier = Modifier.weight(1f), color = fg, style = MaterialTheme.typography.titleMedium)
                        if (picked != null && o.id == q.answer) Text("✅")
                        if (picked != null && o.id == picked && o.id != q.answer) Text("❌")
                    }
                }
            }

            // fact + next
            AnimatedVisibility(visible = picked != null, enter = slideInVertically { h -> h / 2 } + fadeIn()) {
                Column {
                    Spacer(Modifier.height(14.dp))
                    if (q.fact.isNotBlank())
                        Text("💡 " + q.fact, color = Color(0xFF3B0764), style = MaterialTheme.typography.bodyMedium,
                            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(Color(0xFFFDE68A))
                                .padding(14.dp))
                    Spacer(Modifier.height(12.dp))
                    val last = index == qs.lastIndex
                    Box(
                        Modifier.fillMaxWidth().clip(CircleShape).background(Color.White)
                            .bounceClick(true) {
                                // Moving to the next index restarts the timer effect. The last
                                // question hands the totals to onEnd instead.
                                if (last) onEnd(score, correct) else index += 1
                            }.padding(vertical = 15.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(if (last) "دیدن نتیجه 🏁" else "سؤال بعد ←", color = Color(0xFF7C3AED), style = MaterialTheme.typography.titleMedium)
                    }
                    Spacer(Modifier.height(24.dp))
                }
            }
        }
        Confetti(boom, Modifier.fillMaxSize())
    }
}

@Composable
private fun TimerRing(progress: Float, modifier: Modifier) {
    // Below 25% means less than 3.75 s of the 15 s remain.
    val danger = progress < 0.25f
    val color = if (danger) Color(0xFFFF4D6D) else White
    val pulse = if (danger) {
        // The transition exists only while in danger; leaving this branch drops it.
        val tr = rememberInfiniteTransition("t")
        val a by tr.animateFloat(1f, 0.6f, infiniteRepeatable(tween(400), RepeatMode.Reverse), label = "tp")
        a
    } else 1f
    Box(modifier.size((58 * pulse).dp), contentAlignment = Alignment.Center) {
        Canvas(Modifier.fillMaxSize()) {
            val s = 7.dp.toPx()
            drawArc(White.copy(alpha = .25f), -90f, 360f, false, style = Stroke(s, cap = StrokeCap.Round))
            drawArc(color, -90f, 360f * progress, false, style = Stroke(s, cap = StrokeCap.Round))
        }
        // Rounded up so the display reaches 0 only at exactly zero: progress 0.5 gives 7.5, which
        // shows 8.
        Text("${fa(kotlin.math.ceil(progress * (TIME_LIMIT_MS / 1000f)).toInt())}",
            color = color, fontWeight = FontWeight.ExtraBold, fontSize = 15.sp)
    }
}

@Composable
private fun ResultView(score: Int, correct: Int, total: Int, best: Int, newRecord: Boolean,
                       modifier: Modifier, onAgain: () -> Unit) {
    // Truncated to a whole percent: 17 of 25 gives 68.
    val pct = (100f * correct / total).toInt()
    val title = when { pct >= 90 -> "نابغه حیوانات! 🏆"; pct >= 70 -> "خیلی عالی! 🌟"; pct >= 50 -> "خوب بود! 💪"; else -> "تمرین بیشتر! 🌱" }
    Column(
        modifier.padding(horizontal = 18.dp).clip(RoundedCornerShape(26.dp)).background(Color.White).padding(20.dp),
        verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (newRecord) Text("🏆 رکورد جدید!", fontWeight = FontWeight.Black, color = GoldWin, fontSize = 20.sp)
        Spacer(Modifier.height(6.dp))
        Text(title, style = MaterialTheme.typography.headlineSmall, color = PrimaryDark, fontWeight = FontWeight.ExtraBold, textAlign = TextAlign.Center)
        Spacer(Modifier.height(14.dp))
        Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(Cream).padding(vertical = 14.dp),
            horizontalArrangement = Arrangement.SpaceAround) {
            StatBox("⭐", "امتیاز", score); StatBox("✅", "درست", correct); StatBox("🏆", "رکورد", best)
        }
        Spacer(Modifier.height(12.dp))
        Text("${fa(pct)}٪ درستی", style = MaterialTheme.typography.labelMedium, color = TxtMed)
        Spacer(Modifier.height(4.dp))
        Box(Modifier.clip(CircleShape).background(Brush.horizontalGradient(listOf(Primary, PrimarySoft)))
            .bounceClick(onAgain).padding(horizontal = 38.dp, vertical = 13.dp)) {
            Text("🔄 دوباره", color = Color.White, fontWeight = FontWeight.ExtraBold, fontSize = 17.sp)
        }
    }
}

@Composable
private fun StatBox(icon: String, label: String, value: Int) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text("$icon ${fa(value)}", color = TxtDark, fontWeight = FontWeight.ExtraBold, fontSize = 18.sp)
        Text(label, color = TxtMed, fontSize = 12.sp)
    }
}
