/*
 * Immutable five-field value, four strings plus the sp list, compared field by field for equality.
 */
package ir.rallazo.app.data

data class ToxicItem(
    val name: String,
    val kw: String,
    val sp: List<String>,
    val level: String,
    val note: String
)
