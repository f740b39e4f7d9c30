package ir.rallazo.app.data

/** One selectable option in a quiz round. */
data class QuizOption(val id: Int, val name: String)
