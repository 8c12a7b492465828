/*
 * Maps a grid index to the key of the item at that index.
 */
package com.belvodor.csb.settings

class ContentChoiceItemsKey<T>(
    private val key: ((T) -> Any),
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
