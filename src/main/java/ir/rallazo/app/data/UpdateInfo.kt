/*
 * Immutable update record holding Int latest and min, force and available flags, and five strings.
 */
package ir.rallazo.app.data

data class UpdateInfo(
    val latest: Int,
    val latestName: String,
    val notes: String,
    val min: Int,
    val force: Boolean,
    val available: Boolean,
    val bazaar: String,
    val myket: String,
    val apk: String
)
