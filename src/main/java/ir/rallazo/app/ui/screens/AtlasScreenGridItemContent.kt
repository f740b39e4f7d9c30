/*
 * Builds the filter header for the atlas grid: a search field that can collapse, a row of group
 * chips, and a row of Iran, danger and sort chips. Each chip reads and writes the MutableState
 * holders passed in, so whatever owns those states sees every change and recomposes. This class
 * keeps no state of its own. Content extends LazyGridItemScope, so it can only be called inside a
 * lazy grid item.
 */
package ir.rallazo.app.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import ir.rallazo.app.data.KeyItem
import ir.rallazo.app.ui.components.Pill

internal class AtlasScreenGridItemContent(
    private val grp: MutableState<String>,
    private val groups: List<KeyItem>,
    private val iran: MutableState<Boolean>,
    private val danger: MutableState<Boolean>,
    private val sort: MutableState<String>,
    private val searchOpen: MutableState<Boolean>,
    private val q: MutableState<String>,
    private val qLive: MutableState<String>
) {

    @Composable
    fun LazyGridItemScope.Content() {
        val verticalArrangement: Arrangement.Vertical = Arrangement.Top
        val horizontalAlignment: Alignment.Horizontal = Alignment.Start
        val modifier: Modifier = Modifier

        Column(modifier, verticalArrangement, horizontalAlignment) {
            // Search field, shown only while search is open
            AnimatedVisibility(
                visible = searchOpen.value,
                enter = expandVertically() + fadeIn(),
                exit = shrinkVertically() + fadeOut()
            ) {
                with(SearchField(q, qLive)) { Content() }
            }

            val horizontalArrangement: Arrangement.Horizontal = Arrangement.spacedBy(8.dp)
            val contentPadding: PaddingValues = PaddingValues(vertical = 4.dp)

            // Group filter chips
            LazyRow(
                contentPadding = contentPadding,
                horizontalArrangement = horizontalArrangement
            ) {
                // The all-groups chip has no key and sits before the keyed group chips, so it
                // stays first as the group list changes.
                item { with(AllGroupPill(grp)) { Content() } }
                // Chips are keyed by KeyItem.key, so each group key must be unique in this row,
                // because LazyRow rejects duplicate keys.
                items(groups, key = { it.key }) { group ->
                    Pill(group.name, selected = grp.value == group.key, emoji = group.emoji, onClick = GroupPillClick(group, grp))
                }
            }

            // Iran / danger toggles followed by the sort options
            LazyRow(
                contentPadding = PaddingValues(vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                item { with(IranPill(iran)) { Content() } }
                // The danger chip flips its flag on every tap, separate from the group and sort
                // choices.
                item { Pill("در خطر", selected = danger.value, emoji = "🆘", onClick = { danger.value = !danger.value }) }
                // Sort keys get an "s" prefix. Tapping the selected sort again sets sort to an
                // empty string, which clears it, and tapping another sort replaces it.
                items(SORTS, key = { "s" + it.first }) { option ->
                    Pill(option.second, selected = sort.value == option.first, onClick = { sort.value = if (sort.value == option.first) "" else option.first })
                }
            }
        }
    }
}
