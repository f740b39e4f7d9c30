package ir.rallazo.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import ir.rallazo.app.data.BreedCard
import ir.rallazo.app.ui.Navi
import ir.rallazo.app.ui.components.BreedTile
import ir.rallazo.app.ui.components.enter

/** One grid tile per breed; opens the breed page on click. */
@Composable
private fun BreedTile(nav: Navi, index: Int, b: BreedCard) {
    // index % 8 passes 0..7, so tiles 0 and 8 get the same value. The key is tied to the breed
    // id.
    BreedTile(b, Modifier.enter(index % 8, key = "bg-${b.id}"), null,
        onClick = { nav.breed(b.slug) })
}
