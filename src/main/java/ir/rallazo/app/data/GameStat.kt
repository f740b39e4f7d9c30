/*
 * Value type of GameMe.games: played count, best result and points.
 */
package ir.rallazo.app.data

data class GameStat(val played: Int, val best: Int, val points: Int)
