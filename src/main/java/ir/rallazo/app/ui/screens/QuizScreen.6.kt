package ir.rallazo.app.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.withTransform
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

private class Part(val angle: Float, val speed: Float, val size: Float, val spin: Float, val color: Long)

/**
 * A simple confetti burst triggered by an incrementing int.
 */
@Composable
fun Confetti(trigger: Int, modifier: Modifier = Modifier) {
    /**
     * A zero or negative trigger draws nothing, so the first burst needs trigger 1 or more.
     */
    if (trigger <= 0) return
    val t = remember(trigger) { Animatable(0f) }
    LaunchedEffect(trigger) {
        t.animateTo(1f, tween(1700, easing = FastOutSlowInEasing))
    }
    val parts = remember(trigger) {
        // Seeded from trigger, so each trigger value always yields the same 70 pieces.
        val r = Random(trigger * 7919)
        List(70) {
            Part(
                angle = 6.2832f * r.nextFloat(),
                speed = 0.45f + r.nextFloat() * 0.9f,
                size = 6f + r.nextFloat() * 10f,
                spin = r.nextFloat() * 720f - 360f,
                color = listOf(0xFFF97316, 0xFFFDE68A, 0xFF22C55E, 0xFF3B82F6,
                    0xFFEC4899, 0xFFFFFFFF, 0xFFA855F7)[r.nextInt(7)]
            )
        }
    }
    /**
     * Once the tween reaches 1, nothing is drawn until trigger changes and a fresh Animatable
     * starts at 0.
     */
    if (t.value >= 1f) return
    Canvas(modifier) {
        val cx = size.width / 2f
        val cy = size.height * 0.38f
        val p = t.value
        for (x in parts) {
            val dist = x.speed * size.minDimension * 0.75f * p
            val px = cx + dist * cos(x.angle)
            // The drop grows with p squared: at p = 0.5 a piece sits 0.1375 of the height below
            // its straight path.
            val py = cy + dist * sin(x.angle) + size.height * 0.55f * p * p // gravity
            val rot = x.spin * p
            val alpha = (1f - p).coerceIn(0f, 1f)
            withTransform({ rotate(rot, Offset(px, py)) }) {
                // Each piece is centred on (px, py) and is half as tall as wide, so a size of 10
                // gives 10 by 5.
                drawRect(
                    color = Color(x.color).copy(alpha = alpha),
                    topLeft = Offset(px - x.size / 2f, py - x.size / 4f),
                    size = Size(x.size, x.size / 2f),
                )
            }
        }
    }
}
