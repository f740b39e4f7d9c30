/*
 * Renders the pill that removes the group filter: it appears selected while the shared group key
 * is empty, and clicking it resets that key to empty.
 */
package ir.rallazo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import ir.rallazo.app.ui.components.Pill

/** «همه» — بدونِ گروه. */
internal class AllGroupPill(private val grp: MutableState<String>) {
    @Composable
    fun LazyItemScope.Content() {
        Pill(
            "همه",
            selected = grp.value.isEmpty(),
            emoji = "\uD83C\uDF0D",
            onClick = remember(grp) { { grp.value = "" } },
        )
    }
}
