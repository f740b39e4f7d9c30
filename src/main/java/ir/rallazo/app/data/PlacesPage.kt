/*
 * Combines one paged list of place cards with kind and city lists and an add URL.
 */
package ir.rallazo.app.data

data class PlacesPage(val paged: Paged<PlaceCard>, val kinds: List<KeyItem>, val cities: List<CityItem>, val addUrl: String)
