/*
 * Implements a setting whose value is the id of one chosen option, where each option draws its own
 * content. Value and enabled state live in private MutableStateFlows exposed read-only.
 * changeValue calls onChangeValue before it stores the new value. UI collects focus, enabled and
 * value as Compose state and draws the title, the optional description and the options inside
 * DefaultContainer, in a lazy row, column or adaptive grid chosen by uiMode. ChoiceItem draws one
 * option's selectable cell.
 */
package com.belvodor.csb.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belvodor.csb.settings.utils.ComposeSetting
import com.belvodor.csb.settings.utils.GroupItemClip
import com.belvodor.csb.settingui.DefaultContainer
import com.belvodor.csb.settingui.LocalSettingsStyle
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * A choice among options that draw their own content; the value is the chosen option's id.
 * [uiMode] lays the options out in a row, a column or a grid of [contentSize] cells.
 */
class ContentChoice(
    override var id: String,
    val options: List<ChoiceOption>,
    override val defaultValue: String,
    override val title: String,
    override val description: String?,
    val contentSize: Dp = 64.dp,
    val uiMode: UIMode = UIMode.Row,
    enabled: Boolean = true,
    override var onChangeValue: (String) -> Unit = {},
    override var isSaveSetting: Boolean = true
) : ComposeSetting<String>() {
    // The value can be any string; the code here does not compare it with the option ids.
    private var _value: MutableStateFlow<String> = MutableStateFlow(defaultValue)
    override val value: StateFlow<String> = _value.asStateFlow()

    private var _enable: MutableStateFlow<Boolean> = MutableStateFlow(enabled)
    override val enabled: StateFlow<Boolean> = _enable.asStateFlow()

    // This is public and mutable, so whoever holds the setting can set focus; UI passes the
    // collected value on to DefaultContainer.
    override val focusState: MutableStateFlow<Boolean> = MutableStateFlow(false)

    override fun enabled(state: Boolean) {
        _enable.value = state
    }

    // The callback runs before the flow updates, so inside it value still holds the previous id.
    // Example: starting from "One", changeValue("Two") calls onChangeValue("Two") while
    // value.value is still "One".
    override fun changeValue(newValue: String) {
        onChangeValue.invoke(newValue)
        _value.value = newValue
    }

    @Composable
    override fun UI(modifier: Modifier, position: GroupItemClip?) {
        val style = LocalSettingsStyle.current
        val isFocused by focusState.collectAsState()
        // These are handed to the item bodies as State objects, not as the values read at this
        // point.
        val enableState = enabled.collectAsState()
        val valueState = value.collectAsState()

        DefaultContainer(
            modifier = modifier,
            isFocused = isFocused,
            groupItemClip = position,
            enabled = enableState.value,
            paddingValues = PaddingValues(style.internalPadding),
            onClick = null
        ) {
            Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // A blank title hides the title line, and a null description hides the
                // description.
                if (title.isNotBlank()) Text(title, style = style.titleSize)
                description?.let { Text(it, style = style.annotationStyle) }

                // Column and grid get a bounded height, as the screen around them scrolls.
                when (uiMode) {
                    // Lazy layouts need unique keys, and every layout here keys its items by
                    // option id, so option ids must differ.
                    UIMode.Row -> LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        val body = ChoiceRowItemsBody(options, this@ContentChoice, enableState, valueState)
                        items(
                            count = options.size,
                            key = ChoiceRowKeySelector({ (it as ChoiceOption).id }, options),
                            contentType = ChoiceRowTypeSelector(ChoiceRowDefaultContentType, options)
                        ) { body.invoke(this, it) }
                    }

                    // With the default contentSize of 64.dp, the column is at most 256.dp tall and
                    // scrolls inside that height.
                    UIMode.Column -> LazyColumn(
                        modifier = Modifier.heightIn(max = contentSize * 4),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        val body = ChoiceColumnItemsBody(options, this@ContentChoice, enableState, valueState)
                        items(
                            count = options.size,
                            key = ChoiceColumnKeySelector({ (it as ChoiceOption).id }, options),
                            contentType = ChoiceColumnTypeSelector(ChoiceColumnDefaultContentType, options)
                        ) { body.invoke(this, it) }
                    }

                    // GridCells.Adaptive fits as many columns at least contentSize wide as the
                    // width allows, and each option takes one cell.
                    UIMode.Grid -> LazyVerticalGrid(
                        columns = GridCells.Adaptive(contentSize),
                        modifier = Modifier.heightIn(max = contentSize * 4),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        val content = ContentChoiceItemsContent(options, this@ContentChoice, enableState, valueState)
                        items(
                            count = options.size,
                            key = ContentChoiceItemsKey({ it.id }, options),
                            span = ContentChoiceItemsSpan({ _, _ -> GridItemSpan(1) }, options),
                            contentType = ContentChoiceItemsContentType(ContentChoiceItemsDefaultContentType, options)
                        ) { content.invoke(this, it) }
                    }
                }
            }
        }
    }

    /**
     * One option: [content] draws it and is told whether it is the chosen one.
     */
    class ChoiceOption(
        val id: String,
        val content: @Composable (isSelected: Boolean) -> Unit
    )

    enum class UIMode {
        Row, Column, Grid
    }

    companion object {
        /**
         * These read a State's current value at the call site.
         */
        fun uiValue(state: State<Any>): Any = state.value

        fun uiEnabled(state: State<Boolean>): Boolean = state.value
    }
}

/**
 * One option's cell, marked with the style's active colour when selected.
 */
@Composable
fun ChoiceItem(
    modifier: Modifier,
    isSelected: Boolean,
    contentSize: Dp,
    onChoiceClick: () -> Unit,
    content: @Composable () -> Unit
) {
    val style = LocalSettingsStyle.current
    val shape = RoundedCornerShape(style.containerCornerShape)
    // Clipping comes before the background, so the fill and the click area keep the rounded
    // corners. The border uses the same shape and is transparent when the option is not selected,
    // so selection changes only the colours. defaultMinSize keeps each cell at least contentSize
    // square while letting larger content grow it.
    Box(
        modifier = modifier
            .defaultMinSize(contentSize, contentSize)
            .clip(shape)
            .background(if (isSelected) style.selectedColor else style.containerColor)
            .border(2.dp, if (isSelected) style.activeColor else Color.Transparent, shape)
            .clickable(onClick = onChoiceClick),
        contentAlignment = Alignment.Center
    ) {
        content()
    }
}
