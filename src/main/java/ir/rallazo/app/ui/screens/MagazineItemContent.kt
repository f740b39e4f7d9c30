/*
 * Draws a header row for use inside a lazy list. The row holds a back button that calls
 * nav.back(), followed by a column with a fixed title and a muted subtitle. All colours and text
 * styles are read from the theme each time the row composes.
 */
package ir.rallazo.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import ir.rallazo.app.ui.Navi
import ir.rallazo.app.ui.components.BackButton
import ir.rallazo.app.ui.theme.LocalExtra

/**
 * Keeps the Navi so the back button's click lambda can reach it after composition.
 */
internal class MagazineItemContent(
    private val nav: Navi,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // statusBarsPadding comes before padding, so the 14 dp inset is added below the status bar
        // inset instead of overlapping it.
        Row(
            Modifier
                .statusBarsPadding()
                .padding(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The fill and icon colours track the scheme's primaryContainer and primary.
            BackButton(
                tint = MaterialTheme.colorScheme.primaryContainer,
                iconColor = MaterialTheme.colorScheme.primary,
                onClick = { nav.back() },
            )
            // A fixed 12 dp gap separates the button from the text column.
            Spacer(Modifier.width(12.dp))
            Column {
                Text(
                    "\u0645\u062c\u0644\u0647 \u067e\u062a\u200c\u062a\u0627\u067e",
                    style = MaterialTheme.typography.headlineMedium,
                )
                // The subtitle uses the smaller bodySmall style and the muted colour from
                // LocalExtra.
                Text(
                    "\u0631\u0627\u0647\u0646\u0645\u0627\u06cc \u0646\u06af\u0647\u062f\u0627\u0631\u06cc\u060c \u0633\u0644\u0627\u0645\u062a \u0648 \u0622\u0645\u0648\u0632\u0634 \u062d\u06cc\u0648\u0627\u0646\u0627\u062a",
                    style = MaterialTheme.typography.bodySmall,
                    color = LocalExtra.current.muted,
                )
            }
        }
    }

}
