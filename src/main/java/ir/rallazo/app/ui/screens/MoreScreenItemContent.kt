/*
 * Builds the rounded card of menu rows for the More screen inside a lazy list item. Each row sends
 * its tap to in-app navigation, an external URL, the app store or a share sheet. The rows read
 * `Store.update` and the nullable `SiteConfig` while composing, so update status and the optional
 * Instagram row follow their current values.
 */
package ir.rallazo.app.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import ir.rallazo.app.BuildConfig
import ir.rallazo.app.data.SiteConfig
import ir.rallazo.app.data.Store
import ir.rallazo.app.ui.Navi
import ir.rallazo.app.ui.components.fa
import ir.rallazo.app.ui.components.openUrl
import ir.rallazo.app.ui.components.shareText
import ir.rallazo.app.ui.theme.LocalExtra

@Composable
internal fun LazyItemScope.MoreScreenItemContent(nav: Navi, ctx: Context, site: String, cfg: SiteConfig?) {
    Column(
        Modifier
            .padding(horizontal = 16.dp)
            .clip(RoundedCornerShape(24.dp))
            .background(LocalExtra.current.card)
            .padding(8.dp)
    ) {
        // Copying `Store.update` into a local lets the null check and `available` smart-cast
        // together; the highlight flag reads `Store.update` again with a safe call.
        val update = Store.update
        MenuRow(
            "⬆\ufe0f",
            "به‌روزرسانی اپ",
            if (update != null && update.available) "نسخه جدید آماده است!" else "نسخه " + fa(BuildConfig.VERSION_NAME),
            Store.update?.available == true
        ) {
            nav.go("update")
        }

        val store = BuildConfig.MARKET
        // Any `MARKET` value other than "myket" falls back to the second store label.
        val storeLabel = when (store) {
            "myket" -> "در مایکت"
            else -> "در کافه‌بازار"
        }
        MenuRow("⭐", "امتیاز به پت‌تاپ", storeLabel) {
            openStore(ctx, Store.update)
        }

        MenuRow("\uD83D\uDC8C", "معرفی به دوستان", "اپ را برای دوستانت بفرست") {
            // Shares the store link when one is known, otherwise the site address
            val link = Store.update?.bazaar?.takeIf { !it.isBlank() } ?: site
            shareText(ctx, "پت‌تاپ؛ مرجع حیوانات ایران و جهان \uD83D\uDC3E", link)
        }

        MenuRow("\uD83C\uDF10", "وب‌سایت پت‌تاپ", site.removePrefix("https://")) {
            openUrl(ctx, site)
        }

        // The row is skipped when `cfg` is null or the handle is blank; a handle "@pets" becomes
        // the profile path "pets".
        if (!cfg?.instagram.isNullOrBlank()) {
            MenuRow("\uD83D\uDCF8", "اینستاگرام", cfg?.instagram ?: "") {
                openUrl(ctx, "https://instagram.com/" + (cfg?.instagram ?: "").removePrefix("@"))
            }
        }

        MenuRow("\uD83D\uDCC4", "قوانین و حریم خصوصی", "شرایط استفاده از پت‌تاپ") {
            // A missing or blank privacy path falls back to "/privacy".
            nav.web(cfg?.privacy?.takeIf { !it.isBlank() } ?: "/privacy", title = "حریم خصوصی")
        }

        MenuRow("ℹ\ufe0f", "درباره پت‌تاپ", "ما کی هستیم") {
            nav.web("/about", title = "درباره ما")
        }
    }
}
