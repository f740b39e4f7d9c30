/*
 * Builds the app's Material 3 theme from the Brand palette: a Vazirmatn type scale, a light and a
 * dark color scheme, a rounded shape scale, and an extra set of card and line colors published
 * through LocalExtra. RallazoTheme first resolves a dark flag from its mode argument. That single
 * flag then picks both the matching Extra set and the matching color scheme, so the two always
 * agree. The Extra set is provided around a MaterialTheme that wraps the caller's content, so code
 * inside content can read both MaterialTheme values and LocalExtra.current.
 */
package ir.rallazo.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.rallazo.app.R

/**
 * This default is the light set and is seen only by readers outside RallazoTheme. It mirrors the
 * light branch of RallazoTheme, so keep the two identical. Being static, a new provided value
 * recomposes the whole subtree rather than tracked readers; that happens only when the dark flag
 * flips.
 */
val LocalExtra = staticCompositionLocalOf {
    // Positional arguments follow the Extra constructor order: card, soft, muted, line, isDark.
    Extra(Color.White, Brand.OrangeSoft, Brand.Ink3, Brand.Line, false)
}

// --- Typography — Persian Vazirmatn ---
val Vazir = FontFamily(
    Font(R.font.vazirmatn_regular, FontWeight.Normal),
    Font(R.font.vazirmatn_medium, FontWeight.Medium),
    Font(R.font.vazirmatn_bold, FontWeight.Bold),
    Font(R.font.vazir_black, FontWeight.Black),
)

/**
 * Every style uses the Vazir family, and each requested weight (Normal, Medium, Bold, Black) has a
 * registered font in that family. Line heights are set well above font sizes; for example,
 * bodyLarge is 16sp text on a 30sp line.
 */
val RallazoType = Typography(
    // Display
    displayLarge = TextStyle(fontFamily = Vazir, fontWeight = FontWeight.Black, fontSize = 40.sp, lineHeight = 52.sp),
    displayMedium = TextStyle(fontFamily = Vazir, fontWeight = FontWeight.Black, fontSize = 32.sp, lineHeight = 44.sp),
    displaySmall = TextStyle(fontFamily = Vazir, fontWeight = FontWeight.Black, fontSize = 28.sp, lineHeight = 40.sp),
    // Headlines
    headlineLarge = TextStyle(fontFamily = Vazir, fontWeight = FontWeight.Black, fontSize = 26.sp, lineHeight = 38.sp),
    headlineMedium = TextStyle(fontFamily = Vazir, fontWeight = FontWeight.Bold, fontSize = 22.sp, lineHeight = 34.sp),
    headlineSmall = TextStyle(fontFamily = Vazir, fontWeight = FontWeight.Bold, fontSize = 20.sp, lineHeight = 30.sp),
    // Titles
    titleLarge = TextStyle(fontFamily = Vazir, fontWeight = FontWeight.Bold, fontSize = 18.sp, lineHeight = 28.sp),
    titleMedium = TextStyle(fontFamily = Vazir, fontWeight = FontWeight.Bold, fontSize = 16.sp, lineHeight = 26.sp),
    titleSmall = TextStyle(fontFamily = Vazir, fontWeight = FontWeight.Bold, fontSize = 14.sp, lineHeight = 22.sp),
    // Body
    bodyLarge = TextStyle(fontFamily = Vazir, fontWeight = FontWeight.Normal, fontSize = 16.sp, lineHeight = 30.sp),
    bodyMedium = TextStyle(fontFamily = Vazir, fontWeight = FontWeight.Normal, fontSize = 14.sp, lineHeight = 26.sp),
    bodySmall = TextStyle(fontFamily = Vazir, fontWeight = FontWeight.Normal, fontSize = 12.sp, lineHeight = 20.sp),
    // Labels
    labelLarge = TextStyle(fontFamily = Vazir, fontWeight = FontWeight.Bold, fontSize = 14.sp, lineHeight = 20.sp),
    labelMedium = TextStyle(fontFamily = Vazir, fontWeight = FontWeight.Medium, fontSize = 12.sp, lineHeight = 18.sp),
    labelSmall = TextStyle(fontFamily = Vazir, fontWeight = FontWeight.Medium, fontSize = 11.sp, lineHeight = 16.sp),
)

// --- Light color scheme ---
private val LightScheme = lightColorScheme(
    primary = Brand.Orange,
    onPrimary = Color.White,
    primaryContainer = Brand.OrangeTint,
    onPrimaryContainer = Brand.Brown,
    secondary = Brand.Brown,
    onSecondary = Color.White,
    secondaryContainer = Brand.OrangeSoft,
    onSecondaryContainer = Brand.Brown,
    tertiary = Brand.Green,
    background = Brand.Cream,
    onBackground = Brand.Ink,
    surface = Color.White,
    onSurface = Brand.Ink,
    surfaceVariant = Brand.OrangeSoft,
    onSurfaceVariant = Brand.Ink2,
    error = Color(0xFFB91C1C),
    outline = Brand.Line,
)

// --- Dark color scheme ---
private val DarkScheme = darkColorScheme(
    primary = Color(0xFFFF8A3D),
    onPrimary = Color(0xFF2A1205),
    primaryContainer = Color(0xFF5A2A10),
    onPrimaryContainer = Color(0xFFFFDCC4),
    secondary = Color(0xFFFFB68A),
    onSecondary = Color(0xFF3A1A08),
    secondaryContainer = Color(0xFF3B2618),
    onSecondaryContainer = Color(0xFFFFDCC4),
    tertiary = Color(0xFF4ADE80),
    background = Brand.Night,
    onBackground = Color(0xFFF5E9E0),
    surface = Brand.NightCard,
    onSurface = Color(0xFFF5E9E0),
    surfaceVariant = Color(0xFF33241A),
    onSurfaceVariant = Color(0xFFD7C2B4),
    error = Color(0xFFF87171),
    outline = Color(0xFF4A372B),
)

/**
 * Root theme wrapper. [mode]: 0 follow system, 1 light, 2 dark.
 */
@Composable
fun RallazoTheme(mode: Int = 0, content: @Composable () -> Unit) {
    // Only 1 and 2 force a mode; 0 and any other value, such as 3 or -1, fall through to the
    // system setting.
    val dark = when (mode) {
        // Mode 1 yields false, so the light scheme and the light Extra set are used even when the
        // system is dark.
        1 -> false
        2 -> true
        else -> isSystemInDarkTheme()
    }
    val extra = if (dark) {
        // Dark tokens reuse dark-scheme values: soft equals the DarkScheme surfaceVariant
        // (0xFF33241A), and card is Brand.NightCard, the same color as the DarkScheme surface.
        Extra(
            card = Brand.NightCard,
            soft = Color(0xFF33241A),
            muted = Color(0xFFB5A090),
            line = Color(0xFF3B2B20),
            isDark = true,
        )
    } else {
        // Light tokens also line up with LightScheme: soft matches surfaceVariant
        // (Brand.OrangeSoft) and line matches outline (Brand.Line).
        Extra(
            card = Color.White,
            soft = Brand.OrangeSoft,
            muted = Brand.Ink3,
            line = Brand.Line,
            isDark = false,
        )
    }
    // The provider sits outside MaterialTheme, so content sees the Extra set and the Material
    // values that the same dark flag chose.
    CompositionLocalProvider(LocalExtra provides extra) {
        // The shape scale grows from extraSmall 8dp to extraLarge 32dp and does not depend on the
        // dark flag; only colorScheme switches between the two modes.
        MaterialTheme(
            colorScheme = if (dark) DarkScheme else LightScheme,
            typography = RallazoType,
            shapes = Shapes(
                extraSmall = RoundedCornerShape(8.dp),
                small = RoundedCornerShape(12.dp),
                medium = RoundedCornerShape(18.dp),
                large = RoundedCornerShape(24.dp),
                extraLarge = RoundedCornerShape(32.dp),
            ),
            content = content,
        )
    }
}
