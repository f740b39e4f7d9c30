/*
 * Holds a code, two names, a Long color value and an integer level.
 */
package ir.rallazo.app.data

data class IucnInfo(
    val code: String, val name: String, val en: String, val color: Long, val level: Int
)
