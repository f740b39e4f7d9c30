package ir.rallazo.app.ui.screens

/**
 * Turns an (index, item) key function into an index-only one. The index must lie within items.
 */
class GridBodyItemKey(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>
) : Function1<Int, Any> {

    override fun invoke(index: Int): Any {
        return key.invoke(index, items.get(index))
    }
}
