package ir.rallazo.app.ui.screens

/** Keyed value with a default `d` and its allowed `min`..`max` range. */
internal data class Preg(val key: String, val name: String, val d: Int, val min: Int, val max: Int)
