/*
 * Immutable leaderboard row: rank, user identity, avatar, points, games played and level text.
 */
package ir.rallazo.app.data

data class Leader(
    val rank: Int,
    val userId: Int,
    val name: String,
    val avatar: String,
    val points: Int,
    val games: Int,
    val level: String,
)
