/*
 * Renders a toggle pill bound to the shared iran flag. Its selected look mirrors the flag, each
 * click inverts it, and the click lambda is remembered per state object.
 */
package ir.rallazo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import ir.rallazo.app.ui.components.Pill

internal class IranPill(private val iran: MutableState<Boolean>) {
    @Composable
    fun LazyItemScope.Content() {
        Pill(
            "فقط ایران",
            selected = iran.value,
            emoji = "\uD83C\uDDEE\uD83C\uDDF7",
            onClick = remember(iran) { { iran.value = !iran.value } },
        )
    }
}
