/*
 * Draws a fixed-label pill that shows as selected while the shared topic string is empty. Clicking
 * it sets the topic back to empty, so an empty topic works as the no-filter value.
 */
package ir.rallazo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import ir.rallazo.app.ui.components.Pill

internal class MagazineTopicPill(
    private val topic: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Pill(
            label = "\u0647\u0645\u0647",
            selected = topic.value.isEmpty(),
            emoji = "📰",
            onClick = { topic.value = "" },
        )
    }

}
