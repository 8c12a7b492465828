package com.belvodor.csb.settings

// Default content type for every item: none.
object ChoiceColumnDefaultContentType : (Any?) -> Any? {
    /**
     * Returns null for every item, so all rows share one content type.
     */
    override fun invoke(item: Any?): Any? = null
}
