/*
 * Immutable user profile with contact details, three role flags, unread and ads counters, and
 * nested GameMe data.
 */
package ir.rallazo.app.data

data class Me(
    val id: Int,
    val name: String,
    val realName: String,
    val mobile: String,
    val email: String,
    val avatar: String,
    val bio: String,
    val vet: Boolean,
    val breeder: Boolean,
    val staff: Boolean,
    val since: String,
    val unread: Int,
    val ads: Int,
    val game: GameMe,
)
