/*
 * Collects a question's title, species, description and an optional image, then publishes it.
 * AskScreen creates separate MutableState holders and passes them by reference to the form content
 * and to publishQuestion, so the form and the publish step share one set of values. The text
 * fields survive recreation through rememberSaveable, while the image Uri and the busy flag are
 * only remembered. publishQuestion reads the image on the IO dispatcher, sends everything through
 * Api.ask and clears the form. It then leaves the screen and opens the new question. Errors go
 * through guard, which turns them into toasts or a login redirect.
 */
package ir.rallazo.app.ui.screens

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import ir.rallazo.app.data.Api
import ir.rallazo.app.data.KeyItem
import ir.rallazo.app.data.ask
import ir.rallazo.app.ui.Navi
import ir.rallazo.app.ui.Routes
import ir.rallazo.app.ui.components.Pill
import ir.rallazo.app.ui.components.guard
import ir.rallazo.app.ui.components.toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException

/** فرم پرسیدن سؤال: عنوان، گونه، توضیح و تصویر اختیاری. */
@Composable
fun AskScreen(nav: Navi) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val title = rememberSaveable { mutableStateOf("") }
    val sp = rememberSaveable { mutableStateOf("") }
    val body = rememberSaveable { mutableStateOf("") }
    // A plain remember is used here, so the picked image and the busy flag are lost when the
    // activity is recreated.
    val img = remember { mutableStateOf<Uri?>(null) }
    val busy = remember { mutableStateOf(false) }
    // A null result, as when the picker is dismissed, keeps any image that was already chosen.
    val pick = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> if (uri != null) img.value = uri }
    LazyColumn(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).imePadding(),
        contentPadding = PaddingValues(bottom = 32.dp)) {
        item(key = "bar") { SubPageBar("پرسیدن سؤال", "دامپزشکان و کاربران پاسخ می‌دهند", { nav.back() }) }
        // AskScreenItemContent returns a LazyItemScope lambda, which is invoked at once with this
        // item's scope.
        item(key = "form") { AskScreenItemContent(title, sp, body, scope, ctx, nav, pick, img, busy)(this) }
    }
}

/** انتشار سؤال با تصویر اختیاری؛ پس از انتشار، خود سؤال باز می‌شود. */
internal suspend fun publishQuestion(
    ctx: Context,
    nav: Navi,
    img: MutableState<Uri?>,
    title: MutableState<String>,
    body: MutableState<String>,
    sp: MutableState<String>,
    busy: MutableState<Boolean>,
) {
    // Any non-cancellation failure inside the block is shown as a toast, and LoginRequired also
    // opens the login screen. This includes the IOException from readImage.
    guard(ctx, nav) {
        val bytes = img.value?.let { readImage(ctx, it) }
        // bytes is null when no image was picked. The species key is sent as-is, and it is "" when
        // none is selected.
        val (id, msg) = Api.ask(title.value.trim(), body.value.trim(), sp.value, bytes)
        toast(ctx, msg.ifBlank { "سؤال شما منتشر شد ✓" })
        // Only the title, body and image are cleared. The species selection is kept.
        title.value = ""; body.value = ""; img.value = null
        // The form is popped first, so the new question opens in its place. An id of 0 or less
        // only goes back.
        nav.back()
        if (id > 0) nav.go(Routes.question(id))
    }
    // Runs after success or after a failure that guard handled. guard rethrows cancellation, so
    // this line is not reached when the coroutine is cancelled.
    busy.value = false
}

/** بایت‌های تصویر انتخاب‌شده از contentResolver. */
internal suspend fun readImage(ctx: Context, uri: Uri): ByteArray = withContext(Dispatchers.IO) {
    // use closes the stream after reading. A null stream becomes an IOException with a Persian
    // message, which guard in publishQuestion shows as a toast.
    ctx.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: throw IOException("تصویر خوانده نشد")
}

/** دکمهٔ گونه در ردیف گونه‌ها؛ لمس دوباره انتخاب را برمی‌دارد. */
internal fun SpeciesItemContent(selected: MutableState<String>): @Composable LazyItemScope.(KeyItem) -> Unit = { k ->
    Pill(k.name, selected.value == k.key, emoji = k.emoji) { selected.value = if (selected.value == k.key) "" else k.key }
}

/**
 * The label changes once an image is set, offering to replace it.
 */
@Composable
internal fun PickImageLabel(img: MutableState<Uri?>) {
    Text(if (img.value != null) "🖼️ تصویر انتخاب شد · تغییر" else "📷 افزودن تصویر (اختیاری)")
}

/**
 * Drawn in the theme's error colour.
 */
@Composable
internal fun RemoveImageLabel() {
    Text("حذف تصویر", color = MaterialTheme.colorScheme.error)
}
