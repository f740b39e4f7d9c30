/*
 * Immutable card record; callers may omit value, which then takes its default.
 */
package ir.rallazo.app.data

data class GameCard(val id: Int, val slug: String, val name: String, val emoji: String, val img: String, val thumb: String, val value: String = "")
