/*
 * Starts a coroutine that reads the picked image and sends it with the stored real name to
 * updateProfile, then shows a toast, with all of it wrapped in guard.
 */
package ir.rallazo.app.ui.screens

import android.content.Context
import android.net.Uri
import ir.rallazo.app.data.Api
import ir.rallazo.app.data.Store
import ir.rallazo.app.data.updateProfile
import ir.rallazo.app.ui.Navi
import ir.rallazo.app.ui.components.guard
import ir.rallazo.app.ui.components.toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Uploads the picked image as the new avatar, keeping the current real name.
internal fun PickProfileImage(
    ctx: Context,
    scope: CoroutineScope,
    nav: Navi,
    uri: Uri
) {
    scope.launch {
        guard(ctx, nav) {
            val b = readImage(ctx, uri)
            // When Store.me is null, an empty real name is sent.
            Api.updateProfile(Store.me?.realName ?: "", b)
            toast(ctx, "تصویر پروفایل به‌روز شد ✓")
        }
    }
}
