/*
 * Extends a breed card with full profile texts, meters, block lists for health, care and body, a
 * credit, a link, similar breeds and ad cards.
 */
package ir.rallazo.app.data

data class BreedDetail(
    val card: BreedCard,
    val aka: String,
    val size: String,
    val weight: String,
    val height: String,
    val heightLabel: String,
    val life: String,
    val price: String,
    val temper: String,
    val summaryFull: String,
    val meters: List<Meter>,
    val health: List<Block>,
    val care: List<Block>,
    val body: List<Block>,
    val credit: String,
    val url: String,
    val similar: List<BreedCard>,
    val ads: List<AdCard>,
)
