/*
 * Shows the bottom bar for the current route and hands every tab the bar reports to navi.tab.
 */
package ir.rallazo.app.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

class BottomBarOverlay(
    private val route: String,
    private val navi: Navi,
) {
    @Composable
    fun Content(animatedVisibilityScope: AnimatedVisibilityScope) {
        BottomBar(route) { navi.tab(it) }
    }
}
