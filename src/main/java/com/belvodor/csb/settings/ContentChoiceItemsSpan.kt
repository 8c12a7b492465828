/*
 * Turns a per-item span function into the index-based form a grid span callback takes.
 */
package com.belvodor.csb.settings

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class ContentChoiceItemsSpan<T>(
    private val span: (LazyGridItemSpanScope, T) -> GridItemSpan,
    private val items: List<T>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The grid's span scope is passed through, so the item's span function can use its line span
     * limits.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = with(scope) {
        span(this, items[index])
    }
}
