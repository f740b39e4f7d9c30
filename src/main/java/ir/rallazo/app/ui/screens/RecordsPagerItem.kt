/*
 * Shows the record list chosen by a shared tab index and cross-fades between boards when that
 * index changes, handing the drawing to RecordsPagerContent.
 */
package ir.rallazo.app.ui.screens

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

import ir.rallazo.app.data.RecordList
import ir.rallazo.app.ui.Navi

internal class RecordsPagerItem(
    private val lists: List<RecordList>,
    private val tab: MutableIntState,
    private val nav: Navi,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Keep the selected tab within the list's bounds.
        val idx = tab.intValue.coerceIn(0, (lists.size - 1).coerceAtLeast(0))
        // With three lists, a stored tab of 5 becomes 2; with no lists, idx is 0 and nothing is
        // drawn.
        AnimatedContent(
            targetState = idx,
            transitionSpec = { fadeIn() togetherWith fadeOut() },
            label = "rec"
        ) {
            // The lambda's index belongs to each animated frame, so outgoing and incoming boards
            // get their own.
            RecordsPagerContent(lists, nav).run {
                invoke(it)
            }
        }
    }
}
