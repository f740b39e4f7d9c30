package ir.rallazo.app.ui.screens

/**
 * Turns a list position into its item's content type; an out-of-range index throws.
 */
class MoreScreenItemContentType(val contentType: (Any?) -> Any?, val items: List<Any?>) : (Int) -> Any? {

    /**
     * @param index the index whose content type has to be returned
     * @return the content type of the element at this index
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
