/*
 * Renders WebScreen from the back-stack arguments u, sso and t.
 */
package ir.rallazo.app.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import ir.rallazo.app.ui.screens.WebScreen

internal class WebRoute(private val navi: Navi) {
    @Composable
    operator fun invoke(it: NavBackStackEntry) {
        // sso is true only for exactly "1"; absent u or t become empty strings.
        WebScreen(navi, it.arguments?.getString("u") ?: "", it.arguments?.getString("sso") == "1", it.arguments?.getString("t") ?: "")
    }
}
