package ir.rallazo.app.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.spring
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.scaleIn
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.rallazo.app.data.GameCard
import ir.rallazo.app.ui.components.NetImage
import ir.rallazo.app.ui.components.bounceClick

@Composable
private fun HigherCard(card: GameCard, picked: Int?, answer: Int, modifier: Modifier, onClick: () -> Unit) {
    // 0 = nothing picked yet, 1 = this card is the answer, 2 = this card is not the answer
    val state = when {
        picked == null -> 0
        // Compares with the answer, not the picked card, so one pick reveals both cards: the
        // answer turns green, the other red.
        card.id == answer -> 1
        else -> 2
    }
    // The ring fades between colours when a pick arrives.
    val ring by animateColorAsState(
        when (state) { 1 -> Color(0xFF22C55E); 2 -> Color(0xFFEF4444); else -> Color.White.copy(0.4f) }, label = "hr"
    )
    // Shadow precedes clip so it draws outside the rounded clip. Border follows background so it
    // paints over the white fill. Padding comes after the click so the whole card responds.
    Column(
        modifier.shadow(12.dp, RoundedCornerShape(26.dp)).clip(RoundedCornerShape(26.dp))
            .background(Color.White).border(4.dp, ring, RoundedCornerShape(26.dp))
            .bounceClick(true, onClick).padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Falls back to the full image when the thumbnail is empty or whitespace.
        NetImage(
            url = card.thumb.ifBlank { card.img }, emoji = card.emoji,
            modifier = Modifier.fillMaxWidth().aspectRatio(0.9f).clip(RoundedCornerShape(20.dp)),
            contentScale = ContentScale.Crop, emojiSize = 70.sp
        )
        Spacer(Modifier.height(8.dp))
        Text(card.name, color = Color(0xFF1F2937), style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
        // The value stays hidden until a pick. A damping ratio of 0.5 makes the scale-in overshoot
        // before settling.
        AnimatedVisibility(visible = picked != null, enter = fadeIn() + scaleIn(spring(dampingRatio = 0.5f))) {
            Text(card.value, color = Color(if (state == 1) 0xFF15803D else 0xFFB91C1C),
                style = MaterialTheme.typography.titleSmall, textAlign = TextAlign.Center)
        }
        Spacer(Modifier.height(4.dp))
    }
}
