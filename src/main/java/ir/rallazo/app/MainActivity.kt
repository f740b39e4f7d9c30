package ir.rallazo.app

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.lifecycleScope
import ir.rallazo.app.data.Api
import ir.rallazo.app.data.Store
import ir.rallazo.app.data.pushOpened
import ir.rallazo.app.notify.Push
import ir.rallazo.app.ui.AppRoot
import ir.rallazo.app.ui.Links
import ir.rallazo.app.ui.Routes
import ir.rallazo.app.ui.theme.RallazoTheme
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    // Route to open once the splash is over; AppRoot clears it after navigating.
    private var deepLink by mutableStateOf<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // After a recreate the starting intent was already handled.
        if (savedInstanceState == null) take(intent)
        setContent {
            RallazoTheme(Store.themeMode) { AppRoot(deepLink) { deepLink = null } }
        }
    }

    // The notification's PendingIntent is SINGLE_TOP, so a tap while the app runs lands here.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        take(intent)
    }

    /** Reads the notification extras: reports the push as opened and picks the route to open. */
    private fun take(i: Intent) {
        // Push.show passes the push id plus 1000 (the update notification passes 999).
        val push = i.getIntExtra(Push.EXTRA_PUSH, 0) - 1000
        if (push > 0) lifecycleScope.launch { Api.pushOpened(push) }
        val link = i.getStringExtra(Push.EXTRA_LINK).orEmpty()
        deepLink = when {
            i.getBooleanExtra(Push.EXTRA_UPDATE, false) -> Routes.UPDATE
            link.isNotBlank() -> Links.route(link) ?: Routes.web(link)
            else -> deepLink
        }
    }
}
