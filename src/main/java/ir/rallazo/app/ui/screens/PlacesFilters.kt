/*
 * Draws the filter header for the places list: a search field, a scrolling row of category pills,
 * and a row with a city dropdown and an h24 toggle pill. It keeps no state of its own. Every value
 * is read from and written back to the state holders the caller passes in, so the caller sees each
 * change. Category and city choices come from the loaded page, and while page is null only the
 * "all" options appear.
 */
package ir.rallazo.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ir.rallazo.app.data.PlacesPage
import ir.rallazo.app.ui.components.AppField
import ir.rallazo.app.ui.components.Pill

/**
 * Header item of the places list: search field, category filter, city filter and the 24-hour toggle.
 */
@Composable
internal fun LazyItemScope.PlacesFilters(
    qLiveState: MutableState<String>,
    kindState: MutableState<String>,
    pageState: MutableState<PlacesPage?>,
    h24State: MutableState<Boolean>,
    cityState: MutableIntState,
    cityOpenState: MutableState<Boolean>
) {
    // Property delegation makes each assignment below write straight into the caller's state
    // objects.
    var qLive by qLiveState
    var kind by kindState
    val page by pageState
    var h24 by h24State
    var city by cityState
    var cityOpen by cityOpenState
    Column(
        Modifier
            .padding(horizontal = 16.dp)) {
        // جستجو
        AppField(qLive, { qLive = it }, "نام، محله یا خدمات…", singleLine = true)

        // فیلتر دسته
        LazyRow(
            contentPadding = PaddingValues(vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // An empty kind means no category filter. This pill always sets kind to empty rather
            // than toggling it.
            item { Pill("همه", kind.isEmpty(), emoji = "🐾") { kind = "" } }
            // Items are keyed by category key, so the keys in page.kinds must be unique. Tapping
            // the selected pill clears the filter: with kind "x", tapping x gives "" and tapping y
            // gives "y".
            items(page?.kinds ?: emptyList(), key = { it.key }) { k ->
                Pill(k.name, kind == k.key, emoji = k.emoji) { kind = if (kind == k.key) "" else k.key }
            }
        }

        // فیلتر شهر + ۲۴ ساعته
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box {
                // When no listed city has this id, for example 0, the label falls back to the
                // all-cities text.
                val cityName = page?.cities?.find { it.id == city }?.name ?: "همه شهرها"
                // The pill shows as selected whenever city is positive. Tapping it only opens the
                // menu.
                Pill(cityName, city > 0, emoji = "\ud83c\udfd9\ufe0f") { cityOpen = true }
                DropdownMenu(expanded = cityOpen, onDismissRequest = { cityOpen = false }) {
                    // Each menu item sets the city and closes the menu in one click. City 0 means
                    // no city filter.
                    DropdownMenuItem(text = { Text("همه شهرها", fontWeight = FontWeight.Bold) }, onClick = { city = 0; cityOpen = false })
                    (page?.cities ?: emptyList()).forEach { c ->
                        DropdownMenuItem(text = { Text(c.name, fontWeight = FontWeight.Bold) }, onClick = { city = c.id; cityOpen = false })
                    }
                }
            }
            // Each tap flips h24, and the pill's highlight follows its current value.
            Pill("شبانه\u200cروزی", h24, emoji = "\ud83c\udf19") { h24 = !h24 }
        }

        // Adds a gap between the filter header and the list items below it.
        Spacer(Modifier.height(8.dp))
    }
}
