/*
 * Adds full text, images, attributes and a view count to a card; breed may be null.
 */
package ir.rallazo.app.data

data class AdDetail(
    val card: AdCard, val body: String, val images: List<String>,
    val gender: String, val color: String, val age: String,
    val features: List<String>, val district: String,
    val breed: BreedCard?, val views: Int
)
