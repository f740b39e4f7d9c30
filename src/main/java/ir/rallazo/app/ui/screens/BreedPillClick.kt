/*
 * Toggles sp between this item's key and empty on each click.
 */
package ir.rallazo.app.ui.screens

import androidx.compose.runtime.MutableState
import ir.rallazo.app.data.KeyItem

internal class BreedPillClick(
    private val s: KeyItem,
    private val sp: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Re-clicking the selected key clears it.
        sp.value = if (sp.value == s.key) "" else s.key
    }
}
