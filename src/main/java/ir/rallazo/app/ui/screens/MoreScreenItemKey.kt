package ir.rallazo.app.ui.screens

/**
 * Turns a list position into its item's key; an out-of-range index throws.
 */
class MoreScreenItemKey(val key: (Any?) -> Any?, val items: List<Any?>) : (Int) -> Any? {

    /**
     * @param index the index whose key has to be returned
     * @return the key of the element at this index
     */
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
