/*
 * Builds a SettingsStyle from the surrounding MaterialTheme's typography, color scheme and
 * extraLarge shape, plus fixed dp spacings. Being @Composable, it must run during composition, and
 * its values follow whatever theme wraps the caller.
 */
package com.belvodor.csb.styles

import android.annotation.SuppressLint
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/**
 * ComposableNaming is suppressed so this value-returning composable keeps a capitalized preset
 * name.
 */
@SuppressLint("ComposableNaming")
@Composable
fun CSBStyle.Bobble(): SettingsStyle = SettingsStyle(
    titleSize = MaterialTheme.typography.titleMedium,
    labelSize = MaterialTheme.typography.labelSmall,
    activeColor = MaterialTheme.colorScheme.primary,
    annotationStyle = MaterialTheme.typography.bodySmall.copy(MaterialTheme.colorScheme.outline),
    containerColor = MaterialTheme.colorScheme.surfaceContainer,
    selectedColor = MaterialTheme.colorScheme.surfaceContainerHigh,
    borderColor = MaterialTheme.colorScheme.surfaceContainerHighest,
    cornerRadius = MaterialTheme.shapes.extraLarge,
    horizontalPadding = 12.dp,
    verticalPadding = 18.dp,
    internalPadding = 14.dp,
    height = 72.dp,
    interItemSpacing = 6.dp,
    borderWidth = 4.dp,
)
