/*
 * File-private function value that hands each JSONObject to parsePlace, returning a PlaceCard.
 */
package ir.rallazo.app.data

import org.json.JSONObject

private val PlaceParser: (JSONObject) -> PlaceCard = { parsePlace(it) }
