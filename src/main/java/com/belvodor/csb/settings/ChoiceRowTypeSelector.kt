package com.belvodor.csb.settings

// Maps an item index to the content type of the item at that position.
class ChoiceRowTypeSelector(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * The lookup may return null; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
