/*
 * Posts a comment or a reply and increments tick on success, while LoginRequired opens login
 * instead.
 */
package ir.rallazo.app.ui.components

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import ir.rallazo.app.data.Api
import ir.rallazo.app.data.Comment
import ir.rallazo.app.data.LoginRequired
import ir.rallazo.app.data.postComment
import ir.rallazo.app.ui.Navi

/** ارسال دیدگاه همراه با «پاسخ به …» (اگر از پاسخ گرفته باشد). */
internal suspend fun sendComment(ctx: Context, type: String, id: Int, nav: Navi,
                                 body: MutableState<String>, replyTo: MutableState<Comment?>,
                                 tick: MutableIntState, sending: MutableState<Boolean>) {
    try {
        // With no reply target, the id is sent as 0.
        val rid = replyTo.value?.id ?: 0
        toast(ctx, Api.postComment(type, id, body.value.trim(), rid))
        // Body and reply target are cleared only on success, so a failed send keeps the typed text
        // and the reply target.
        body.value = ""
        replyTo.value = null
        tick.intValue++
    } catch (e: LoginRequired) { nav.login() }
    catch (e: Exception) { toast(ctx, e.message ?: "خطا") }
    // Reached after success or any caught exception, so sending is cleared either way.
    sending.value = false
}
