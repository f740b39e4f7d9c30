/*
 * Immutable photo record holding image and thumbnail strings, caption, poster name, likes and
 * flags.
 */
package ir.rallazo.app.data

data class Photo(
    val id: Int,
    val img: String, val thumb: String,
    val caption: String, val name: String,
    val likes: Int, val liked: Boolean, val mine: Boolean, val ago: String,
)
