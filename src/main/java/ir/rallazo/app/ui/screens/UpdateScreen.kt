/*
 * Shows an available app update in two places: a dialog, and a full sub-page that shows the
 * installed version and says either that a new version is ready or that the installed one is
 * current. Both build their store buttons through UpdateLinks, which shows one button for each
 * non-blank link. openStore picks a single store link outside composition, preferring the store
 * named by BuildConfig.MARKET, and shows a toast when neither link is set. When the update is
 * forced, nothing inside the dialog ever calls onDismiss.
 */
package ir.rallazo.app.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import ir.rallazo.app.BuildConfig
import ir.rallazo.app.data.Store
import ir.rallazo.app.data.UpdateInfo
import ir.rallazo.app.ui.Navi
import ir.rallazo.app.ui.components.SoftCard
import ir.rallazo.app.ui.components.fa
import ir.rallazo.app.ui.components.openUrl
import ir.rallazo.app.ui.components.toast
import ir.rallazo.app.ui.theme.LocalExtra

/** پیشنهاد به‌روزرسانی؛ به‌روزرسانی اجباری بسته نمی‌شود. */
@Composable
fun UpdateDialog(u: UpdateInfo, onDismiss: () -> Unit) {
    // With u.force true, onDismissRequest ignores the request and DialogProperties turn off both
    // back press and outside taps. confirmButton is empty, so the store links inside the text are
    // the dialog's only actions.
    AlertDialog(
        onDismissRequest = { if (!u.force) onDismiss() },
        properties = DialogProperties(dismissOnBackPress = !u.force, dismissOnClickOutside = !u.force),
        icon = { Text("⬆️", fontSize = 32.sp) },
        title = { Text("نسخهٔ تازهٔ پت‌تاپ ${fa(u.latestName)}") },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                if (u.notes.isNotBlank()) Text(u.notes, style = MaterialTheme.typography.bodyMedium)
                if (u.force) Text("برای ادامهٔ استفاده باید اپ را به‌روز کنید.", color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(top = 8.dp))
                // The links sit in the same scrolling column as the notes, so they scroll together
                // with long notes.
                UpdateLinks(u)
            }
        },
        confirmButton = {},
        dismissButton = { if (!u.force) TextButton(onClick = onDismiss) { Text("بعداً") } },
    )
}

@Composable
fun UpdateScreen(nav: Navi) {
    // Null means there is no update info at all, and the screen then shows the up-to-date branch
    // with no buttons.
    val u = Store.update
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).verticalScroll(rememberScrollState())) {
        SubPageBar("به‌روزرسانی اپ", "نسخهٔ نصب‌شده ${fa(BuildConfig.VERSION_NAME)}", { nav.back() })
        SoftCard(Modifier.fillMaxWidth().padding(16.dp)) {
            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                // The ready message shows when either available or force is set, so a forced
                // update is announced even when available is false.
                if (u != null && (u.available || u.force)) {
                    Text("🎉", fontSize = 48.sp)
                    Text("نسخهٔ ${fa(u.latestName)} آماده است", style = MaterialTheme.typography.titleLarge)
                    if (u.notes.isNotBlank()) Text(u.notes, style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.padding(top = 8.dp))
                } else {
                    Text("✅", fontSize = 48.sp)
                    Text("آخرین نسخه را دارید", style = MaterialTheme.typography.titleLarge)
                    Text("اپ را از همین فروشگاه‌ها به‌روز نگه دارید.", color = LocalExtra.current.muted,
                        style = MaterialTheme.typography.bodySmall, textAlign = TextAlign.Center)
                }
                // Links show whenever update info exists, even in the up-to-date branch, where the
                // hint asks the user to keep updating from these stores.
                if (u != null) UpdateLinks(u)
            }
        }
    }
}

/** دکمه‌های کافه‌بازار، مایکت و فایل APK؛ هر کدام که نشانی دارد. */
@Composable
private fun UpdateLinks(u: UpdateInfo) {
    // The context is read during composition and captured by the click lambdas, since openUrl runs
    // later, on click.
    val ctx = LocalContext.current
    Column(Modifier.fillMaxWidth().padding(top = 12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Each button is independent: a blank link hides only its own button, and if all three are
        // blank the padded column stays empty.
        if (u.bazaar.isNotBlank()) Button(onClick = { openUrl(ctx, u.bazaar) }, Modifier.fillMaxWidth(), shape = CircleShape) {
            Text("🛍️ دریافت از کافه‌بازار")
        }
        if (u.myket.isNotBlank()) OutlinedButton(onClick = { openUrl(ctx, u.myket) }, Modifier.fillMaxWidth(), shape = CircleShape) {
            Text("📲 دریافت از مایکت")
        }
        if (u.apk.isNotBlank()) TextButton(onClick = { openUrl(ctx, u.apk) }, Modifier.fillMaxWidth()) { Text("⬇️ دانلود مستقیم فایل APK") }
    }
}

/** صفحهٔ اپ در فروشگاه همین نسخه (بازار یا مایکت)، وگرنه فروشگاه دیگر. */
fun openStore(ctx: Context, u: UpdateInfo?) {
    // Example: MARKET "myket" turns [bazaar, myket] into [myket, bazaar], so a myket build tries
    // its own store first, and any other value keeps bazaar first. With u null, both entries are
    // null.
    val links = listOf(u?.bazaar, u?.myket).let { if (BuildConfig.MARKET == "myket") it.reversed() else it }
    // The first link that is neither null nor blank wins; for example, bazaar "" with myket set
    // gives myket in either order.
    val url = links.firstOrNull { !it.isNullOrBlank() }
    // Null here means both links are missing or blank, or u is null, so the user gets a toast
    // instead of an empty link.
    if (url == null) toast(ctx, "نشانی فروشگاه در دسترس نیست") else openUrl(ctx, url)
}
