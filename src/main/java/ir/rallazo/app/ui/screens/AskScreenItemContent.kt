/*
 * Renders the ask-question form inside one lazy-list item, reading and writing MutableState
 * holders supplied by the caller so that edits outlive recomposition and stay visible to that
 * caller. Text edits, species selection and image removal write straight into those holders.
 * Publishing sets busy, then hands the same holders to publishQuestion in the given coroutine
 * scope.
 */
package ir.rallazo.app.ui.screens

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ir.rallazo.app.data.Store
import ir.rallazo.app.ui.Navi
import ir.rallazo.app.ui.components.AppField
import ir.rallazo.app.ui.components.GradientButton
import ir.rallazo.app.ui.theme.LocalExtra
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Form of the ask-question screen: title, species, description, image and publish button.
internal class AskScreenItemContent(
    private val title: MutableState<String>,
    private val sp: MutableState<String>,
    private val body: MutableState<String>,
    private val scope: CoroutineScope,
    private val ctx: Context,
    private val nav: Navi,
    private val pick: ManagedActivityResultLauncher<String, Uri?>,
    private val img: MutableState<Uri?>,
    private val busy: MutableState<Boolean>
) {
    /**
     * Takes a LazyItemScope so an instance can serve as the content of an item in a lazy list.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Input is cut to its first 200 characters with take, so a pasted 250-character title
            // keeps 200 rather than being rejected.
            AppField(
                value = title.value,
                onValueChange = { title.value = it.take(200) },
                placeholder = "عنوان سؤال (مثلاً: گربه‌ام ۲ روز است غذا نمی‌خورد)",
                singleLine = true
            )
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A null Store.config gives an empty row. Items are keyed by species.key, and
                // Compose lazy lists throw on duplicate keys, so keys must be unique.
                // SpeciesItemContent receives sp to read and store the selection.
                items(
                    items = Store.config?.species ?: emptyList(),
                    key = { species -> species.key },
                    itemContent = SpeciesItemContent(selected = sp)
                )
            }
            // Same truncation as the title, capped at 5000 characters.
            AppField(
                value = body.value,
                onValueChange = { body.value = it.take(5000) },
                placeholder = "سن، نژاد، وزن، علائم و از چه زمانی شروع شده، غذا و داروهای مصرفی…",
                minLines = 5
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedButton(
                    onClick = { pick.launch("image/*") },
                    shape = CircleShape
                ) { PickImageLabel(img = img) }
                // Clearing img to null also hides this remove button on the next recomposition.
                if (img.value != null) {
                    TextButton(onClick = { img.value = null }) { RemoveImageLabel() }
                }
            }
            WarningTip("🚑 در موارد اورژانسی منتظر پاسخ نمانید و فوراً به دامپزشک مراجعه کنید.")
            // Enabled only when the trimmed title has at least 10 characters and the trimmed body
            // at least 20; a title of "  cat sick  " trims to 8 characters, so publishing stays
            // disabled.
            GradientButton(
                text = "انتشار سؤال",
                loading = busy.value,
                enabled = title.value.trim().length >= 10 && body.value.trim().length >= 20,
                onClick = {
                    busy.value = true
                    scope.launch {
                        // The holders themselves are passed, not their current values.
                        publishQuestion(ctx, nav, img, title, body, sp, busy)
                    }
                }
            )
            // Hints use the same thresholds as the enabled check but appear only once something is
            // typed. A body of 15 spaces is non-empty but trims to length 0, so its hint shows.
            if (title.value.isNotEmpty() && title.value.trim().length < 10)
                Text("عنوان حداقل ۱۰ حرف باشد.", style = MaterialTheme.typography.labelSmall, color = LocalExtra.current.muted)
            if (body.value.isNotEmpty() && body.value.trim().length < 20)
                Text("توضیحات حداقل ۲۰ حرف باشد.", style = MaterialTheme.typography.labelSmall, color = LocalExtra.current.muted)
        }
    }
}
