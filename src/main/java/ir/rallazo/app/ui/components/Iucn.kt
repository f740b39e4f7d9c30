/*
 * Maps IUCN category codes to a Persian label and a colour, and draws a code either as a single
 * pill badge or as a row of steps with that code picked out. IucnBadge reads one entry from IUCN,
 * while IucnScale walks the fixed SCALE order and takes each step's style from IUCN. Every SCALE
 * code must therefore stay a key of IUCN. DD and NE have styles, so they can appear as badges, but
 * they are never drawn on the scale.
 */
package ir.rallazo.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ir.rallazo.app.ui.theme.LocalExtra

/** رده‌های فهرست سرخ IUCN با نام فارسی و رنگ. */
val IUCN: Map<String, IucnStyle> = linkedMapOf(
    "LC" to IucnStyle("کمترین نگرانی", Color(0xFF16A34A)),
    "NT" to IucnStyle("نزدیک به تهدید", Color(0xFF84CC16)),
    "VU" to IucnStyle("آسیب‌پذیر", Color(0xFFEAB308)),
    "EN" to IucnStyle("در خطر انقراض", Color(0xFFF97316)),
    "CR" to IucnStyle("در خطر انقراض شدید", Color(0xFFDC2626)),
    "EW" to IucnStyle("منقرض در طبیعت", Color(0xFF7E22CE)),
    "EX" to IucnStyle("منقرض‌شده", Color(0xFF1F2937)),
    "DD" to IucnStyle("کمبود داده", Color(0xFF9CA3AF)),
    "NE" to IucnStyle("ارزیابی‌نشده", Color(0xFF9CA3AF)),
)

// The scale runs from least concern to extinct; DD and NE are not on it.
private val SCALE = listOf("LC", "NT", "VU", "EN", "CR", "EW", "EX")

/**
 * An unknown code returns before anything is emitted, so the badge takes no space. With large set,
 * the text becomes "code · name", and the padding and type style grow.
 */
@Composable
fun IucnBadge(code: String, large: Boolean = false, modifier: Modifier = Modifier) {
    val st = IUCN[code] ?: return
    Text(if (large) "$code · ${st.name}" else code,
        modifier.clip(CircleShape).background(st.color)
            .padding(horizontal = if (large) 12.dp else 8.dp, vertical = if (large) 6.dp else 3.dp),
        color = Color.White, fontWeight = FontWeight.Bold,
        style = if (large) MaterialTheme.typography.labelLarge else MaterialTheme.typography.labelSmall)
}

/**
 * Draws all seven SCALE steps at equal width, since each column has weight(1f). The step equal to
 * code is solid, taller (34 dp against 26 dp) and marked with an arrow. A code that is off the
 * scale, such as DD or NE, or an unknown code, leaves every step faded.
 */
@Composable
fun IucnScale(code: String) {
    val ex = LocalExtra.current
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        // getValue throws if a SCALE code is missing from IUCN, so the two lists must be kept in
        // step.
        SCALE.forEach { c ->
            val st = IUCN.getValue(c)
            val on = c == code
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                // Unselected steps use the same colour at 22% alpha, and their label is drawn in
                // that full colour instead of white.
                Box(Modifier.fillMaxWidth().height(if (on) 34.dp else 26.dp).clip(RoundedCornerShape(10.dp))
                    .background(if (on) st.color else st.color.copy(alpha = 0.22f)),
                    contentAlignment = Alignment.Center) {
                    Text(c, color = if (on) Color.White else st.color, fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.labelMedium)
                }
                // Unselected columns get a blank line in the marker's style, so a marker line is
                // reserved under every step.
                if (on) Text("▲", color = st.color, style = MaterialTheme.typography.labelSmall)
                else Text(" ", color = ex.muted, style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}
