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

internal class PlaceDetailInfoContent(
    private val detail: PlaceDetail,
    private val context: Context,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
            if (detail.card.address.isNotBlank()) InfoLine("📍", "آدرس", detail.card.address)
            if (detail.phone.isNotBlank()) {
                // The second number is shown only when the first exists, and tapping always dials
                // only the first.
                val v = fa(detail.phone) + if (detail.phone2.isNotBlank()) " · " + fa(detail.phone2) else ""
                InfoLine("📞", "تلفن", v) { openUrl(context, "tel:" + detail.phone) }
            }
            if (detail.hours.isNotBlank()) InfoLine("🕐", "ساعت کاری", detail.hours)
            if (detail.website.isNotBlank()) InfoLine("🌐", "وب\u200cسایت", detail.website) {
                openUrl(context, if (detail.website.startsWith("http")) detail.website else "https://" + detail.website)
            }
            if (detail.instagram.isNotBlank()) InfoLine("📸", "اینستاگرام", detail.instagram) {
                // A leading "@" is dropped so the handle becomes a plain profile path.
                openUrl(context, "https://instagram.com/" + detail.instagram.removePrefix("@"))
            }
        }
    }
}
