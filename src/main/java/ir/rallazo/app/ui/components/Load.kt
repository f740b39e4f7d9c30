/*
 * Models a load as in progress, failed with a message, or done with data.
 */
package ir.rallazo.app.ui.components

sealed interface Load<out T> {
    data object Loading : Load<Nothing>
    data class Fail(val msg: String) : Load<Nothing>
    data class Ok<T>(val data: T) : Load<T>
}
