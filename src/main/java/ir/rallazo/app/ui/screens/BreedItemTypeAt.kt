package ir.rallazo.app.ui.screens

internal class BreedItemTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * Same index rule as BreedItemKeyAt; a null content type is allowed.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
