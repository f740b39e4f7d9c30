/*
 * Holds one tool entry: text fields, a URL and an integer commentRef.
 */
package ir.rallazo.app.data

data class ToolInfo(
    val key: String,
    val emoji: String,
    val title: String,
    val desc: String,
    val commentRef: Int,
    val url: String,
)
