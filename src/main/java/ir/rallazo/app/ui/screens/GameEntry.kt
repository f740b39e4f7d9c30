/*
 * Immutable record of a game's key, emoji, title, description and two Long values.
 */
package ir.rallazo.app.ui.screens

internal data class GameEntry(
    val key: String,
    val emoji: String,
    val title: String,
    val desc: String,
    val c1: Long,
    val c2: Long,
)
