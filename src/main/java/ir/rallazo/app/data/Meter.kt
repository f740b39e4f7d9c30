/*
 * Immutable integer reading, identified by a key and labelled with a name.
 */
package ir.rallazo.app.data

data class Meter(
    val key: String,
    val name: String,
    val value: Int,
)
