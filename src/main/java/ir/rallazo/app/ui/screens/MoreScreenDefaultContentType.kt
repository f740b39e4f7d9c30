package ir.rallazo.app.ui.screens

/**
 * Every item gets the same content type, null.
 */
object MoreScreenDefaultContentType : (Any?) -> Void? {

    override fun invoke(item: Any?): Void? {
        return null
    }
}
