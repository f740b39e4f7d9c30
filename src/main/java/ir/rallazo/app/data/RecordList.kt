/*
 * Holds one titled list of record items along with its key, emoji and unit.
 */
package ir.rallazo.app.data

data class RecordList(
    val key: String,
    val emoji: String,
    val title: String,
    val unit: String,
    val items: List<RecordItem>
)
