/*
 * Holds one listing's summary as thirteen read-only values, with price kept as text rather than a
 * number.
 */
package ir.rallazo.app.data

data class AdCard(
    val id: Int, val code: String, val title: String, val type: String, val typeName: String,
    val price: String, val city: String, val img: String, val thumb: String, val ago: String,
    val featured: Boolean, val urgent: Boolean, val url: String
)
