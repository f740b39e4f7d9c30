package ir.rallazo.app.data

// ── کامنت‌ها ──
data class Comment(
    val id: Int, val parent: Int, val body: String, val name: String, val avatar: String,
    val ago: String, val likes: Int, val liked: Boolean, val vet: Boolean, val breeder: Boolean,
    val staff: Boolean,
    val mine: Boolean, val replies: List<Comment>)
