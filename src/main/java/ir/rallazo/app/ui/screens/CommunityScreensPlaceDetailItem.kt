/*
 * Renders the detail view of one place as a single item of a lazy list, and turns its contact
 * fields into actions that start other apps. The class holds the place data and a Context. Its
 * invoke function lays out the logo, rating, kind tag, action buttons, contact card, services,
 * description and donation note. Each section appears only when its field is non-blank or
 * non-empty. Button and row clicks go to the private helpers, which build tel:, geo: or web links,
 * or share text through the shared component functions. Card rows first give a haptic tap through
 * AppHaptics.
 */
package ir.rallazo.app.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import ir.rallazo.app.data.PlaceDetail
import ir.rallazo.app.ui.components.NetImage
import ir.rallazo.app.ui.components.SoftCard
import ir.rallazo.app.ui.components.Stars
import ir.rallazo.app.ui.components.Tag
import ir.rallazo.app.ui.components.fa
import ir.rallazo.app.ui.components.openUrl
import ir.rallazo.app.ui.components.shareText
import ir.rallazo.app.ui.theme.Brand
import ir.rallazo.app.ui.components.bounceClick
import ir.rallazo.app.ui.theme.LocalExtra
import android.app.Activity
import android.content.ContextWrapper
import android.view.HapticFeedbackConstants
import androidx.compose.foundation.layout.width
import androidx.compose.ui.unit.sp

/**
 * Is built with one PlaceDetail and the Context that the click handlers use to start activities,
 * then called as a function from inside a lazy list item.
 */
internal class CommunityScreensPlaceDetailItem(
    private val detail: PlaceDetail,
    private val context: Context,
) {
    /**
     * The opt-in is needed because FlowRow is an experimental layout API.
     */
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    operator fun invoke(it: LazyItemScope) {
        Column(Modifier.padding(horizontal = 16.dp)) {
            // The logo is shown only when a full logo URL exists. It is clipped to a 1.8:1 rounded
            // frame, and the card emoji is passed along with it.
            if (detail.logoFull.isNotBlank()) {
                NetImage(
                    url = detail.logoFull,
                    emoji = detail.card.emoji,
                    modifier = Modifier.fillMaxWidth().aspectRatio(1.8f).clip(RoundedCornerShape(24.dp)),
                    contentScale = ContentScale.Fit,
                )
            }
            Spacer(Modifier.height(10.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Stars(detail.card.rating, 20.dp)
                // The summary depends on the number of ratings. When ratingN is 0 it shows the
                // no-rating message instead of a score, so an unrated place never shows "0 out of
                // 5".
                Text(
                    "  " +
                        if (detail.card.ratingN > 0) "${fa(detail.card.rating.toString())} از ۵ · ${fa(detail.card.ratingN)} نظر"
                        else "هنوز امتیازی ثبت نشده",
                    style = MaterialTheme.typography.labelLarge,
                )
            }
            // The kind name is wrapped in a one-element list and filtered, so a blank kind
            // produces no tag at all.
            FlowRow(
                Modifier.padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) { listOf(detail.card.kindName).filter { it.isNotBlank() }.forEach { Tag(it) } }

            // The call and route buttons each take weight 1f and split the free width, while the
            // share button keeps its own size. With no phone and no coordinates, only the share
            // button remains.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                if (detail.phone.isNotBlank()) {
                    Button(onClick = { dialPhone(context, detail) }, modifier = Modifier.weight(1f), shape = CircleShape) { Text("📞 تماس") }
                }
                // A route button needs both coordinates, because openMaps puts them into the geo:
                // and web URLs.
                if (detail.lat.isNotBlank() && detail.lng.isNotBlank()) {
                    OutlinedButton(onClick = { openMaps(context, detail) }, modifier = Modifier.weight(1f), shape = CircleShape) { Text("🧭 مسیر") }
                }
                OutlinedButton(onClick = { shareDetail(context, detail) }, shape = CircleShape) { Text("↗️ اشتراک") }
            }
            Spacer(Modifier.height(12.dp))
            SoftCard(Modifier.fillMaxWidth()) {
                if (detail.card.address.isNotBlank()) {
                    // In the card, the haptic tap runs before the action, unlike the top buttons,
                    // which call the helpers directly.
                    IconRow("📍", detail.card.address, { AppHaptics.tap(context); openMaps(context, detail) })
                }
                if (detail.phone.isNotBlank()) {
                    // Every row after the address starts with a divider, so the rows are separated
                    // in whatever combination is present.
                    HorizontalDivider()
                    IconRow("☎️", detail.phone, { AppHaptics.tap(context); dialPhone(context, detail) })
                }
                if (detail.instagram.isNotBlank()) {
                    HorizontalDivider()
                    IconRow("📸", detail.instagram, { AppHaptics.tap(context); openUrl(context, detail.instagram.let { v -> if (v.startsWith("http")) v else "https://instagram.com/$v" }) }, trailing = "↗")
                }
                if (detail.website.isNotBlank()) {
                    HorizontalDivider()
                    IconRow("🌐", detail.website, { AppHaptics.tap(context); openUrl(context, detail.website) }, trailing = "↗")
                }
                if (detail.hours.isNotBlank()) {
                    HorizontalDivider()
                    // The hours row gets no click handler, so IconRow leaves it untappable and
                    // without a trailing mark.
                    IconRow("⏱️", detail.hours)
                }
            }
            if (detail.services.isNotEmpty()) {
                Spacer(Modifier.height(12.dp))
                Text("🩺 خدمات", style = MaterialTheme.typography.titleMedium)
                FlowRow(Modifier.padding(top = 6.dp), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    detail.services.forEach { Tag(it) }
                }
            }
            if (detail.description.isNotBlank()) {
                Spacer(Modifier.height(12.dp))
                // TextDirection.Content picks the direction from the text itself, so Persian and
                // Latin descriptions each align correctly.
                Text(detail.description, style = MaterialTheme.typography.bodyMedium.copy(textDirection = TextDirection.Content))
            }
            if (detail.donate.isNotBlank()) {
                Spacer(Modifier.height(10.dp))
                Text("💝 کمک به این مرکز: ${detail.donate}", color = Brand.Green, style = MaterialTheme.typography.bodySmall)
            }
        }
    }

    private fun dialPhone(context: Context, detail: PlaceDetail) {
        // The number goes into a tel: URI, so dialing goes through the same openUrl path as web
        // links.
        openUrl(context, "tel:${detail.phone}")
    }

    // Opens a map app at the place's coordinates; falls back to the web map when that fails.
    private fun openMaps(context: Context, detail: PlaceDetail) {
        // runCatching catches the failure thrown when no app can handle the geo: intent. For lat
        // 35.7, lng 51.4 and name "Cafe X", the URI is geo:35.7,51.4?q=35.7,51.4(Cafe%20X).
        runCatching {
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("geo:${detail.lat},${detail.lng}?q=${detail.lat},${detail.lng}(${Uri.encode(detail.card.name)})"),
                )
            )
        }.onFailure {
            // The fallback uses only the coordinates, not the place name.
            openUrl(context, "https://www.google.com/maps?q=${detail.lat},${detail.lng}")
        }
    }

    private fun shareDetail(context: Context, detail: PlaceDetail) {
        // The shared text pairs the place name with its url field.
        shareText(context, detail.card.name, detail.url)
    }
}

/** One contact row of the place card: emoji, text and, for links, a trailing mark; tappable when [onClick] is given. */
@Composable
private fun IconRow(emoji: String, text: String, onClick: (() -> Unit)? = null, trailing: String? = null) {
    // The click modifier is applied before the padding, so the vertical padding is part of the
    // touch area.
    Row(
        Modifier.fillMaxWidth().then(if (onClick != null) Modifier.bounceClick(onClick = onClick) else Modifier)
            .padding(vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(emoji, fontSize = 18.sp)
        Spacer(Modifier.width(10.dp))
        // Weight 1f lets the text fill the remaining width, which pushes any trailing mark to the
        // row's far edge.
        Text(text, Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium.copy(textDirection = TextDirection.Content))
        if (trailing != null) Text(trailing, color = LocalExtra.current.muted)
    }
}

/** A light tap feedback on the activity's window, for clicks handled outside a composable. */
private object AppHaptics {
    fun tap(ctx: Context) {
        var c: Context? = ctx
        // Compose often hands out a ContextWrapper chain, so base contexts are unwrapped until an
        // Activity is reached. If none is found, the safe calls make the tap do nothing.
        while (c is ContextWrapper && c !is Activity) c = c.baseContext
        (c as? Activity)?.window?.decorView?.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
    }
}
