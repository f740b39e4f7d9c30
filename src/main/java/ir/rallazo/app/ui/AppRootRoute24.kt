package ir.rallazo.app.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import ir.rallazo.app.ui.screens.PlaceDetailScreen
import kotlin.text.toIntOrNull

internal class AppRootRoute24(private val navi: Navi) {
    @Composable
    operator fun invoke(it: NavBackStackEntry) {
        // A missing or non-numeric "id" becomes 0, because toIntOrNull returns null instead of
        // throwing.
        PlaceDetailScreen(navi, it.arguments?.getString("id")?.toIntOrNull() ?: 0)
    }
}
