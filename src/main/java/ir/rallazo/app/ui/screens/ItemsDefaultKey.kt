package ir.rallazo.app.ui.screens

/**
 * Gives every item a null key, so lazy lists key items by position.
 */
object ItemsDefaultKey : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = null
}
