/*
 * Turns a per-item content type function into an index-based lookup.
 */
package com.belvodor.csb.settings

class ContentChoiceItemsContentType<T>(
    private val contentType: ((T) -> Any?),
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
