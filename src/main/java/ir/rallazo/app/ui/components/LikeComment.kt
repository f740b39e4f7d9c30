/*
 * Sends a like for a comment and stores the returned count and liked flag in Compose state.
 */
package ir.rallazo.app.ui.components

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import ir.rallazo.app.data.Api
import ir.rallazo.app.data.Comment
import ir.rallazo.app.data.likeComment

internal suspend fun likeComment(c: Comment, ctx: Context, likes: MutableIntState, liked: MutableState<Boolean>) {
    try {
        val (count, isLiked) = Api.likeComment(c.id)
        // Both states change only on success, so a failure leaves them as they were.
        likes.intValue = count; liked.value = isLiked
    } catch (e: Exception) { toast(ctx, e.message ?: "خطا") }
}
