/*
 * Builds the header shown at the top of the breed encyclopedia grid: a title row, a subtitle that
 * reflects how many breeds the paged list reports, and a pets banner below. The constructor fixes
 * the navigator, the paged list and whether the screen stands alone, and the invoke operator reads
 * them each time it composes inside a grid item scope.
 */
package ir.rallazo.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import ir.rallazo.app.data.BreedCard
import ir.rallazo.app.ui.Navi
import ir.rallazo.app.ui.components.Banner
import ir.rallazo.app.ui.components.BackButton
import ir.rallazo.app.ui.components.BannerImage
import ir.rallazo.app.ui.components.PagedState
import ir.rallazo.app.ui.components.fa
import ir.rallazo.app.ui.theme.LocalExtra

/**
 * The standalone flag decides whether a back button is drawn, and list is read only for its total.
 */
internal class BreedItemContent(
    private val standalone: Boolean,
    private val nav: Navi,
    private val list: PagedState<BreedCard>,
) {
    @Composable
    operator fun invoke(
        item: LazyGridItemScope,
    ) {
        // Status bar padding keeps the header clear of the system bar, since this block sits at
        // the very top of the screen.
        Column(
            Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(
                    top = 4.dp,
                    bottom = 10.dp
                )
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // When not standalone, neither the back button nor its 10dp spacer is added, so
                // the title column starts at the row's start edge.
                if (standalone) {
                    BackButton(
                        tint = MaterialTheme.colorScheme.primaryContainer,
                        iconColor = MaterialTheme.colorScheme.primary,
                        onClick = { nav.back() }
                    )
                    Spacer(Modifier.width(10.dp))
                }
                // Weight 1f gives the title column all of the row's width left after the optional
                // button.
                Column(Modifier.weight(1f)) {
                    Text(
                        "دانشنامه نژادها",
                        color = MaterialTheme.colorScheme.onBackground,
                        style = MaterialTheme.typography.headlineMedium
                    )
                    // With a total of 0 or less, the fixed list of animal kinds is shown; with 12,
                    // the subtitle is fa(12) followed by the breeds label.
                    Text(
                        if (list.total > 0) fa(list.total) + " نژاد"
                        else "سگ، گربه، پرنده، ماهی و…",
                        color = LocalExtra.current.muted,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
            Spacer(Modifier.height(6.dp))
            // Because clip is false, the 10dp shadow follows the 26dp rounded shape, but the
            // banner content is not cut to that shape.
            BannerImage(
                Banner.PETS,
                modifier = Modifier.shadow(
                    elevation = 10.dp,
                    shape = RoundedCornerShape(26.dp),
                    clip = false
                )
            )
        }

    }
}
