/*
 * Lays out a horizontally scrolling row with one tab per record list, 8dp apart; each tab gets the
 * shared tab state and its own position, so the selection lives in that state.
 */
package ir.rallazo.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.unit.dp

import ir.rallazo.app.data.RecordList

internal class RecordsTabsItem(private val lists: List<RecordList>, private val tab: MutableIntState) {
    @Composable
    operator fun LazyItemScope.invoke() {
        LazyRow(
            contentPadding = PaddingValues(horizontal = 14.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // i runs from 0 to lists.size - 1, so an empty list gives an empty row.
            items(lists.size) { i -> RecordsTabItemContent(lists, tab, i) }
        }
    }
}
