/*
 * Groups push entries with an unread count and update info that may be null.
 */
package ir.rallazo.app.data

data class PushResult(val items: List<PushItem>, val update: UpdateInfo?, val unread: Int)
