/*
 * Composable route entry that renders ToolsScreen, passing along the navi given at construction.
 */
package ir.rallazo.app.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import ir.rallazo.app.ui.screens.ToolsScreen

internal class ToolsRoute(private val navi: Navi) {
    @Composable
    operator fun invoke(it: NavBackStackEntry) {
        ToolsScreen(navi)
    }
}
