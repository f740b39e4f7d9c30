/*
 * Draws MoreScreen with the held Navi when called as a function.
 */
package ir.rallazo.app.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import ir.rallazo.app.ui.screens.MoreScreen

class MoreDestination(private val navi: Navi) {
    @Composable
    operator fun invoke(it: NavBackStackEntry) {
        MoreScreen(navi)
    }
}
