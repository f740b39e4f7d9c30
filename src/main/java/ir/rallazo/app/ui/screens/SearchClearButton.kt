/*
 * Shows a close icon only while the shared query text is non-empty; tapping it clears the text,
 * which hides the button on the next recomposition.
 */
package ir.rallazo.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SearchClearButton(private val q: MutableState<String>) {
    @Composable
    operator fun invoke() {
        if (q.value.isNotEmpty()) {
            IconButton(onClick = { q.value = "" }) {
                Icon(Icons.Filled.Close, contentDescription = null)
            }
        }
    }
}
