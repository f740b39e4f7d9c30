package ir.rallazo.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import ir.rallazo.app.ui.Navi
import ir.rallazo.app.ui.components.SupportFab

internal class MoreScreenItem(private val nav : Navi, private val support : MutableState<Boolean>)  {
    @Composable
    operator fun invoke(item : LazyItemScope){
        // Status-bar inset is applied before the 16dp padding, so the padding sits below the bar
        // rather than overlapping it.
        Column(Modifier.fillMaxWidth().statusBarsPadding().padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start) {

            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Weight gives the title all spare width, pushing the support button to the row's
                // far end.
                Text("بیشتر", Modifier.weight(1f),
                    style = MaterialTheme.typography.headlineMedium)

                SupportFab {
                    // Only ever sets the flag to true; the caller owning this state must reset it.
                    support.value = true
                }
            }

            Spacer(Modifier.height(12.dp))

            AccountCard(nav)
        }
    }
}
