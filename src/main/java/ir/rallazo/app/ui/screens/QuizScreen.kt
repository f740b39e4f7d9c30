/*
 * Runs a timed animal quiz as a Compose screen driven by one Phase state that moves between intro,
 * loading, error, play and result. startQuiz sets Loading, fetches a round from Api.gameRound in
 * the screen's coroutine scope and then sets Play or Error. QuizPlay keeps each question's state
 * locally and drives a countdown Animatable that TimerRing draws; a counter bumped on each correct
 * answer replays the Confetti burst. When the round ends, QuizPlay hands back the score and
 * correct count, which QuizScreen records through Store.quizDone before showing QuizResult.
 * Starting, retrying after an error and playing again all go through startQuiz.
 */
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
import androidx.compose.runtime.MutableState
import ir.rallazo.app.data.Api
import ir.rallazo.app.data.gameRound
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.text.style.TextAlign
import ir.rallazo.app.ui.components.fa
import ir.rallazo.app.ui.components.pulse
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import ir.rallazo.app.data.QuizQuestion
import ir.rallazo.app.ui.components.CountUp
import ir.rallazo.app.ui.components.NetImage
import ir.rallazo.app.ui.components.shake
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.withTransform
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random
import androidx.compose.animation.core.spring
import kotlinx.coroutines.delay

/**
 * Seconds per question shown in the intro text; the countdown itself runs on TIME_LIMIT_MS.
 */
private const val SECONDS = 15

/**
 * Top-to-bottom background shared by every phase, since it is drawn behind the AnimatedContent.
 */
private val QUIZ_BG = Brush.verticalGradient(
    listOf(Color(0xFF4C1D95), Color(0xFF7C3AED), Color(0xFFDB2777))
)

// ---------- Screen ----------
@Composable
fun QuizScreen(nav: Navi) {
    // Kept as a MutableState object as well as through the delegate below, so that startQuiz,
    // which is not composable, can write the phase; both read and write the same state.
    val phaseState = remember { mutableStateOf<Phase>(Phase.Intro) }
    var phase by phaseState
    // Tied to this composable's lifetime, so a round that is still loading is cancelled when the
    // screen leaves composition.
    val scope = rememberCoroutineScope()

    // Six faded emoji are placed by index: start padding 30 + i*55 dp and top padding 90 + (i %
    // 3)*210 dp, so i = 4 lands 250 dp across and 300 dp down; each gets its own second floaty
    // argument, 2600 + i*300.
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

        // Inset by the status and navigation bars so the top bar and phase content stay clear of
        // them; the floaties above are not inset.
        Column(
            Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding(),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
        ) {
            // Top bar
            Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                BackButton(tint = Color.White.copy(alpha = 0.18f)) { nav.back() }
                Spacer(Modifier.width(12.dp))
                Text("این حیوان کیه؟", color = Color.White, style = MaterialTheme.typography.titleLarge,
                    modifier = Modifier.weight(1f))
                Text("🏆",
                    fontSize = 24.sp,
                    modifier = Modifier
                        .clip(CircleShape)
                        .background(Color.White.copy(alpha = 0.18f))
                        .bounceClick { nav.go("leaderboard") }
                        .padding(8.dp))
            }

            // Switches content whenever the phase value changes: the new phase fades in and scales
            // up from 92% over 350 ms while the old one fades out in 200 ms.
            AnimatedContent(
                targetState = phase, modifier = Modifier.weight(1f),
                transitionSpec = {
                    fadeIn(tween(350)) + scaleIn(initialScale = 0.92f) togetherWith fadeOut(tween(200))
                }, label = "phase"
            ) { p ->
                when (p) {
                    // Intro start, error retry and play-again all call startQuiz with the same
                    // scope and state.
                    Phase.Intro -> QuizIntro(onStart = { startQuiz(scope, phaseState) })
                    Phase.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        PawLoader(text = "در حال چیدن سؤال‌ها…")
                    }
                    is Phase.Error -> Box(
                        Modifier.fillMaxSize().padding(16.dp).clip(RoundedCornerShape(28.dp))
                            .background(Color.White), contentAlignment = Alignment.Center
                    ) {
                        ErrorView(p.msg) { startQuiz(scope, phaseState) }
                    }
                    is Phase.Play -> QuizPlay(p.qs) { score, correct ->
                        Store.quizDone(score)
                        // The total comes from the question list size, and the round's ticket is
                        // carried into the result for the score box; Store.quizDone runs before
                        // the phase switches.
                        phase = Phase.Result(score, correct, p.qs.size, p.ticket)
                    }
                    is Phase.Result -> QuizResult(p, nav, onAgain = { startQuiz(scope, phaseState) }) { nav.back() }
                }
            }
        }
    }
}

// Small state helpers for the quiz phase and the routine that starts loading a quiz round in a
// coroutine scope.

private fun readPhase(state: MutableState<Phase>): Phase = state.value

private fun writePhase(state: MutableState<Phase>, phase: Phase) {
    state.value = phase
}

private fun startQuiz(scope: CoroutineScope, state: MutableState<Phase>) {
    // Loading is set before the request so the loader shows at once; the final phase is written
    // from the coroutine after gameRound returns or throws.
    writePhase(state, Phase.Loading)
    scope.launch {
        val phase = try {
            val r = Api.gameRound("quiz")
            // An empty question list becomes an Error instead of a Play, because QuizPlay reads
            // qs[0] as soon as it is composed.
            if (r.questions.isEmpty()) Phase.Error("سؤالی پیدا نشد") else Phase.Play(r.questions, r.ticket)
        } catch (e: Exception) {
            // An exception without a message falls back to a fixed text.
            Phase.Error(e.message ?: "خطا")
        }
        writePhase(state, phase)
    }
}

/**
 * Part of the quiz screen: the intro view that shows the fox, the title
 * and the start button, and calls onStart when the button is tapped.
 */
@Composable
private fun QuizIntro(onStart: () -> Unit) {
    // The best-score and play-count line appears only once Store.quizBest is above zero, and the
    // rules text ends differently depending on Store.loggedIn.
    Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Box(
            Modifier.size(200.dp).clip(CircleShape).background(Color.White.copy(alpha = .15f)).border(3.dp, Color.White.copy(alpha = .5f), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Text("🦊", fontSize = 110.sp, modifier = Modifier.floaty(12f, 2000))
        }
        Spacer(Modifier.height(28.dp))
        Text("حیوانات را از روی عکس بشناس!", style = MaterialTheme.typography.headlineSmall, color = Color.White, textAlign = TextAlign.Center)
        Spacer(Modifier.height(10.dp))
        Text("۱۰ سؤال، هر سؤال ${fa(SECONDS)} ثانیه. هر پاسخ درست ۱۰ امتیاز و دور بی\u200cنقص ۵۰ امتیاز جایزه دارد" + if (Store.loggedIn) "؛ امتیازها در حساب و جدول قهرمانان ثبت می\u200cشوند 🏆" else ". برای ثبت امتیاز در جدول قهرمانان وارد شوید.", style = MaterialTheme.typography.bodyMedium, color = Color.White.copy(alpha = .85f), textAlign = TextAlign.Center)
        Spacer(Modifier.height(18.dp))
        // best score / plays summary
        if (Store.quizBest > 0) Text("🏆 رکورد تو: ${fa(Store.quizBest)} امتیاز · ${fa(Store.quizPlayed)} بار بازی", color = Color(0xFFFDE68A), style = MaterialTheme.typography.titleSmall)
        Spacer(Modifier.height(28.dp))
        // Start button; the tap calls onStart, which in QuizScreen begins loading a round.
        Box(Modifier.pulse(0.97f, 1.04f, 900).shadow(16.dp, CircleShape).clip(CircleShape).background(Color.White).bounceClick(true, onStart).padding(horizontal = 46.dp, vertical = 16.dp)) {
            Text("شروع بازی 🎮", style = MaterialTheme.typography.titleLarge, color = Color(0xFF7C3AED))
        }
    }
}

/**
 * Countdown length per question in milliseconds; TimerRing converts it back to whole seconds for
 * its label.
 */
private val TIME_LIMIT_MS = 15_000

/**
 * Plays one round over qs. Each question waits for a tap or for the timer to run out, then reveals
 * the answer and a button; on the last question that button hands the score and correct count to
 * onEnd. All round state is remembered here, so it starts fresh each time QuizPlay enters
 * composition.
 */
@Composable
private fun QuizPlay(
    qs: List<QuizQuestion>, onEnd: (score: Int, correct: Int) -> Unit,
) {
    // index is the current question, picked holds the chosen option id or null while unanswered,
    // gained is the points of the last answer for the badge, and shakeKey and boom only ever
    // increase, to retrigger the shake and Confetti effects.
    var index by remember { mutableIntStateOf(0) }
    var score by remember { mutableIntStateOf(0) }
    var correct by remember { mutableIntStateOf(0) }
    var streak by remember { mutableIntStateOf(0) }
    var picked by remember { mutableStateOf<Int?>(null) }
    var shakeKey by remember { mutableIntStateOf(0) }
    var boom by remember { mutableIntStateOf(0) }
    var gained by remember { mutableIntStateOf(0) }
    // Remaining time as a fraction running from 1 down to 0, restarted for each question and read
    // by TimerRing.
    val timer = remember { Animatable(1f) }
    val haptic = LocalHapticFeedback.current
    val q = qs[index]

    fun answer(optId: Int) {
        // Extra taps and the timeout both return here once an answer is recorded, so each question
        // is scored once.
        if (picked != null) return
        // The timeout passes -1, which counts as wrong as long as no option uses that id.
        val correctNow = optId == q.answer
        picked = optId
        if (correctNow) {
            // The bonus uses the streak from before this answer, with integer division: streak 0
            // to 2 gives 100, streak 3 gives 100*1.5 = 150, streak 5 gives 100*1.5*1.25 = 187
            // after truncation, and streak 6 gives 100*2.0*1.25 = 250.
            val pts = (100 * (1 + (streak / 3) * 0.5) * (1 + (streak / 5) * 0.25)).toInt()
            score += pts; gained = pts; correct += 1; streak += 1; boom += 1
            haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
        } else {
            // A wrong or timed-out answer clears the streak and zeroes gained so no points badge
            // shows; bumping shakeKey shakes the option list.
            streak = 0; gained = 0; shakeKey += 1
            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        }
    }

    // Restarts for every new index, cancelling the previous question's countdown, clearing picked
    // and refilling the ring before the linear run. animateTo suspends until the timer reaches
    // zero, and only then is an unanswered question scored as a timeout.
    LaunchedEffect(index) {
        picked = null
        timer.snapTo(1f)
        timer.animateTo(0f, tween(TIME_LIMIT_MS, easing = LinearEasing))
        if (picked == null) answer(-1) // time's out ⏰
    }
    // Freezes the ring where it stands once an answer is chosen; even if the timeout check above
    // still ran, answer would return because picked is set.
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
                // The streak badge appears from the second correct answer in a row.
                if (streak >= 2) {
                    Text("🔥×${fa(streak)}  ", color = Color(0xFFFDE68A), style = MaterialTheme.typography.titleSmall,
                        modifier = Modifier.pulse())
                }
                Text("⭐ ", color = Color.White)
                CountUp(score, style = MaterialTheme.typography.titleMedium, color = Color.White, duration = 500)
            }
            Spacer(Modifier.height(8.dp))
            Box(Modifier.fillMaxWidth().height(8.dp).clip(CircleShape).background(Color.White.copy(alpha = .2f))) {
                // The fill counts the current question as done once it is answered: with 10
                // questions, index 2 shows 20% before the pick and 30% after.
                Box(Modifier.fillMaxWidth(((index + if (picked != null) 1 else 0).toFloat()) / qs.size)
                    .height(8.dp).clip(CircleShape).background(Color(0xFFFDE68A)))
            }
            Spacer(Modifier.height(16.dp))

            // Keyed on index, so each new question's image slides in from the left while the old
            // one slides out to the right; the ring and badge inside read the live timer and
            // picked state.
            AnimatedContent(index, transitionSpec = {
                (slideInHorizontally { width -> -width } + fadeIn()) togetherWith
                (slideOutHorizontally { width -> width } + fadeOut())
            }, label = "q") { i ->
                val qq = qs[i]
                Box(Modifier.fillMaxWidth().aspectRatio(1.15f)) {
                    // Uses the full image and falls back to the thumbnail when img is blank.
                    NetImage(qq.animal.img.ifBlank { qq.animal.thumb }, qq.animal.emoji,
                        Modifier.fillMaxSize().shadow(18.dp, RoundedCornerShape(30.dp))
                            .clip(RoundedCornerShape(30.dp)), emojiSize = 130.sp)
                    TimerRing(timer.value, Modifier.align(Alignment.TopStart).padding(12.dp).size(58.dp))
                    // The points badge shows only after a correct answer, because wrong and
                    // timed-out answers set gained to 0.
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

            // shakeKey changes only on wrong answers, so the option list shakes only then.
            Column(Modifier.shake(shakeKey), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                q.options.forEachIndexed { k, o ->
                    val (bg, fg) = when {
                        // Before any pick every option is white. After a pick the correct option
                        // is checked first, so a correct pick turns green rather than red; a wrong
                        // pick turns red and the rest fade.
                        picked == null -> Pair(Color.White, Color(0xFF4C1D95))
                        o.id == q.answer -> Pair(Color(0xFF16A34A), Color.White)
                        o.id == picked -> Pair(Color(0xFFDC2626), Color.White)
                        else -> Pair(Color.White.copy(alpha = .35f), Color(0xFF4C1D95))
                    }
                    // Animates the background between these states over 250 ms, while the text
                    // colour switches at once.
                    val bgA by animateColorAsState(bg, tween(250), label = "opt")
                    // Tapping an option once the question is answered does nothing, because answer
                    // returns early.
                    Row(
                        Modifier.fillMaxWidth().shadow(if (picked == null) 6.dp else 0.dp, RoundedCornerShape(20.dp))
                            .clip(RoundedCornerShape(20.dp)).background(bgA)
                            .bounceClick { answer(o.id) }
                            .padding(horizontal = 16.dp, vertical = 15.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Box(Modifier.size(30.dp).clip(CircleShape).background(fg.copy(alpha = .12f)),
                            contentAlignment = Alignment.Center) {
                            // Letter label by position; options past the fourth get an empty
                            // label.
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
                // Shown only after an answer; holds the optional fact and the button that moves
                // on.
                Column {
                    Spacer(Modifier.height(14.dp))
                    if (q.fact.isNotBlank())
                        Text("💡 " + q.fact, color = Color(0xFF3B0764), style = MaterialTheme.typography.bodyMedium,
                            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(Color(0xFFFDE68A))
                                .padding(14.dp))
                    Spacer(Modifier.height(12.dp))
                    // On the last question the button ends the round instead of advancing index
                    // past the end of qs.
                    val last = index == qs.lastIndex
                    Box(
                        Modifier.fillMaxWidth().clip(CircleShape).background(Color.White)
                            .bounceClick(true) {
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
        // Drawn above the column so the burst overlays the question; each correct answer
        // increments boom and starts a new burst.
        Confetti(boom, Modifier.fillMaxSize())
    }
}

@Composable
private fun TimerRing(progress: Float, modifier: Modifier) {
    // The ring turns red once less than a quarter of the time is left, that is, under 3.75 of the
    // 15 seconds.
    val danger = progress < 0.25f
    val color = if (danger) Color(0xFFFF4D6D) else Color.White
    // The infinite transition exists only while in danger, animating a factor between 1 and 0.6
    // that reverses every 400 ms and is applied to the box size.
    val pulse = if (danger) {
        val tr = rememberInfiniteTransition("t")
        val a by tr.animateFloat(1f, 0.6f, infiniteRepeatable(tween(400), RepeatMode.Reverse), label = "tp")
        a
    } else 1f
    Box(modifier.size((58 * pulse).dp), contentAlignment = Alignment.Center) {
        Canvas(Modifier.fillMaxSize()) {
            val s = 7.dp.toPx()
            // A faint full circle serves as the track, then the remaining fraction is drawn
            // clockwise from the top (-90 degrees).
            drawArc(Color.White.copy(alpha = .25f), -90f, 360f, false, style = Stroke(s, cap = StrokeCap.Round))
            drawArc(color, -90f, 360f * progress, false, style = Stroke(s, cap = StrokeCap.Round))
        }
        // Seconds left are rounded up, so the label shows 1 until the time is fully gone: progress
        // 0.5 gives ceil(7.5) = 8, and 0.01 gives ceil(0.15) = 1.
        Text("${fa(kotlin.math.ceil(progress * (TIME_LIMIT_MS / 1000f)).toInt())}",
            color = color, fontWeight = FontWeight.ExtraBold, fontSize = 15.sp)
    }
}

/**
 * A simple confetti burst triggered by an incrementing int.
 */
@Composable
fun Confetti(trigger: Int, modifier: Modifier = Modifier) {
    // A trigger of zero or less draws nothing, so the counters' starting value of 0 gives no
    // burst.
    if (trigger <= 0) return
    // Keyed on trigger, so each new value gets a fresh progress starting at 0 and a new particle
    // set.
    val t = remember(trigger) { Animatable(0f) }
    LaunchedEffect(trigger) {
        // Runs the burst for 1700 ms; a new trigger value cancels this and starts over.
        t.animateTo(1f, tween(1700, easing = FastOutSlowInEasing))
    }
    val parts = remember(trigger) {
        // Seeded from the trigger, so a given trigger value always produces the same particles.
        val r = Random(trigger * 7919)
        // Each of the 70 particles gets a direction over a full turn in radians, a speed factor
        // from 0.45 to 1.35, a size from 6 to 16 pixels, a total spin from -360 to 360 degrees and
        // one of seven colours.
        List(70) {
            Part(
                angle = 6.2832f * r.nextFloat(),
                speed = 0.45f + r.nextFloat() * 0.9f,
                size = 6f + r.nextFloat() * 10f,
                spin = r.nextFloat() * 720f - 360f,
                color = listOf(0xFFF97316, 0xFFFDE68A, 0xFF22C55E, 0xFF3B82F6,
                    0xFFEC4899, 0xFFFFFFFF, 0xFFA855F7)[r.nextInt(7)]
            )
        }
    }
    // Once the animation finishes, nothing is drawn until the next trigger.
    if (t.value >= 1f) return
    Canvas(modifier) {
        val cx = size.width / 2f
        // Particles start from the horizontal centre, 38% of the way down the canvas.
        val cy = size.height * 0.38f
        val p = t.value
        for (x in parts) {
            // Distance grows linearly with progress; for example, speed 1 on a 400 px minimum side
            // at p = 0.5 gives 150 px.
            val dist = x.speed * size.minDimension * 0.75f * p
            val px = cx + dist * cos(x.angle)
            // Gravity adds a drop that grows with p squared: on an 800 px tall canvas at p = 0.5
            // that is 0.55*800*0.25 = 110 px.
            val py = cy + dist * sin(x.angle) + size.height * 0.55f * p * p // gravity
            val rot = x.spin * p
            // Fades linearly to transparent as progress reaches 1.
            val alpha = (1f - p).coerceIn(0f, 1f)
            withTransform({ rotate(rot, Offset(px, py)) }) {
                // Each piece is a rectangle twice as wide as it is tall, centred on (px, py) and
                // rotated about that point.
                drawRect(
                    color = Color(x.color).copy(alpha = alpha),
                    topLeft = Offset(px - x.size / 2f, py - x.size / 4f),
                    size = Size(x.size, x.size / 2f),
                )
            }
        }
    }
}

/**
 * Shows the end-of-round summary: stars and a title from the share of correct answers, a springing
 * trophy, a counting score, the score box, and buttons to play again or leave.
 */
@Composable
private fun QuizResult(r: Phase.Result, nav: Navi, onAgain: () -> Unit, onExit: () -> Unit) {
    // ستاره‌ها و پیام بر اساس درصد
    val stars = when {
        // With 10 questions, 9 or more correct gives 3 stars, 6 to 8 gives 2, 3 to 5 gives 1, and
        // fewer gives 0.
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
    // Confetti fires once, 300 ms after the result appears, and only for two or more stars, since
    // this is the only place boom goes from 0 to 1.
    LaunchedEffect(Unit) { delay(300); if (stars >= 2) boom = 1 }

    Box(Modifier.fillMaxSize()) {
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // جایزه، با ورود فنری
            val pop = remember { Animatable(0f) }
            // Low damping makes the trophy overshoot and settle; rotation starts at 90 degrees and
            // follows (1 - pop) * 90, so it swings a little past upright while overshooting.
            LaunchedEffect(Unit) { pop.animateTo(1f, spring(stiffness = 200f, dampingRatio = 0.35f)) }
            Text(
                if (stars >= 2) "🏆" else "🎖️", fontSize = 120.sp,
                modifier = Modifier.graphicsLayer { scaleX = pop.value; scaleY = pop.value;
                    rotationZ = (1 - pop.value) * 90f }
            )
            // ستاره‌ها با تأخیر
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                repeat(3) { i ->
                    val s = remember { Animatable(0f) }
                    // Stars pop in one after another at 500, 750 and 1000 ms; all three animate,
                    // with filled stars up to the star count and hollow ones after.
                    LaunchedEffect(Unit) {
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
                CountUp(r.score, style = MaterialTheme.typography.displayMedium, color = Color.White, duration = 1600)
                Text(" امتیاز", color = Color.White, style = MaterialTheme.typography.titleMedium)
            }
            // The new-record note compares the score with Store.quizBest as read during
            // composition, and is hidden for a zero score.
            Text(fa(r.correct) + " پاسخ درست از " + fa(r.total) +
                if (r.score >= Store.quizBest && r.score > 0) " · رکورد جدید! 🎉" else "",
                color = Color.White.copy(alpha = .85f))
            Spacer(Modifier.height(16.dp))
            // Passes the round's ticket to ScoreBox, together with the correct and total counts.
            ScoreBox("quiz", r.ticket, r.correct, r.total, 0, nav)
            Spacer(Modifier.height(20.dp))
            // onAgain goes back through startQuiz, which loads a fresh round.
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
        Confetti(trigger = boom, modifier = Modifier.fillMaxSize())
    }
}
