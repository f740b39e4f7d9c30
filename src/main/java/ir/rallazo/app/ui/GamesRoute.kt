/*
 * Composes GamesScreen for this destination; the back stack entry is accepted but never read.
 */
package ir.rallazo.app.ui

import androidx.compose.runtime.Composable
import ir.rallazo.app.ui.screens.GamesScreen

internal class GamesRoute(private val navi: Navi) {
    @Composable
    operator fun invoke(it: androidx.navigation.NavBackStackEntry) {
        GamesScreen(navi)
    }
}
