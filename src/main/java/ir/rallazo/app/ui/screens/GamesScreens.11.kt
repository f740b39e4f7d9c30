package ir.rallazo.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import ir.rallazo.app.data.Api
import ir.rallazo.app.data.gameRound
import ir.rallazo.app.ui.Navi
import ir.rallazo.app.ui.components.ErrorView
import ir.rallazo.app.ui.components.Load
import ir.rallazo.app.ui.components.PawLoader
import ir.rallazo.app.ui.components.rememberLoad

// Memory game screen: loads a round, shows loading and failure states, and starts the play view.
// Bumping tick reloads the round and restarts the play view.
@Composable
fun MemoryScreen(nav: Navi) {
    var tick by remember { mutableIntStateOf(0) }
    // tick is part of the key array, so each increment asks for a fresh memory round instead of
    // reusing the loaded one.
    val st = rememberLoad(arrayOf("memory", tick)) { Api.gameRound("memory") }
    GameFrame("بازی حافظه حیوانات", nav) {
        when (val s = st.state) {
            is Load.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { PawLoader(text = "در حال چیدن کارت‌ها…") }
            is Load.Fail -> Box(Modifier.fillMaxSize().padding(16.dp).clip(RoundedCornerShape(28.dp)).background(Color.White), contentAlignment = Alignment.Center) { ErrorView(s.msg, onRetry = { st.reload() }) }
            is Load.Ok -> key(s.data.ticket, tick) {
                // Remembered inside the key block, so the callback keeps one identity while this
                // round is shown and is rebuilt when ticket or tick changes.
                val again = remember { { tick += 1 } }
                // Calling again bumps tick, which reloads and restarts play.
                MemoryPlay(s.data, nav, again)
            }
        }
    }
}
