package ir.rallazo.app.ui

import androidx.compose.runtime.Composable
import ir.rallazo.app.ui.screens.HigherScreen
import ir.rallazo.app.ui.screens.MemoryScreen
import ir.rallazo.app.ui.screens.QuizScreen

internal class GameRoute(private val navi: Navi) {
    /**
     * Matching is exact and case-sensitive, so "Memory" or a null arguments bundle also opens
     * QuizScreen.
     */
    @Composable
    operator fun invoke(it: androidx.navigation.NavBackStackEntry) {
        // The "g" argument picks the game; anything else falls back to the quiz.
        when (it.arguments?.getString("g")) {
            "memory" -> MemoryScreen(navi)
            "higher" -> HigherScreen(navi)
            else -> QuizScreen(navi)
        }
    }
}
