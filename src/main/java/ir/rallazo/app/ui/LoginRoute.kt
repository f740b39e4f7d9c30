/*
 * Renders LoginScreen with navi as this destination's content, without reading the back stack
 * entry.
 */
package ir.rallazo.app.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import ir.rallazo.app.ui.screens.LoginScreen

internal class LoginRoute(private val navi: Navi) { @Composable operator fun invoke(it: NavBackStackEntry) = LoginScreen(navi) }
