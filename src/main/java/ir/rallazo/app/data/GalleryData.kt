package ir.rallazo.app.data

// ── گالری و اتاق بازی ──
data class GalleryData(val items: List<Photo>, val month: String, val prize: String, val winner: Photo?, val winnerMonth: String)
