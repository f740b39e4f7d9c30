/*
 * Composes RecordsScreen with navi; the back stack entry and its arguments go unused.
 */
package ir.rallazo.app.ui

import androidx.compose.runtime.Composable
import ir.rallazo.app.ui.screens.RecordsScreen

internal class RecordsRoute(private val navi: Navi) {
    @Composable operator fun invoke(it: androidx.navigation.NavBackStackEntry) = RecordsScreen(navi)
}
