/*
 * Wraps Comment items with a separate count, an off flag and a title.
 */
package ir.rallazo.app.data

data class CommentList(val items: List<Comment>, val count: Int, val off: Boolean, val title: String)
