package ir.rallazo.app.ui.screens

internal object NullItemKey : (Any) -> Any? {
    /**
     * Maps every item to null, whatever its value or type.
     */
    override fun invoke(it: Any): Any? = null
}
