/*
 * Immutable record of four strings; equality and hashing compare all fields.
 */
package ir.rallazo.app.data

data class GameInfo(val key: String, val emoji: String, val title: String, val desc: String)
