/*
 * Draws one animal card in the atlas grid, and tapping the card opens that animal by its slug.
 */
package ir.rallazo.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import ir.rallazo.app.data.AnimalCard
import ir.rallazo.app.ui.Navi
import ir.rallazo.app.ui.components.AnimalGridCard
import ir.rallazo.app.ui.components.enter

internal class AtlasScreenCardContent(
    private val nav: Navi
) {

    @Composable
    fun Content(i: Int, a: AnimalCard) {
        // The i % 8 makes the entrance stagger repeat every eight cards, so index 10 uses step 2.
        val modifier: Modifier = Modifier.enter(i % 8, "ag-" + a.id)

        AnimalGridCard(a, modifier, { nav.animal(a.slug) })
    }
}
