/*
 * Saves an edited profile name by sending the trimmed text to the API, then leaves edit mode and
 * shows a confirmation toast.
 */
package ir.rallazo.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import ir.rallazo.app.data.Api
import ir.rallazo.app.data.updateProfile
import ir.rallazo.app.ui.components.toast

class ProfileNameSave(private val ctx: Context, private val newName: MutableState<String>, private val editing: MutableState<Boolean>) {
    suspend operator fun invoke() {
        // If this call throws, the next two lines are skipped, so editing stays true and no toast
        // appears; for example, "  Ali " is sent as "Ali".
        Api.updateProfile(newName.value.trim())
        editing.value = false
        toast(ctx, "ذخیره شد ✓")
    }
}
