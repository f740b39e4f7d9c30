package ir.rallazo.app.data

// جزئیات مکان
data class PlaceDetail(
    val card: PlaceCard,
    val phone: String, val phone2: String, val website: String, val instagram: String,
    val lat: String, val lng: String, val hours: String, val services: List<String>,
    val description: String, val donate: String, val logoFull: String, val url: String,
    val own: Boolean, val reviews: List<Review>, val mine: Review?,
)
