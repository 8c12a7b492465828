package com.belvodor.csb.settings

// Maps an item index to the key of the item at that position.
class ChoiceColumnKeySelector(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    /**
     * Index must be within items; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any = key(items[index])

}
