/*
 * Draws a lazy-list item holding a level card for the profile's game data.
 */
package ir.rallazo.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ir.rallazo.app.data.Me
import ir.rallazo.app.ui.Navi

class ProfileLevelItem(private val me: Me, private val nav: Navi) {
    @Composable
    fun LazyItemScope.Content() {
        // The card is padded 16dp, and tapping it sends the navigator to the "leaderboard" route.
        LevelCard(me.game, Modifier.padding(16.dp)) { nav.go("leaderboard") }
    }
}
