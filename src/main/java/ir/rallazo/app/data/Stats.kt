/*
 * Groups four integer counts into one immutable value.
 */
package ir.rallazo.app.data

data class Stats(val animals: Int, val breeds: Int, val articles: Int, val ads: Int)
