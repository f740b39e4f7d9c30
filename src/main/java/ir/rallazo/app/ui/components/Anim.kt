/*
 * Supplies Compose motion helpers: a staggered enter animation, a press-scale click, a shimmer
 * placeholder, floating and pulsing loops, a shake, a count-up number and shared-element hookup.
 * Each enter call checks and fills the shared `played` set, so a keyed item animates in only once
 * until that set is cleared. Most modifiers use `composed` or `remember` so that every use keeps
 * its own animation state. `shared` works only when both composition locals are provided higher up
 * the tree.
 */
package ir.rallazo.app.ui.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.TextStyle
import ir.rallazo.app.ui.theme.LocalExtra
import java.util.Collections
import java.util.HashSet
import kotlinx.coroutines.delay

// Keys whose enter animation has already finished; such items appear without animating again.
private val played: MutableSet<Any> = Collections.synchronizedSet(HashSet())

/**
 * Both locals default to null, and `shared` then returns its modifier unchanged.
 */
val LocalShared: ProvidableCompositionLocal<SharedTransitionScope?> =
    compositionLocalOf { null }
val LocalAnimScope: ProvidableCompositionLocal<AnimatedVisibilityScope?> =
    compositionLocalOf { null }

@Composable
fun Modifier.enter(index: Int = 0, key: Any? = null, distance: Float = 70f): Modifier {
    // A null key is never recorded, so it animates from 0 again on every new composition.
    val init = key != null && played.contains(key)
    // Keying on `key` resets progress when the key changes, and starting at 1f makes the effect
    // below skip the animation.
    val a = remember(key) { Animatable(if (init) 1f else 0f) }
    LaunchedEffect(key) {
        if (a.value < 1f) {
            // The stagger is clamped to 0..12 steps of 60 ms. For example, index 3 waits 180 ms,
            // index 40 waits 720 ms and a negative index waits 0 ms.
            delay(index.coerceIn(0, 12) * 60L)
            a.animateTo(1f, spring(dampingRatio = 0.72f, stiffness = 200f))
            // The key is recorded only after the spring finishes, so an item that leaves the
            // composition mid-animation animates again later.
            if (key != null) played.add(key)
        }
    }
    // The value is read inside the layer block, so frames update without recomposition. The 0.72
    // damping can overshoot past 1, so alpha is clamped while the offset and scale overshoot
    // slightly. At p = 0.5 with distance 70, alpha is 0.5, the item is moved down 35 and the scale
    // is 0.95.
    return graphicsLayer {
        val p = a.value
        alpha = p.coerceIn(0f, 1f)
        translationY = (1f - p) * distance
        val s = 0.90f + 0.10f * p
        scaleX = s; scaleY = s
    }
}

fun Modifier.bounceClick(haptic: Boolean = false, onClick: () -> Unit): Modifier = composed {
    val src = remember { MutableInteractionSource() }
    val pressed by src.collectIsPressedAsState()
    val s by animateFloatAsState(
        targetValue = if (pressed) 0.94f else 1f,
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 400f),
        label = "bounce",
    )
    val h = LocalHapticFeedback.current
    this.graphicsLayer { scaleX = s; scaleY = s }
        .clickable(interactionSource = src, indication = null) {
            if (haptic) h.performHapticFeedback(HapticFeedbackType.LongPress)
            onClick()
        }
}

fun Modifier.shimmer(): Modifier = composed {
    val t = rememberInfiniteTransition(label = "shimmer")
    val x by t.animateFloat(
        initialValue = -1f, targetValue = 2f,
        animationSpec = infiniteRepeatable(animation = tween(1400, easing = LinearEasing)),
        label = "x",
    )
    val ex = LocalExtra.current
    val base = if (ex.isDark) Color(0xFF2E2119) else Color(0xFFF6EBE2)
    val hi = if (ex.isDark) Color(0xFF3D2C21) else Color(0xFFFFFBF7)
    this.drawBehind {
        val w = size.width
        // The band is one width wide and ends at w*x. At x = -1 it lies between -2w and -w, and at
        // x = 2 it lies between w and 2w, so the highlight sweeps fully across. Ending at the
        // bottom edge makes the band diagonal.
        drawRect(
            Brush.linearGradient(
                listOf(base, hi, base),
                start = Offset(w * x - w, 0f), end = Offset(w * x, size.height),
            )
        )
    }
}

fun Modifier.floaty(amp: Float = 10f, period: Int = 2600, delayMs: Int = 0): Modifier = composed {
    val t = rememberInfiniteTransition(label = "float")
    // In reverse mode each leg from -amp to amp takes `period` ms, so a full cycle takes twice
    // that.
    val y by t.animateFloat(
        initialValue = -amp, targetValue = amp,
        animationSpec = infiniteRepeatable(
            animation = tween(period, delayMillis = delayMs, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "y",
    )
    this.graphicsLayer { translationY = y }
}

fun Modifier.pulse(min: Float = 0.94f, max: Float = 1.06f, period: Int = 1100): Modifier = composed {
    val t = rememberInfiniteTransition(label = "pulse")
    val s by t.animateFloat(
        initialValue = min, targetValue = max,
        animationSpec = infiniteRepeatable(
            animation = tween(period, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "s",
    )
    this.graphicsLayer { scaleX = s; scaleY = s }
}

fun Modifier.shake(trigger: Int): Modifier = composed {
    val a = remember { Animatable(0f) }
    LaunchedEffect(trigger) {
        // The trigger must change to a positive value, so an initial 0 does not shake. The seven
        // 45 ms steps take 315 ms and end at 0. A new trigger cancels the running sequence and
        // restarts it from the current offset.
        if (trigger > 0) {
            for (tVal in listOf(18f, -16f, 12f, -9f, 5f, -2f, 0f)) a.animateTo(tVal, tween(45))
        }
    }
    this.graphicsLayer { translationX = a.value }
}

@Composable
fun CountUp(
    target: Int,
    modifier: Modifier = Modifier,
    style: TextStyle = LocalTextStyle.current,
    color: Color = Color.Unspecified,
    suffix: String = "",
    duration: Int = 1400,
) {
    val a = remember { Animatable(0f) }
    // A changed target animates from the current value rather than from 0.
    LaunchedEffect(target) { a.animateTo(target.toFloat(), tween(duration, easing = FastOutSlowInEasing)) }
    // Reading `a.value` here recomposes the text on every frame. The value is truncated with toInt
    // before `fa` and the suffix are applied.
    Text(fa(a.value.toInt()) + suffix, modifier, color = color, style = style)
}

@Composable
fun Modifier.shared(key: String): Modifier {
    val s = LocalShared.current ?: return this
    val a = LocalAnimScope.current ?: return this
    // Inside `with(s)`, `this` is the scope, so `this@shared` names the receiver modifier.
    return with(s) { this@shared.sharedElement(rememberSharedContentState(key), a) }
}
