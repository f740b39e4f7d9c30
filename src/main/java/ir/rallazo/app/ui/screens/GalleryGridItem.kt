/*
 * Draws the header block for a gallery grid: a prize banner and an optional winner card once the
 * loader holds a successful result, followed by a horizontally scrolling strip of tabs. Data comes
 * only from loader.state, and while that state is anything other than Load.Ok the tabs are drawn
 * alone. The tab and viewer states are owned by the caller and shared with it, so tapping the
 * winner card or a tab changes state the rest of the screen can observe.
 */
package ir.rallazo.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import ir.rallazo.app.data.GalleryData
import ir.rallazo.app.data.Photo
import ir.rallazo.app.ui.components.Load
import ir.rallazo.app.ui.components.Loader
import ir.rallazo.app.ui.components.NetImage
import ir.rallazo.app.ui.components.bounceClick
import ir.rallazo.app.ui.theme.Brand

/**
 * Implements the composable function type so an instance can be passed directly wherever grid item
 * content is expected; the class keeps no state of its own beyond the references it was given.
 */
internal class GalleryGridItem(
    private val loader: Loader<GalleryData>,
    private val tab: MutableState<String>,
    private val viewer: MutableState<Photo?>,
) : @Composable (LazyGridItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, modifier = Modifier) {
            // Prize banner and last month's winner, shown only once the gallery has loaded
            (loader.state as? Load.Ok)?.data?.let { d ->
                Text(
                    "\uD83C\uDFC6 " + d.prize,
                    color = Brand.Brown,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(16.dp))
                        .background(Color(0xFFFEF3C7))
                        .padding(12.dp),
                )
                // winner is nullable, and when it is null the spacer and the winner card are both
                // skipped, so only the prize banner shows.
                d.winner?.let { w ->
                    Spacer(Modifier.height(10.dp))
                    // The bounceClick handler writes this winner Photo into the shared viewer
                    // state; nothing else on this card changes that state.
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(20.dp))
                            .background(Brush.linearGradient(listOf(Color(0xFFFDE68A), Color(0xFFF59E0B))))
                            .bounceClick { viewer.value = w }
                            .padding(10.dp),
                    ) {
                        NetImage(w.thumb, "\uD83D\uDCF8", modifier = Modifier.size(72.dp).clip(RoundedCornerShape(14.dp)))
                        Spacer(Modifier.width(10.dp))
                        Column {
                            Text("\uD83E\uDD47 برنده " + d.winnerMonth, color = Color(0xFF1F2937), style = MaterialTheme.typography.titleSmall)
                            // A blank or whitespace-only caption falls back to a fixed placeholder
                            // text, so a caption of " " with name N renders as that placeholder
                            // followed by " — " and N.
                            Text((w.caption.takeIf { it.isNotBlank() } ?: "بدون عنوان") + " — " + w.name, color = Color(0xFF374151), style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
            // Each pair holds a key in first position and its display label in second; the keys
            // here are "contest", "top" and "new".
            val tabs = listOf(
                "contest" to "\uD83C\uDFC6 \u0645\u0633\u0627\u0628\u0642\u0647 \u0627\u06cc\u0646 \u0645\u0627\u0647",
                "top" to "\u2764 \u0645\u062d\u0628\u0648\u0628\u200c\u062a\u0631\u06cc\u0646",
                "new" to "\uD83C\uDD95 \u062c\u062f\u06cc\u062f\u062a\u0631\u06cc\u0646",
            )
            LazyRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                contentPadding = PaddingValues(vertical = 10.dp),
            ) {
                // One item is created per pair, three in all, and tabItem receives the index
                // together with the whole list and the shared tab state rather than a single pair.
                items(tabs.size) { index -> tabItem(tabs, tab, index) }
            }
        }
    }
}
