package ir.rallazo.app.data

/** A quiz round: the animal, a hint, a fact, the options and the answer. */
data class QuizQuestion(
    val animal: AnimalCard,
    val hint: String,
    val fact: String,
    val options: List<QuizOption>,
    val answer: Int,
)
