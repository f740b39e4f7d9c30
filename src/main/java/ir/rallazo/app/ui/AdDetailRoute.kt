/*
 * Shows AdDetailScreen with the entry's "code" argument; a missing bundle or key passes an empty
 * string.
 */
package ir.rallazo.app.ui

import androidx.compose.runtime.Composable
import ir.rallazo.app.ui.screens.AdDetailScreen

internal class AdDetailRoute(private val navi: Navi) {
    @Composable operator fun invoke(it: androidx.navigation.NavBackStackEntry) =
        AdDetailScreen(navi, it.arguments?.getString("code").orEmpty())
}
