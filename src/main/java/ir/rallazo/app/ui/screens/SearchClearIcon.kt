/*
 * Shows the clear button only while the live text is non-empty; clicking it empties both the live
 * text and the committed query.
 */
package ir.rallazo.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

/** «×» پاک‌کردنِ متن. */
internal class SearchClearIcon(
    private val qLive: MutableState<String>,
    private val q: MutableState<String>,
) {
    @Composable
    fun Content() {
        if (qLive.value.isNotEmpty()) {
            IconButton(
                onClick = remember(qLive, q) {
                    {
                        // Both are cleared so that q does not keep filtering after the visible
                        // text is gone. Clearing only qLive would leave q stale.
                        qLive.value = ""
                        q.value = ""
                    }
                },
                content = { Icon(Icons.Default.Close, "پاک‌کردن", tint = Color.Gray) }
            )
        }
    }
}
