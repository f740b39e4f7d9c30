/*
 * Wraps a profile name save in guard, passing it the context and navigator, so the save runs
 * through whatever guard does with them.
 */
package ir.rallazo.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import ir.rallazo.app.ui.Navi
import ir.rallazo.app.ui.components.guard

class ProfileEditGuard(private val ctx: Context, private val nav: Navi, private val newName: MutableState<String>, private val editing: MutableState<Boolean>) {
    suspend operator fun invoke() {
        guard(ctx, nav) {
            // A new ProfileNameSave is built on each call, and it reads newName and editing only
            // when it runs.
            ProfileNameSave(ctx, newName, editing).invoke()
        }
    }
}
