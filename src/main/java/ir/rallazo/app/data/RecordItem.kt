/*
 * Pairs an animal card with a single numeric value stored as a Double.
 */
package ir.rallazo.app.data

data class RecordItem(val animal: AnimalCard, val value: Double)
