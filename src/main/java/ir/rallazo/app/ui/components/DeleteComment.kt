/*
 * Deletes a comment via Api and toasts the outcome.
 */
package ir.rallazo.app.ui.components

import android.content.Context
import ir.rallazo.app.data.Api
import ir.rallazo.app.data.Comment
import ir.rallazo.app.data.deleteComment

internal suspend fun deleteComment(c: Comment, ctx: Context, onChanged: () -> Unit) {
    try {
        // onChanged runs only when the delete call returns without throwing.
        Api.deleteComment(c.id); toast(ctx, "دیدگاه حذف شد."); onChanged()
    } catch (e: Exception) { toast(ctx, e.message ?: "خطا") }
}
