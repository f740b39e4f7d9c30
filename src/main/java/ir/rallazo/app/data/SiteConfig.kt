/*
 * Holds site-wide settings as one immutable value: display text and link strings, an optional
 * update record, and lists of KeyItem and IucnInfo entries.
 */
package ir.rallazo.app.data

/**
 * update is nullable, so readers must handle its absence; every other field must be supplied.
 */
data class SiteConfig(
    val name: String,
    val url: String,
    val logo: String,
    val tagline: String,
    val postAd: String,
    val support: String,
    val instagram: String,
    val telegram: String,
    val notice: String,
    val parent: String,
    val parentName: String,
    val parentUrl: String,
    val supportUrl: String,
    val supportLabel: String,
    val privacy: String,
    val terms: String,
    val update: UpdateInfo?,
    val species: List<KeyItem>,
    val groups: List<KeyItem>,
    val iucn: List<IucnInfo>,
    val topics: List<KeyItem>,
    val adTypes: List<KeyItem>,
    val diets: List<KeyItem>,
)
