package ir.rallazo.app.data

// ─── مکان‌ها ───
data class PlaceCard(
    val id: Int, val name: String, val kind: String, val kindName: String, val emoji: String,
    val city: String, val address: String, val logo: String,
    val rating: Double, val ratingN: Int, val featured: Boolean, val verified: Boolean, val h24: Boolean,
)
