/*
 * A single notification: type, title, link, read state and relative time text.
 */
package ir.rallazo.app.data

data class Notif(
    val id: Int, val type: String, val title: String, val link: String,
    val read: Boolean, val ago: String
)
