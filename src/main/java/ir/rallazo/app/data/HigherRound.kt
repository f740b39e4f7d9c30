/*
 * Pairs two GameCard values under a metric and question text, with an integer answer.
 */
package ir.rallazo.app.data

data class HigherRound(
    val metric: String,
    val q: String,
    val emoji: String,
    val a: GameCard,
    val b: GameCard,
    val answer: Int
)
