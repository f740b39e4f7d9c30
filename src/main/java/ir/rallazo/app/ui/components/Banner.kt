/*
 * Pairs each banner with a drawable resource and a ratio, and resolves a lowercase text key to its
 * entry.
 */
package ir.rallazo.app.ui.components

import ir.rallazo.app.R

enum class Banner(val res: Int, val ratio: Float) {
    BRAND(R.drawable.slide_brand, 1.79f),
    WILD(R.drawable.slide_wild, 2.36f),
    PETS(R.drawable.slide_pets, 1.79f),
    CLASS(R.drawable.slide_class, 1.79f),
    SAVANNA(R.drawable.slide_savanna, 1.79f);

    companion object {
        /**
         * Matching is exact and case-sensitive, so any unknown key returns null rather than
         * throwing.
         */
        fun of(key: String): Banner? = when (key) {
            "pets" -> PETS
            "wild" -> WILD
            "brand" -> BRAND
            "class" -> CLASS
            "savanna" -> SAVANNA
            else -> null
        }
    }
}
