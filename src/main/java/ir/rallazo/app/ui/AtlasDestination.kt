/*
 * Reads the grp and mode arguments from a back-stack entry and draws AtlasScreen with them, Navi
 * and true.
 */
package ir.rallazo.app.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import ir.rallazo.app.ui.screens.AtlasScreen

class AtlasDestination(private val navi: Navi) {
    @Composable
    operator fun invoke(it: NavBackStackEntry) {
        // Each absent argument falls back to an empty string.
        val grp = it.arguments?.getString("grp").orEmpty()
        val mode = it.arguments?.getString("mode").orEmpty()
        AtlasScreen(navi, grp, mode, true)
    }
}
