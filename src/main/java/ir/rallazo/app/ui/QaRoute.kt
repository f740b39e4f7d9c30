/*
 * Renders QaScreen with the back-stack entry's tab argument, or an empty string if absent.
 */
package ir.rallazo.app.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import ir.rallazo.app.ui.screens.QaScreen

internal class QaRoute(private val navi: Navi) {
    @Composable
    operator fun invoke(it: NavBackStackEntry) {
        QaScreen(navi, it.arguments?.getString("tab") ?: "")
    }
}
