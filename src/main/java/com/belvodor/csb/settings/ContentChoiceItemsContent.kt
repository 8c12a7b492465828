package com.belvodor.csb.settings

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

class ContentChoiceItemsContent(
    private val items: List<ContentChoice.ChoiceOption>,
    private val choice: ContentChoice,
    private val enable: State<Boolean>,
    private val value: State<String?>
) : @Composable LazyGridItemScope.(index: Int) -> Unit {

    @Composable
    override fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ): Unit = scope.run {
        val item = items[index]
        // Reading value here subscribes this item to selection changes, so it recomposes when the
        // chosen id changes.
        val selected = value.value == item.id

        ChoiceItem(
            modifier = Modifier,
            selected = selected,
            size = choice.contentSize,
            onSelect = remember(enable, choice, item) {
                ContentChoiceItemClick(choice, item, enable)
            },
            content = ContentChoiceItemContent(item, selected)
        )
    }

}
