/*
 * Renders ProfileScreen with navi as this destination's content, without reading the back stack
 * entry.
 */
package ir.rallazo.app.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import ir.rallazo.app.ui.screens.ProfileScreen

internal class ProfileRoute(private val navi: Navi) { @Composable operator fun invoke(it: NavBackStackEntry) = ProfileScreen(navi) }
