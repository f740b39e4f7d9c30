package ir.rallazo.app.ui.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * Brand palette and gradients.
 */
object Brand {
    // --- Orange ---
    val Orange = Color(0xFFF97316)
    /**
     * Orange2 is the last stop of the sunset gradient below.
     */
    val Orange2 = Color(0xFFEA580C)
    val Orange3 = Color(0xFFC2410C)
    /**
     * OrangeSoft also feeds the light secondaryContainer, surfaceVariant and Extra.soft, so
     * changing it shifts all three.
     */
    val OrangeSoft = Color(0xFFFFF1E6)
    val OrangeTint = Color(0xFFFFE4CC)

    // --- Neutral / ink ---
    val Brown = Color(0xFF7C2D12)
    /**
     * The ink shades run from darkest (Ink) to lightest (Ink3).
     */
    val Ink = Color(0xFF2A1A12)
    val Ink2 = Color(0xFF6B5547)
    val Ink3 = Color(0xFF9C8578)
    val Cream = Color(0xFFFFF8F2)
    val Line = Color(0xFFF2E5DA)       // hairline / border

    // --- Semantic ---
    val Gold = Color(0xFFF59E0B)
    val Green = Color(0xFF15803D)
    val GreenSoft = Color(0xFFECFDF5)

    // --- Dark surfaces ---
    val Night = Color(0xFF1A120D)      // dark bg
    /**
     * NightCard is both the dark scheme surface and the dark Extra.card.
     */
    val NightCard = Color(0xFF261A13)  // dark card

    /** Diagonal sunset: light orange → orange → orange2 (top-left → bottom-right). */
    val sunset: Brush = Brush.linearGradient(
        colors = listOf(Color(0xFFFFB347), Orange, Orange2),
    )

    /** Vertical warm wash: #fff4ea → white. */
    val warm: Brush = Brush.verticalGradient(
        colors = listOf(Color(0xFFFFF4EA), Color(0xFFFFFFFF)),
    )
}
