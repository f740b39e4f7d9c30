/*
 * Holds leaderboard rows, a nullable own entry, the game list and a player count.
 */
package ir.rallazo.app.data

data class Board(
    val items: List<Leader>,
    val me: GameMe?,
    val games: List<GameInfo>,
    val players: Int,
)
