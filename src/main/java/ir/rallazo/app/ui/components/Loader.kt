/*
 * Bundles a load state with a refreshing flag and a callback that reloads it.
 */
package ir.rallazo.app.ui.components

class Loader<T>(
    val state: Load<T>,
    val refreshing: Boolean,
    val reload: () -> Unit,
)
