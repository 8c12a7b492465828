/*
 * Renders one cell of a content choice grid. It looks up the option at the given index and marks
 * it selected when its id equals the current value. Clicking changes the choice's value, but only
 * while the UI is enabled.
 */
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
) {

    @Composable
    fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ): Unit = scope.run {
        val item = items[index]
        val selected = value.value == item.id

        ChoiceItem(
            modifier = Modifier,
            isSelected = selected,
            contentSize = choice.contentSize,
            onChoiceClick = remember(enable, choice, item) {
                {
                    // The enabled state is read at click time, so the remembered lambda still
                    // honours changes to it without being rebuilt.
                    if (ContentChoice.uiEnabled(enable)) {
                        choice.changeValue(item.id)
                    }
                }
            },
            content = { item.content(selected) }
        )
    }

}
