/*
 * Shows ArticleDetailScreen with the entry's "slug" argument; a missing bundle or key passes an
 * empty string.
 */
package ir.rallazo.app.ui

import androidx.compose.runtime.Composable
import ir.rallazo.app.ui.screens.ArticleDetailScreen

internal class ArticleDetailRoute(private val navi: Navi) { @Composable operator fun invoke(it: androidx.navigation.NavBackStackEntry) = ArticleDetailScreen(navi, it.arguments?.getString("slug").orEmpty()) }
