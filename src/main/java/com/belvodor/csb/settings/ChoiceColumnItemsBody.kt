/*
 * Renders one lazy-list entry as a full-width ChoiceItem. The item at the given index is treated
 * as a ChoiceOption and shown as selected when its id equals the value read through valueState. A
 * click passes that id to choice.changeValue, but only while enableState reports enabled.
 */
package com.belvodor.csb.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

/**
 * Same row rendering as ChoiceRowItemsBody, but each row fills the available width.
 */
class ChoiceColumnItemsBody(
    private val items: List<Any?>,
    private val choice: ContentChoice,
    private val enableState: State<Boolean>,
    private val valueState: State<Any>
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // Throws ClassCastException if the item at this index is not a ChoiceOption.
        val choiceOption = items[index] as ContentChoice.ChoiceOption
        val isSelected = ContentChoice.uiValue(valueState) == choiceOption.id

        ChoiceItem(
            modifier = Modifier.fillMaxWidth(),
            isSelected = isSelected,
            contentSize = choice.contentSize,
            onChoiceClick = remember(enableState, choice, choiceOption) {
                {
                    // The enabled state is read when the click happens, not during composition.
                    if (ContentChoice.uiEnabled(enableState)) {
                        choice.changeValue(choiceOption.id)
                    }
                }
            },
            content = { choiceOption.content(isSelected) }
        )
    }
}
