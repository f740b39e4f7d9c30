/*
 * Gathers slides, an optional aod AnimalCard with its fact text, three AnimalCard lists, breeds,
 * articles, ads and stats.
 */
package ir.rallazo.app.data

data class HomeData(
    val slides: List<Slide>,
    val aod: AnimalCard?,
    val aodFact: String,
    val iran: List<AnimalCard>,
    val endangered: List<AnimalCard>,
    val world: List<AnimalCard>,
    val breeds: List<BreedCard>,
    val articles: List<ArticleCard>,
    val ads: List<AdCard>,
    val stats: Stats
)
