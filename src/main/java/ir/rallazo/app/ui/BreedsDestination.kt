/*
 * Draws BreedsScreen for a back-stack entry, passing Navi, the species argument and a fixed true.
 */
package ir.rallazo.app.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import ir.rallazo.app.ui.screens.BreedsScreen

class BreedsDestination(private val navi: Navi) {
    @Composable
    operator fun invoke(it: NavBackStackEntry) {
        // An absent species argument becomes an empty string.
        val species = it.arguments?.getString("species").orEmpty()
        BreedsScreen(navi, species, true)
    }
}
