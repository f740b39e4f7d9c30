/*
 * Immutable keyed entry with a name; emoji and count may be omitted at construction.
 */
package ir.rallazo.app.data

data class KeyItem(
    val key: String,
    val name: String,
    val emoji: String = "",
    val count: Int = 0,
)
