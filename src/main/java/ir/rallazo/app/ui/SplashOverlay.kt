/*
 * Shows the splash screen. When it calls back, it sets the shared splash state to false so the
 * code reading that state can stop showing it.
 */
package ir.rallazo.app.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import ir.rallazo.app.ui.screens.SplashScreen

class SplashOverlay(
    private val splash: MutableState<Boolean>,
) {
    @Composable
    fun Content(animatedVisibilityScope: AnimatedVisibilityScope) {
        SplashScreen({ splash.value = false })
    }
}
