/*
 * Holds thirteen read-only values for one card; equality and copy are generated over all of them.
 */
package ir.rallazo.app.data

data class AnimalCard(
    val id: Int, val slug: String, val name: String, val en: String, val sci: String,
    val grp: String, val grpName: String, val iucn: String, val iran: Boolean,
    val emoji: String, val img: String, val thumb: String, val summary: String
)
