/*
 * Draws BreedDetailScreen for a back-stack entry, passing the held Navi and the entry's slug
 * argument.
 */
package ir.rallazo.app.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import ir.rallazo.app.ui.screens.BreedDetailScreen

class BreedDetailDestination(private val navi: Navi) {
    @Composable
    operator fun invoke(it: NavBackStackEntry) {
        // A missing argument bundle or slug becomes an empty string, never null.
        val slug = it.arguments?.getString("slug").orEmpty()
        BreedDetailScreen(navi, slug)
    }
}
