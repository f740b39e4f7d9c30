/*
 * Renders PlacesScreen with the entry's kind argument, substituting an empty string when it is
 * absent.
 */
package ir.rallazo.app.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import ir.rallazo.app.ui.screens.PlacesScreen

internal class PlacesRoute(private val navi: Navi) {
    @Composable
    operator fun invoke(it: NavBackStackEntry) {
        PlacesScreen(navi, it.arguments?.getString("kind") ?: "")
    }
}
