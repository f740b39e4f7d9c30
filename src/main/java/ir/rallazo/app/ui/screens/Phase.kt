package ir.rallazo.app.ui.screens

import ir.rallazo.app.data.QuizQuestion

/**
 * Screen state — one of five mutually-exclusive arms. Encoded as a sealed
 * interface so a `when` over it is exhaustive; `Play` and `Result` carry
 * their `ticket` as a non-null field.
 */
internal sealed interface Phase {
    /**
     * Data objects carry no state and print their own name via toString.
     */
    data object Intro : Phase
    data object Loading : Phase
    data class Play(val qs: List<QuizQuestion>, val ticket: String) : Phase
    /**
     * Score, correct and total are stored separately; nothing here derives one from another.
     */
    data class Result(val score: Int, val correct: Int, val total: Int, val ticket: String) : Phase
    data class Error(val msg: String) : Phase
}
