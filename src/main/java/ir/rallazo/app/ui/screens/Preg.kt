package ir.rallazo.app.ui.screens

/** Species with its usual gestation in `days` and the allowed `min`..`max` range. */
internal data class Preg(val key: String, val name: String, val days: Int, val min: Int, val max: Int)
