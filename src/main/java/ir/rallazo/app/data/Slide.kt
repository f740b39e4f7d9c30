/*
 * Describes one slide with plain string fields; only local has a default, the empty string.
 */
package ir.rallazo.app.data

data class Slide(
    val kind: String,
    val slug: String,
    val title: String,
    val sub: String,
    val img: String,
    val emoji: String,
    val local: String = "",
)
