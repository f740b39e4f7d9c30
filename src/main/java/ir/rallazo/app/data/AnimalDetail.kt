/*
 * Holds everything about one animal around its AnimalCard: text measurements, numeric speed and
 * massKg, diet, habitat, facts, body blocks and similar cards.
 */
package ir.rallazo.app.data

data class AnimalDetail(
    val card: AnimalCard,
    val weight: String,
    val length: String,
    val life: String,
    val speed: Int,
    val massKg: Double,      // body weight in kg
    val dietName: String,
    val dietEmoji: String,
    val habitat: String,
    val range: String,
    val facts: List<String>,
    val body: List<Block>,
    val credit: String,
    val url: String,
    val comments: Int,
    val similar: List<AnimalCard>,
)
