/*
 * Shows the "all" pill, selected while sp holds no key; tapping it empties sp.
 */
package ir.rallazo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import ir.rallazo.app.ui.components.Pill

// Pill «همه»؛ کلیک فیلتر sp را پاک می‌کند
@Composable
internal fun LazyItemScope.AllBreedsPill(sp: MutableState<String>) {
    val allOn = sp.value.isEmpty()
    // Remembered per sp, so recompositions reuse one click lambda.
    val onAll = remember(sp) { { sp.value = "" } }
    Pill(
        label = "همه",
        selected = allOn,
        emoji = "🐾",
        onClick = onAll,
    )
}
