package ir.rallazo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import ir.rallazo.app.data.KeyItem
import ir.rallazo.app.ui.components.Pill

// Pill هر آیتم؛ کلیک، کلید آن را در sp انتخاب یا لغو می‌کند (شمارش صفر به -1 می‌رود)
internal class BreedPillItem(
    private val items: List<KeyItem>,
    private val sp: MutableState<String>,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // Index must be within items.
        val s = items[index]
        // A count of 0 or below is passed as -1 (0 → -1, 5 stays 5), and one click handler is kept
        // per sp and item.
        Pill(
            label = s.name,
            selected = sp.value == s.key,
            emoji = s.emoji,
            count = if (s.count > 0) s.count else -1,
            onClick = remember(sp, s) { BreedPillClick(s, sp) },
        )
    }
}
