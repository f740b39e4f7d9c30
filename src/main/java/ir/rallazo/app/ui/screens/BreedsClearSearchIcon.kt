/*
 * Shows a close button only while the live search text is non-empty; tapping it empties both the
 * live text and q.
 */
package ir.rallazo.app.ui.screens

import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.painterResource
import ir.rallazo.app.R

/**
 * پاک کردن متن جست‌وجو (qLive و q) — فقط وقتی `qLive` غیرخالی است.
 */
@Composable
internal fun BreedsClearSearchIcon(
    qLive: MutableState<String>,
    q: MutableState<String>,
) {
    if (qLive.value.isNotEmpty()) {
        // Remembered per state pair, so one lambda survives recompositions.
        val clear = remember(qLive, q) {
            {
                qLive.value = ""
                // Both states are cleared, so neither keeps the old query.
                q.value = ""
            }
        }
        IconButton(onClick = clear) {
            Icon(painterResource(R.drawable.ic_close), contentDescription = null)
        }
    }
}
