/*
 * Shows MagazineScreen with the entry's "topic" argument; a missing bundle or key passes an empty
 * string.
 */
package ir.rallazo.app.ui

import androidx.compose.runtime.Composable
import ir.rallazo.app.ui.screens.MagazineScreen

internal class MagazineRoute(private val navi: Navi) {
    @Composable operator fun invoke(it: androidx.navigation.NavBackStackEntry) =
        MagazineScreen(navi, it.arguments?.getString("topic").orEmpty())
}
