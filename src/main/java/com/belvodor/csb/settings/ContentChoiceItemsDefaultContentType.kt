package com.belvodor.csb.settings

// Default content type for grid items: no item has one.
object ContentChoiceItemsDefaultContentType : (Any?) -> Any? {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(item: Any?): Any? = null
}
