/*
 * Draws the card behind one settings row. It picks a corner shape from the row's place in a group,
 * then stacks shadow, clip, background colour and padding, and either makes the row clickable or
 * dims it. Style, debug data and group position come from composition locals, so callers pass only
 * state, an optional click handler and content. When debug data is present, a label with the
 * setting's name, id and live value sits over the content's top end.
 */
package com.belvodor.csb.settingui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.belvodor.csb.DebugData
import com.belvodor.csb.isInFlag
import com.belvodor.csb.screens.Screen
import com.belvodor.csb.settings.utils.GroupItemClip
import com.belvodor.csb.styles.SettingsStyle

@Composable
fun DefaultContainer(
    modifier: Modifier = Modifier,
    isFocused: Boolean = false,
    groupItemClip: GroupItemClip? = null,
    enabled: Boolean,
    paddingValues: PaddingValues = PaddingValues.Zero,
    onClick: (() -> Unit)?,
    content: @Composable (() -> Unit)
) {
    val style: SettingsStyle = LocalSettingsStyle.current
    val debugData: DebugData? = LocalDebugData.current
    val groupPosition = LocalGroupPosition.current

    
    // The cast assumes the style's cornerRadius is a RoundedCornerShape; any other Shape throws a
    // ClassCastException here.
    val baseShape = style.cornerRadius as RoundedCornerShape
    val gcs = style.containerCornerShape

    // The flag forces every container to use the fully rounded (ungrouped) shape
    val groupClip = (if (isInFlag("disableContainerGroupRound")) GroupItemClip.None else groupItemClip ?: groupPosition).let {
        // An explicit groupItemClip takes precedence over the group position local. First keeps
        // the base top corners and sets the bottom ones to containerCornerShape, Last does the
        // reverse, Full keeps all base corners, and None uses containerCornerShape on all four.
        when (it) {
            GroupItemClip.First -> baseShape.copy(
                bottomEnd = CornerSize(gcs),
                bottomStart = CornerSize(gcs),
            )

            GroupItemClip.Last -> baseShape.copy(
                topEnd = CornerSize(gcs),
                topStart = CornerSize(gcs)
            )

            GroupItemClip.Full -> baseShape
            GroupItemClip.None -> baseShape
                .copy(
                    topEnd = CornerSize(gcs),
                    topStart = CornerSize(gcs),
                    bottomStart = CornerSize(gcs),
                    bottomEnd = CornerSize(gcs)
                )
        }
    }
    val defaultColor = style.containerColor
    val focusColor = style.selectedColor
    // The shadow is drawn unclipped so it can spread outside the card, and the clip comes before
    // the background so the colour follows the shape. Because the caller's modifier, click
    // handling and alpha come after padding, disabling dims only the content, not the card, and
    // drops onClick.
    Box(
        Modifier
            .shadow(
                style.cardElevation,
                groupClip,
                clip = false
            )
            .clip(groupClip)
            .background(if (isFocused) focusColor else defaultColor)
            .padding(paddingValues)
            .then(
                if (enabled) modifier
                    .then(
                        if (onClick == null) Modifier
                            else Modifier.clickable(onClick = onClick)
                    )
                else
                    modifier.alpha(0.5f)
            )
    ) {
        Box(contentAlignment = Alignment.TopEnd) {
            content()
            if (debugData != null) {
                Box(Modifier.background(MaterialTheme.colorScheme.errorContainer)) {
                    // The value is collected with the lifecycle, so the label updates only while
                    // the lifecycle is at least STARTED.
                    val value = debugData.currentValue.collectAsStateWithLifecycle()
                    Text(
                        (debugData.settingSimpleName) +
                                " id: " + debugData.settingId +
                                " | value: " + value.value.let {
                            // Screen values are shown by their id instead of the object itself.
                            if (it is Screen) it.id else it
                        },
                        style = MaterialTheme.typography.labelMedium
                    )
                }
            }
        }
    }
}
