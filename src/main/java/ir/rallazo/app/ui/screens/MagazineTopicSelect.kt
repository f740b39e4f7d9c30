package ir.rallazo.app.ui.screens

import androidx.compose.runtime.MutableState

import ir.rallazo.app.data.KeyItem

/**
 * Tap handler for one topic pill, writing the state the clearing pill reads.
 */
internal class MagazineTopicSelect(
    private val item: KeyItem,
    private val topic: MutableState<String>,
) : () -> Unit {
    // Selecting the already active topic clears the filter.
    override fun invoke() {
        topic.value = if (topic.value == item.key) "" else item.key
    }
}
