/*
 * Draws a full-width, pill-shaped outlined button for a lazy list. Tapping it starts a coroutine
 * in the caller's scope that logs out through Api, shows a toast, then navigates back, in that
 * order.
 */
package ir.rallazo.app.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ir.rallazo.app.data.Api
import ir.rallazo.app.data.logout
import ir.rallazo.app.ui.Navi
import ir.rallazo.app.ui.components.toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun LazyItemScope.LogoutItem(
    scope: CoroutineScope,
    ctx: Context,
    nav: Navi
) {
    OutlinedButton(
        onClick = { 
            scope.launch { 
                // The toast and back navigation run only after this call returns; if it throws,
                // neither happens.
                Api.logout()
                toast(ctx, "از حساب خارج شدید.")
                nav.back() 
            } 
        },
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        shape = CircleShape
    ) { Text("خروج از حساب") }
}
