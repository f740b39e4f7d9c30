/*
 * Summary of one article: ids, title, excerpt, topic, image links, readMin, date and views.
 */
package ir.rallazo.app.data

data class ArticleCard(
    val id: Int,
    val slug: String,
    val title: String,
    val excerpt: String,
    val topic: String,
    val topicName: String,
    val img: String,
    val thumb: String,
    val readMin: Int,
    val date: String,
    val views: Int,
)
