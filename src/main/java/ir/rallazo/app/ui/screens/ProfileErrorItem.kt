/*
 * Draws a lazy-list item that shows a failed profile load's message and a retry action that asks
 * the loader to reload.
 */
package ir.rallazo.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ir.rallazo.app.data.Me
import ir.rallazo.app.ui.components.ErrorView
import ir.rallazo.app.ui.components.Load
import ir.rallazo.app.ui.components.Loader

class ProfileErrorItem(private val state: Load<Me>, private val loader: Loader<Me>) {
    @Composable
    fun LazyItemScope.Content() {
        // This cast throws unless state is Load.Fail, so the item may only be added for a failed
        // load.
        val s = (state as Load.Fail)
        ErrorView(s.msg, onRetry = { loader.reload() })
    }
}
