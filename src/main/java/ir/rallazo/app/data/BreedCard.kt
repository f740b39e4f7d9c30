/*
 * Summarizes one breed with ids, names, species, emoji, origin, two image strings and a summary.
 */
package ir.rallazo.app.data

data class BreedCard(
    val id: Int, val slug: String, val name: String, val en: String,
    val species: String, val speciesName: String, val emoji: String,
    val origin: String, val img: String, val thumb: String, val summary: String,
)
