/*
 * Builds a SettingsStyle from the current MaterialTheme's typography, color scheme and medium
 * shape, with fixed dp spacings; as a @Composable it must run during composition.
 */
package com.belvodor.csb.styles

import android.annotation.SuppressLint
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/**
 * The suppression keeps the capitalized preset name, and the annotation text takes the theme's
 * outline color.
 */
@SuppressLint("ComposableNaming")
@Composable
fun CSBStyle.Material3(): SettingsStyle = SettingsStyle(
    titleSize = MaterialTheme.typography.titleMedium,
    labelSize = MaterialTheme.typography.labelSmall,
    annotationStyle = MaterialTheme.typography.bodySmall.copy(MaterialTheme.colorScheme.outline),
    cornerRadius = MaterialTheme.shapes.medium,
    horizontalPadding = 4.dp,
    containerColor = MaterialTheme.colorScheme.surfaceContainer,
    selectedColor = MaterialTheme.colorScheme.surfaceContainerHigh,
    activeColor = MaterialTheme.colorScheme.primary,
    borderColor = MaterialTheme.colorScheme.surfaceContainerHighest,
    verticalPadding = 16.dp,
    internalPadding = 12.dp,
    height = 72.dp,
    borderWidth = 2.dp,
    interItemSpacing = 4.dp,
)
