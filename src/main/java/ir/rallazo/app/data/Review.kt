package ir.rallazo.app.data

/** دیدگاه/نظر یک کاربر. */
data class Review(
    val id: Int,
    val name: String,
    val avatar: String,
    val rating: Int,
    val body: String,
    val ago: String
)
