package ir.rallazo.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.dp
import ir.rallazo.app.data.GameRound
import ir.rallazo.app.ui.Navi
import ir.rallazo.app.ui.components.EmptyView
import ir.rallazo.app.ui.components.fa
import kotlinx.coroutines.delay

@Composable
private fun MemoryPlay(round: GameRound, nav: Navi, onAgain: () -> Unit) {
    val ticket = round.ticket
    // Scen de pakhsh vase har bazi-ye jadid
    val deck = remember(ticket) { (round.cards + round.cards).shuffled() }
    // open holds deck indices; done holds card ids.
    val open = remember { mutableStateListOf<Int>() }
    val done = remember { mutableStateListOf<Int>() }
    var moves by remember { mutableIntStateOf(0) }
    var boom by remember { mutableIntStateOf(0) }
    val haptic = LocalHapticFeedback.current
    val pairs = round.cards.size

    if (pairs == 0) {
        EmptyView("🧠", "داده کافی برای بازی نیست"); return
    }
    if (done.size == pairs) {
        // For example, with 6 pairs, finishing in 10 moves or fewer earns the trophy.
        val stars = if (moves <= pairs + 4) "🏆" else "🎉"
        GameEnd(stars, "همه جفت‌ها را پیدا کردی!", "با ${fa(moves)} حرکت", "memory",
            round.ticket, pairs, pairs, moves, nav, onAgain)
        return
    }

    // Once two cards are face up, keep a matching pair or flip both back
    LaunchedEffect(open.size) {
        if (open.size == 2) {
            // The effect is keyed on open.size, so moves rises once per pair turned; clearing to 0
            // reruns it with no effect.
            moves++
            val a = open[0]; val b = open[1]
            if (deck[a].id == deck[b].id) {
                // The matched id goes into done before open is cleared, so both tiles stay
                // revealed with no hidden frame between.
                delay(380); done.add(deck[a].id); boom++
                haptic.performHapticFeedback(HapticFeedbackType.LongPress); open.clear()
            } else { delay(850); open.clear() }
        }
    }

    Box(Modifier.fillMaxSize()) {
        Column(
            Modifier
                .fillMaxSize()
                .padding(horizontal = 14.dp), verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                Modifier.padding(horizontal = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Text("🧠 جفت‌ها: ${fa(done.size)} از ${fa(pairs)}", color = Color.White, style = MaterialTheme.typography.titleSmall)
                Spacer(Modifier.weight(1f))
                Text("حرکت: ${fa(moves)}", color = Color(0xFFFDE68A), style = MaterialTheme.typography.titleSmall)
            }
            Spacer(Modifier.height(10.dp))
            LazyVerticalGrid(
                columns = GridCells.Fixed(4), Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                itemsIndexed(deck) { idx, card ->
                    val reveal = card.id in done || idx in open
                    GameCardTile(
                        emoji = if (reveal) card.emoji else "❓",
                        label = if (reveal) card.label else "",
                        state = when {
                            // DONE is checked before reveal, since matched cards are revealed too.
                            card.id in done -> CardState.DONE
                            reveal -> CardState.OPEN
                            else -> CardState.HIDDEN
                        },
                    ) {
                        // Taps are ignored on a face-up or matched card and while two cards are
                        // already up, so a third card can't be opened during the match delay.
                        if (idx !in open && card.id !in done && open.size < 2) open.add(idx)
                    }
                }
            }
        }
        // Drawn after the Column so it sits above the grid; boom rises once per match.
        Confetti(boom, Modifier.fillMaxSize())
    }
}
