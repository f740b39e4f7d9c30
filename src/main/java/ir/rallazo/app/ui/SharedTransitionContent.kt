/*
 * Puts the given shared-transition scope into LocalShared for every screen in the navigation
 * graph, then renders NavHostContent with the same controller and navi.
 */
package ir.rallazo.app.ui

import androidx.compose.animation.SharedTransitionScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.navigation.NavHostController
import ir.rallazo.app.ui.components.LocalShared

class SharedTransitionContent(
    private val nav: NavHostController,
    private val navi: Navi,
) {
    @Composable
    fun Content(sharedTransitionLayout: SharedTransitionScope) {
        CompositionLocalProvider(LocalShared provides sharedTransitionLayout) {
            NavHostContent(nav, navi).Content()
        }
    }
}
