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
import ir.rallazo.app.data.GameRound
import ir.rallazo.app.data.gameRound
import ir.rallazo.app.ui.Navi
import ir.rallazo.app.ui.components.ErrorView
import ir.rallazo.app.ui.components.Load
import ir.rallazo.app.ui.components.PawLoader
import ir.rallazo.app.ui.components.rememberLoad

@Composable
fun HigherScreen(nav: Navi) {
    // Held with remember, so the count restarts at 0 whenever this screen leaves composition.
    var tick by remember { mutableIntStateOf(0) }
    val round = rememberLoad("higher", tick) { Api.gameRound("higher") }
    GameFrame("کدوم بیشتره؟", nav) {
        // Retry in the Fail branch calls round.reload() and leaves tick unchanged.
        when (val st = round.state) {
            is Load.Loading -> Box(Modifier.fillMaxSize(), Alignment.Center) { PawLoader(text = "در حال چیدن حیوانات…") }
            is Load.Fail -> Box(
                Modifier
                    .fillMaxSize()
                    .padding(16.dp)
                    .clip(RoundedCornerShape(28.dp))
                    .background(Color.White),
                Alignment.Center
            ) { ErrorView(st.msg) { round.reload() } }
            // A new ticket or tick starts the play state afresh
            is Load.Ok -> key(st.data.ticket, tick) {
                // The callback bumps tick, which is both a rememberLoad argument and part of the
                // key, so the next round's state never reuses the old one.
                HigherPlay(st.data, nav) { tick += 1 }
            }
        }
    }
}
