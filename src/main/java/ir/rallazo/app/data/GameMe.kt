/*
 * Holds points, rank data, level bounds and a per-game stat map, and derives a clamped level
 * progress and a summed play count.
 */
package ir.rallazo.app.data

data class GameMe(
    val points: Int,
    val rank: Int,
    val weekRank: Int,
    val level: String,
    val levelEmoji: String,
    val levelFrom: Int,
    val levelNext: Int,
    val games: Map<String, GameStat>
) {
    /** 0f..1f progress within the current level. */
    val progress: Float
        get() {
            if (levelNext <= 0) return 1f
            // E.g. levelFrom 100, levelNext 200 and points 150 give 50/100 = 0.5; the span floors
            // at 1, so it is never zero.
            val span = (levelNext - levelFrom).coerceAtLeast(1)
            return ((points - levelFrom).toFloat() / span).coerceIn(0f, 1f)
        }
    val totalPlayed: Int get() = games.values.sumOf { it.played }
}
