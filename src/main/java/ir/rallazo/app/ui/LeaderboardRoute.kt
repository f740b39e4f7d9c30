/*
 * Renders LeaderboardScreen with navi as this destination's content, without reading the back
 * stack entry.
 */
package ir.rallazo.app.ui

import androidx.compose.runtime.Composable
import ir.rallazo.app.ui.screens.LeaderboardScreen

internal class LeaderboardRoute(private val navi: Navi) {
    @Composable operator fun invoke(it: androidx.navigation.NavBackStackEntry) = LeaderboardScreen(navi)
}
