package ir.rallazo.app.data

/** A full question with its answers. */
data class QuestionDetail(
    val card: QuestionCard,
    val body: String,
    val image: String,
    val avatar: String,
    val url: String,
    val mine: Boolean,
    val answers: List<Answer>,
)
