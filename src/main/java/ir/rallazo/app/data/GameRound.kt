/*
 * Bundles a ticket string with lists of quiz questions, higher rounds and cards.
 */
package ir.rallazo.app.data

data class GameRound(
    val ticket: String,
    val questions: List<QuizQuestion>,
    val rounds: List<HigherRound>,
    val cards: List<GameCard>
)
