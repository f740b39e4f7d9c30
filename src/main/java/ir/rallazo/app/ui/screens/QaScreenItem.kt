/*
 * Renders the header of the Q&A list as a single lazy-list item: a search field, a row of tab
 * pills, a row of species filter pills and an emergency warning. Each control writes straight into
 * a MutableState supplied by the caller. The owning screen sees query, tab and species changes by
 * reading those same states.
 */
package ir.rallazo.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ir.rallazo.app.data.KeyItem
import ir.rallazo.app.ui.Navi
import ir.rallazo.app.ui.components.AppField
import ir.rallazo.app.ui.components.Pill

// ── Q&A screen header: search, tabs, species filters ───────────────────────────
internal class QaScreenItem(
    private val qLive: MutableState<String>,
    private val tab: MutableState<String>,
    private val nav: Navi,
    private val sp: MutableState<String>,
    private val species: List<KeyItem>,
) {

    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Column(Modifier.padding(horizontal = 16.dp)) {
            // search
            AppField(qLive.value, { qLive.value = it }, "جستجو در سؤال‌ها…", singleLine = true)

            // tabs
            LazyRow(
                contentPadding = PaddingValues(vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The first element of each pair is the value stored in tab, and the second is the
                // visible label. For example, tapping the third pill sets tab to "vet" and
                // highlights only that pill.
                val tabs = listOf(
                    "new" to "تازه‌ها",
                    "unanswered" to "بی‌پاسخ",
                    "vet" to "🩺 پاسخ دامپزشک",
                    "popular" to "پربازدید",
                    "mine" to "سؤال‌های من",
                )
                items(tabs.size) { i ->
                    val t = tabs[i]
                    Pill(label = t.second, selected = tab.value == t.first, onClick = { tab.value = t.first })
                }
            }

            // species filters
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // This pill clears sp and shows as selected only while sp is cleared, so it serves
                // as the no-filter choice.
                item { Pill(label = "همه", selected = sp.value == "", onClick = { sp.value = "" }) }
                // Pills are keyed by KeyItem.key so Compose keeps their identity when the species
                // list changes. Duplicate keys would make LazyRow throw.
                items(species.size, key = { species[it].key }) { i ->
                    val s = species[i]
                    Pill(label = s.name, selected = sp.value == s.key, onClick = { sp.value = s.key })
                }
            }

            Spacer(Modifier.height(10.dp))
            WarningTip("🚑 مورد اورژانسی (مسمومیت، تصادف، تنفس سخت، تشنج) منتظر پاسخ نمی‌ماند؛ فوراً به کلینیک دامپزشکی بروید.")
        }
    }
}
