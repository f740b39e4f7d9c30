/*
 * Shows AtlasScreen with the shared navi and ignores the back stack entry's arguments.
 */
package ir.rallazo.app.ui

import androidx.compose.runtime.Composable
import ir.rallazo.app.ui.screens.AtlasScreen

internal class AtlasRoute(private val navi: Navi) { @Composable operator fun invoke(it: androidx.navigation.NavBackStackEntry) { AtlasScreen(navi) } }
