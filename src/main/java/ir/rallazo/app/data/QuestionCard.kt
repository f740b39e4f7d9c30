package ir.rallazo.app.data

/** A listed question. */
data class QuestionCard(
    val id: Int,
    val title: String,
    val excerpt: String,
    val species: String,
    val speciesName: String,
    val emoji: String,
    val answers: Int,
    val views: Int,
    val solved: Boolean,
    val vet: Boolean,
    val name: String,
    val ago: String,
    val img: String,
)
