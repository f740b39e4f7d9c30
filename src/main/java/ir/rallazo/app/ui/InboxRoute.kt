/*
 * Renders InboxScreen with navi as this destination's content, without reading the back stack
 * entry.
 */
package ir.rallazo.app.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import ir.rallazo.app.ui.screens.InboxScreen

internal class InboxRoute(private val navi: Navi) { @Composable operator fun invoke(it: NavBackStackEntry) = InboxScreen(navi) }
