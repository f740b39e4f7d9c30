/*
 * Provides a round, pulsing support button and a modal bottom sheet with support text, whose
 * wording and link come from Store.config. The sheet falls back to built-in Persian text for each
 * field that is missing or blank. It shows its action button only when a support URL is
 * configured. Pressing that button closes the sheet and then opens the URL through nav.web.
 * Showing and hiding the sheet is left to the caller through onDismiss.
 */
package ir.rallazo.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.VolunteerActivism
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.rallazo.app.data.Store
import ir.rallazo.app.ui.Navi
import ir.rallazo.app.ui.theme.Brand
import ir.rallazo.app.ui.theme.LocalExtra

/** دکمهٔ گرد «حمایت از سایت». */
@Composable
fun SupportFab(onClick: () -> Unit) {
    // clip comes before background, so the fill is cut to a circle. The click and pulse modifiers
    // are applied after that, to the clipped box.
    Box(Modifier.size(46.dp).clip(CircleShape).background(Brand.sunset).bounceClick(true, onClick).pulse(0.96f, 1.04f, 1400),
        contentAlignment = Alignment.Center) {
        Icon(Icons.Rounded.VolunteerActivism, "حمایت", tint = Color.White)
    }
}

/** برگهٔ حمایت: متن و دکمهٔ پیکربندی سایت (support / supportLabel / supportUrl). */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SupportSheet(onDismiss: () -> Unit, nav: Navi) {
    // config may be null, so every field below is read with a safe call and has its own fallback.
    val cfg = Store.config
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = LocalExtra.current.card) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 24.dp).padding(bottom = 24.dp).navigationBarsPadding(),
            horizontalAlignment = Alignment.CenterHorizontally) {
            Text("💝", fontSize = 52.sp, modifier = Modifier.floaty(6f))
            Spacer(Modifier.height(8.dp))
            // ifBlank { null } makes an empty name fall back just like a missing config. For
            // example, a name of "" gives "حمایت از ما".
            Text("حمایت از ${cfg?.name?.ifBlank { null } ?: "ما"}", style = MaterialTheme.typography.titleLarge)
            Spacer(Modifier.height(8.dp))
            Text(cfg?.support?.ifBlank { null } ?: "با حمایت شما این مجموعه رایگان و بدون وقفه ادامه می‌دهد.",
                textAlign = TextAlign.Center, color = LocalExtra.current.muted, style = MaterialTheme.typography.bodyMedium)
            // orEmpty turns a null config or URL into "", so in both cases the action button is
            // not shown.
            val url = cfg?.supportUrl.orEmpty()
            if (url.isNotBlank()) {
                Spacer(Modifier.height(18.dp))
                // A blank label also falls back to the default. The same label later becomes the
                // web page title.
                val label = cfg?.supportLabel?.ifBlank { null } ?: "حمایت می‌کنم"
                // onDismiss runs before navigation, so the sheet is closed before the web page
                // opens.
                GradientButton(label) { onDismiss(); nav.web(url, title = label) }
            }
        }
    }
}
