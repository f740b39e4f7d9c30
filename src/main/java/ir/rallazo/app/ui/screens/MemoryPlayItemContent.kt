/*
 * Draws one card of a memory-matching grid that turns over with an animated 3D flip. Whether it
 * shows face up comes from two shared snapshot lists: `open` holds grid indexes of cards currently
 * turned up, and `done` holds ids of matched cards. A tap only adds to `open`, so the caller must
 * clear `open` and fill `done`.
 */
package ir.rallazo.app.ui.screens

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.rallazo.app.data.GameCard
import ir.rallazo.app.ui.components.NetImage
import ir.rallazo.app.ui.components.bounceClick
import ir.rallazo.app.ui.theme.Brand

@Composable
internal fun LazyGridItemScope.MemoryPlayItemContent(
    items: List<GameCard>,
    open: SnapshotStateList<Int>,
    done: SnapshotStateList<Int>,
    index: Int,
) {
    // `index` must lie within `items`, or this throws.
    val card = items[index]
    // `open` is keyed by grid position but `done` by card id, so every card sharing a matched id
    // stays revealed.
    val revealed = index in open || card.id in done
    // Aims for 180 degrees when revealed and 0 otherwise, taking 420 ms either way, so a pair
    // removed from `open` flips back down.
    val rot by animateFloatAsState(if (revealed) 180f else 0f, tween(420), label = "flip")
    Box(
        Modifier
            .aspectRatio(0.78f)
            .graphicsLayer {
                rotationY = rot
                // Multiplying by density keeps the perspective depth the same on screens of
                // different pixel density.
                cameraDistance = 12 * density
            }
            .clip(RoundedCornerShape(14.dp))
            .background(if (rot > 90f) Color.White else Color.Transparent)
            .then(if (card.id in done) Modifier.border(3.dp, Color(0xFF22C55E), RoundedCornerShape(14.dp)) else Modifier)
            .bounceClick {
                // Turn the card face up unless it is already open or matched, or two cards are
                // already up, so a third card can't be opened during the match delay.
                if (index !in open && card.id !in done && open.size < 2) {
                    open.add(index)
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        // The face swaps at the 90-degree midpoint, when the card is edge-on, so the change can't
        // be seen.
        if (rot <= 90f) {
            Box(Modifier.fillMaxSize().background(Brand.sunset), contentAlignment = Alignment.Center) {
                Text("🐾", fontSize = 26.sp)
            }
        } else {
            // This counter-rotation undoes the outer 180-degree turn so the image and name don't
            // show mirrored.
            Column(
                Modifier.fillMaxSize().graphicsLayer { rotationY = 180f }.padding(3.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Uses `img` when `thumb` is blank.
                NetImage(card.thumb.ifBlank { card.img }, card.emoji, Modifier.fillMaxWidth().weight(1f).clip(RoundedCornerShape(10.dp)), emojiSize = 34.sp)
                Text(card.name, color = Color(0xFF1F2937), fontSize = 9.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}
