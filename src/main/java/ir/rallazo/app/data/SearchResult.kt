/*
 * Groups search hits into four lists: animals, breeds, articles and ads.
 */
package ir.rallazo.app.data

data class SearchResult(
    val animals: List<AnimalCard>,
    val breeds: List<BreedCard>,
    val articles: List<ArticleCard>,
    val ads: List<AdCard>
) {
    /**
     * True only when all four lists are empty; one hit in any list makes it false.
     */
    val isEmpty get() = animals.isEmpty() && breeds.isEmpty() && articles.isEmpty() && ads.isEmpty()
}
