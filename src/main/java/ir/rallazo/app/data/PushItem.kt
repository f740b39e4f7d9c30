package ir.rallazo.app.data

/** One notification or update entry. */
data class PushItem(
    val id: Int,
    val kind: String,
    val title: String,
    val body: String,
    val image: String,
    val link: String,
    val date: String,
    val ago: String,
)
