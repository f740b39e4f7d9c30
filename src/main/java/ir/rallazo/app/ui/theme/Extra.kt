package ir.rallazo.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Non-M3 color tokens (card surfaces etc.) exposed through [LocalExtra].
 */
data class Extra(
    val card: Color,        // surface card (#fff light / NightCard dark)
    val soft: Color,
    val muted: Color,
    val line: Color,
    val isDark: Boolean,
)
