/*
 * Renders the breed search header: a text field bound to qLive and a horizontally scrolling row of
 * species filter chips bound to sp. Typing writes only qLive, while the clear button reads q and
 * resets both q and qLive, so the two search states stay separate. An empty string in sp means no
 * species filter.
 */
package ir.rallazo.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ir.rallazo.app.data.KeyItem
import ir.rallazo.app.ui.theme.LocalExtra

/**
 * Header content for the breed list grid: search field + horizontally-scrolling
 * species chips.
 */
@Composable
private fun BreedFilterHeader(
    qLive: MutableState<String>, q: MutableState<String>,
    sp: MutableState<String>, species: List<KeyItem>,
) {
    Column {
        // Each keystroke updates qLive only; q changes here solely through the clear button, so
        // the button's visibility follows q rather than the text being typed.
        OutlinedTextField(value = qLive.value, onValueChange = { qLive.value = it },
            shape = RoundedCornerShape(20.dp), singleLine = true,
            placeholder = { Text("جستجو") },
            leadingIcon = { Icon(Icons.Outlined.Search, null) },
            trailingIcon = {
                if (q.value.isNotEmpty()) IconButton(onClick = { q.value = ""; qLive.value = "" }) {
            Icon(Icons.Outlined.Close, null) } else null
            },
            modifier = Modifier.fillMaxWidth(),
            colors = OutlinedTextFieldDefaults.colors(focusedContainerColor = LocalExtra.current.card, unfocusedContainerColor = LocalExtra.current.card))
        LazyRow(contentPadding = PaddingValues(vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The "all" chip is selected exactly when sp is empty, and clicking it writes the
            // empty string back as the no-filter value.
            item {
                FilterChip(selected = sp.value == "", onClick = { sp.value = "" },
                    label = { Text("همه", maxLines = 1) })
        }
        // Chips are keyed by species key, so keys must be unique in the list or LazyRow throws; a
        // chip is selected when its key equals sp.
        items(species, key = { it.key }) { s ->
                FilterChip(selected = sp.value == s.key, onClick = { sp.value = s.key },
                    label = { Text(s.name, maxLines = 1) })
        }
    }
}
}
