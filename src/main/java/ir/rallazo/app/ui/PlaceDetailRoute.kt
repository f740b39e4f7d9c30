/*
 * Renders PlaceDetailScreen for a back-stack entry, reading its id argument as an integer.
 */
package ir.rallazo.app.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import ir.rallazo.app.ui.screens.PlaceDetailScreen

internal class PlaceDetailRoute(private val navi: Navi) {
    @Composable
    operator fun invoke(it: NavBackStackEntry) {
        // A missing or non-numeric id, such as "x", falls back to 0.
        PlaceDetailScreen(navi, it.arguments?.getString("id")?.toIntOrNull() ?: 0)
    }
}
