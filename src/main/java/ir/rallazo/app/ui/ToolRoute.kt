/*
 * Renders ToolScreen with the back-stack entry's k argument, defaulting to an empty string when it
 * is absent.
 */
package ir.rallazo.app.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import ir.rallazo.app.ui.screens.ToolScreen

internal class ToolRoute(private val navi: Navi) {
    @Composable
    operator fun invoke(it: NavBackStackEntry) {
        ToolScreen(navi, it.arguments?.getString("k") ?: "")
    }
}
