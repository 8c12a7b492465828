/*
 * Lays out a standard setting row inside DefaultContainer. The title and description are stacked
 * in a column that takes the remaining width, and action comes after it at the end. The title and
 * description slots get the style's title and annotation text styles.
 */
package com.belvodor.csb.settingui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.belvodor.csb.settings.utils.GroupItemClip

/**
 * The row of a setting: title over description, [action] at the end, all inside DefaultContainer.
 */
@Composable
fun DefaultSettingUI(
    modifier: Modifier = Modifier,
    isFocused: Boolean = false,
    position: GroupItemClip? = null,
    enabled: Boolean,
    title: @Composable () -> Unit,
    description: @Composable () -> Unit = {},
    action: @Composable () -> Unit = {},
    onClick: (() -> Unit)? = null
) {
    val style = LocalSettingsStyle.current
    DefaultContainer(
        modifier = modifier,
        isFocused = isFocused,
        groupItemClip = position,
        enabled = enabled,
        paddingValues = PaddingValues(horizontal = style.internalPadding, vertical = style.verticalPadding / 2),
        onClick = onClick
    ) {
        // The container is given half of verticalPadding above and below, and this minimum height
        // makes up the rest. Example: a height of 56.dp and a verticalPadding of 16.dp give a row
        // of at least 40.dp, and the 8.dp top and bottom padding passed to DefaultContainer brings
        // the total to 56.dp.
        Row(
            modifier = Modifier.fillMaxWidth().heightIn(min = style.height - style.verticalPadding),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(Modifier.weight(1f)) {
                ProvideTextStyle(style.titleSize, title)
                ProvideTextStyle(style.annotationStyle, description)
            }
            action()
        }
    }
}
