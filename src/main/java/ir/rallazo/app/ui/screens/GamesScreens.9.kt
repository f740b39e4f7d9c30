package ir.rallazo.app.ui.screens

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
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
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ir.rallazo.app.data.GameRound
import ir.rallazo.app.ui.Navi
import ir.rallazo.app.ui.components.pulse
import ir.rallazo.app.ui.components.shake
import kotlinx.coroutines.delay

// Higher-or-lower quiz screen: the round state, the answer handling and the layout of the cards and texts.
private fun getRoundIndex(roundIndex: MutableIntState): Int {
    return roundIndex.intValue
}

private fun setRoundIndex(roundIndex: MutableIntState, value: Int) {
    roundIndex.intValue = value
}

private fun getStreak(streak: MutableIntState): Int {
    return streak.intValue
}

private fun setStreak(streak: MutableIntState, value: Int) {
    streak.intValue = value
}

private fun getPicked(picked: MutableState<Int?>): Int? {
    return picked.value
}

private fun setPicked(picked: MutableState<Int?>, value: Int?) {
    picked.value = value
}

private fun isOver(over: MutableState<Boolean>): Boolean {
    return over.value
}

private fun setOver(over: MutableState<Boolean>, value: Boolean) {
    over.value = value
}

private fun getBoom(boom: MutableIntState): Int {
    return boom.intValue
}

private fun setBoom(boom: MutableIntState, value: Int) {
    boom.intValue = value
}

private fun getShakeKey(shakeKey: MutableIntState): Int {
    return shakeKey.intValue
}

private fun setShakeKey(shakeKey: MutableIntState, value: Int) {
    shakeKey.intValue = value
}

@Composable
private fun HigherPlay(r: GameRound, nav: Navi, onAgain: () -> Unit) {
    val roundIndex = remember { mutableIntStateOf(0) }
    val streak = remember { mutableIntStateOf(0) }
    val picked = remember { mutableStateOf<Int?>(null) }
    val over = remember { mutableStateOf(false) }
    val boom = remember { mutableIntStateOf(0) }
    val shakeKey = remember { mutableIntStateOf(0) }
    val haptic = LocalHapticFeedback.current
    val rounds = r.rounds
    // Checked first, because rounds.get(0) below would throw on an empty list.
    if (rounds.isEmpty()) {
        ir.rallazo.app.ui.components.EmptyView("⚖️", "داده کافی برای بازی نیست")
        return
    }
    // The game ends on a wrong answer or once the index passes the last round. getOrNull returns
    // null only in the second case, which selects the all-rounds-won lines.
    if (isOver(over) || getRoundIndex(roundIndex) >= rounds.size) {
        val q = rounds.getOrNull(getRoundIndex(roundIndex))
        // A streak of 10 or more gets the trophy, 4 to 9 the party emoji, anything lower the
        // flexed arm.
        val s1 = if (getStreak(streak) >= 10) "🏆" else if (getStreak(streak) >= 4) "🎉" else "💪"
        val s2 = if (getRoundIndex(roundIndex) >= rounds.size) "همه دورها را بردی!" else ir.rallazo.app.ui.components.fa(getStreak(streak)) + " پاسخ درست پشت سر هم"
        val s3 = if (q != null) {
            val hr = q
            // answer holds the id of the correct animal; whichever side does not match is taken to
            // be b.
            val name = (if (hr.answer == hr.a.id) hr.a else hr.b).name
            "جواب درست: $name"
        } else {
            "تو یک جانورشناس واقعی هستی!"
        }
        GameEnd(s1, s2, s3, "higher", r.ticket, getStreak(streak), 1 + getStreak(streak), 0, nav, onAgain)
        return
    }
    val i1 = getRoundIndex(roundIndex)
    val q = rounds.get(i1)
    val integer = getPicked(picked)
    // Keyed on the picked id, so each tap starts one run. Clearing the pick restarts the effect,
    // which then finds null and does nothing.
    LaunchedEffect(integer) {
        val p = getPicked(picked)
        if (p != null) {
            if (p == q.answer) {
                setStreak(streak, getStreak(streak) + 1)
                setBoom(boom, getBoom(boom) + 1)
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                // Wait 1.1 s so the highlighted answer stays visible before the next round slides
                // in. A wrong answer waits longer, 1.8 s.
                delay(1100L)
                // The pick is cleared before the round advances, which unlocks both cards for the
                // next round. After a wrong answer it is never cleared, so the cards stay locked
                // until the game-over screen replaces them.
                setPicked(picked, null)
                setRoundIndex(roundIndex, getRoundIndex(roundIndex) + 1)
            } else {
                setShakeKey(shakeKey, getShakeKey(shakeKey) + 1)
                haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                delay(1800L)
                setOver(over, true)
            }
        }
    }
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 18.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("دور " + ir.rallazo.app.ui.components.fa(getRoundIndex(roundIndex) + 1), color = Color.White, style = MaterialTheme.typography.titleSmall)
                Spacer(modifier = Modifier.weight(1.0f))
                // The streak counter pulses only from a streak of 2 upward.
                Text("🔥 " + ir.rallazo.app.ui.components.fa(getStreak(streak)), modifier = if (getStreak(streak) > 1) Modifier.pulse() else Modifier, color = Color(0xFFFDE68A), style = MaterialTheme.typography.titleMedium)
            }
            Spacer(modifier = Modifier.height(12.dp))
            // The content uses its own idx, so the outgoing card keeps showing the previous round
            // during the slide.
            AnimatedContent(getRoundIndex(roundIndex), transitionSpec = { slideInVertically(initialOffsetY = { it / 3 }) + fadeIn() togetherWith slideOutVertically(targetOffsetY = { -it / 3 }) + fadeOut() }, label = "hl") { idx ->
                val round = rounds.get(idx)
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Text("${round.emoji} ${round.q}", modifier = Modifier.fillMaxWidth(), color = Color.White, style = MaterialTheme.typography.headlineSmall, textAlign = TextAlign.Center)
                    Spacer(modifier = Modifier.height(14.dp))
                    // Each wrong answer bumps shakeKey, which replays the shake on this row.
                    Row(modifier = Modifier.fillMaxWidth().shake(getShakeKey(shakeKey)), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        // Only the first tap counts, because picked stays set until the effect
                        // clears it.
                        HigherCard(round.a, getPicked(picked), round.answer, Modifier.weight(1.0f), onClick = { if (getPicked(picked) == null) setPicked(picked, round.a.id) })
                        HigherCard(round.b, getPicked(picked), round.answer, Modifier.weight(1.0f), onClick = { if (getPicked(picked) == null) setPicked(picked, round.b.id) })
                    }
                }
            }
            Spacer(modifier = Modifier.height(16.dp))
            Text("روی حیوانی بزن که فکر می‌کنی بیشتره. با اولین اشتباه بازی تمام می‌شود!", modifier = Modifier.fillMaxWidth(), color = Color.White.copy(alpha = 0.75f), style = MaterialTheme.typography.bodySmall, textAlign = TextAlign.Center)
        }
        // boom goes up once per correct answer and is passed to Confetti.
        Confetti(getBoom(boom), Modifier.fillMaxSize())
    }
}
