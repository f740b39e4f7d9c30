/*
 * Bundles an article's card with its author, body blocks, link and related cards.
 */
package ir.rallazo.app.data

data class ArticleDetail(
    val card: ArticleCard,
    val author: String,
    val body: List<Block>,
    val url: String,
    val related: List<ArticleCard>,
)
