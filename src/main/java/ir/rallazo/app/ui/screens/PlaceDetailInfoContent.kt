/*
 * Renders a place's contact details as a vertical list of labelled lines and skips every field
 * that is blank. The class is itself a composable lambda, so it is passed and invoked as content.
 * Each present field becomes an InfoLine. The phone, website and instagram lines also get a tap
 * handler that builds a URI and hands it to openUrl with the stored context.
 */
package ir.rallazo.app.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import ir.rallazo.app.data.PlaceDetail
import ir.rallazo.app.ui.components.fa
import ir.rallazo.app.ui.components.openUrl
import ir.rallazo.app.ui.components.bounceClick
import ir.rallazo.app.ui.theme.LocalExtra
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp

internal class PlaceDetailInfoContent(
    private val detail: PlaceDetail,
    private val context: Context,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
            if (detail.card.address.isNotBlank()) InfoLine("📍", "آدرس", detail.card.address)
            if (detail.phone.isNotBlank()) {
                // When phone2 is also set, the two numbers are joined with a middle dot, as in "A
                // · B" after fa formatting. A phone2 without a phone is never shown, because the
                // whole block depends on phone.
                val v = fa(detail.phone) + if (detail.phone2.isNotBlank()) " · " + fa(detail.phone2) else ""
                // The dial link uses the raw first phone, not the formatted text shown on screen.
                InfoLine("📞", "تلفن", v) { openUrl(context, "tel:" + detail.phone) }
            }
            if (detail.hours.isNotBlank()) InfoLine("🕐", "ساعت کاری", detail.hours)
            if (detail.website.isNotBlank()) InfoLine("🌐", "وب\u200cسایت", detail.website) {
                openUrl(context, if (detail.website.startsWith("http")) detail.website else "https://" + detail.website)
            }
            if (detail.instagram.isNotBlank()) InfoLine("📸", "اینستاگرام", detail.instagram) {
                // A leading @ is dropped, so "@name" and "name" both open instagram.com/name.
                openUrl(context, "https://instagram.com/" + detail.instagram.removePrefix("@"))
            }
        }
    }
}

/** One labelled line of the place info: emoji, label above value; tappable (value in the link colour) when [onClick] is given. */
@Composable
private fun InfoLine(emoji: String, label: String, value: String, onClick: (() -> Unit)? = null) {
    // The click modifier is attached only when onClick is non-null, so plain lines have no press
    // effect.
    Row(
        Modifier.fillMaxWidth().then(if (onClick != null) Modifier.bounceClick(onClick = onClick) else Modifier),
        verticalAlignment = Alignment.Top,
    ) {
        Text(emoji, fontSize = 18.sp)
        Spacer(Modifier.width(10.dp))
        // The weight gives the text whatever width the emoji and spacer leave, so long values wrap
        // within the row.
        Column(Modifier.weight(1f)) {
            Text(label, color = LocalExtra.current.muted, style = MaterialTheme.typography.labelMedium)
            Text(value, color = if (onClick != null) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyMedium)
        }
    }
}
