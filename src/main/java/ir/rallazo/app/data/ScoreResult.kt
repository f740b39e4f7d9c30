package ir.rallazo.app.data

/** نتیجهٔ ثبت امتیاز. */
data class ScoreResult(
    val points: Int,
    val total: Int,
    val rank: Int,
    val level: String,
    val best: Boolean,
    val capped: Boolean
)
