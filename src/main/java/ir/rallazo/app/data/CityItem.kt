/*
 * Immutable data record of id, name and count, compared by value.
 */
package ir.rallazo.app.data

data class CityItem(val id: Int, val name: String, val count: Int)
