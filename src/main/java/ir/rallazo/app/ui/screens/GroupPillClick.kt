package ir.rallazo.app.ui.screens

import androidx.compose.runtime.MutableState
import ir.rallazo.app.data.KeyItem

/** انتخابِ گروه؛ کلیکِ دوباره روی گروهِ انتخاب‌شده آن را برمی‌دارد. */
internal class GroupPillClick(
    private val g: KeyItem,
    private val grp: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Clicking the current group clears grp to "", the all-groups state.
        grp.value = if (grp.value == g.key) "" else g.key
    }
}
