/*
 * Defines light and dark presets with hard-coded colors and sizes, so they need no composition and
 * ignore MaterialTheme.
 */
package com.belvodor.csb.styles

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * As a getter, each read builds a new SettingsStyle; selectedColor is not passed, so
 * SettingsStyle's default applies.
 */
val CSBStyle.ClassicLight: SettingsStyle
    get() {
        return SettingsStyle(
            titleSize = TextStyle.Default.copy(fontSize = 16.sp),
            labelSize = TextStyle.Default.copy(fontSize = 11.sp),
            activeColor = Color.Cyan,
            annotationStyle = TextStyle.Default.copy(fontSize = 12.sp, color = Color.Gray),
            containerColor = Color.White,
            borderColor = Color.Gray.copy(alpha = 0.4f),
            cornerRadius = RoundedCornerShape(6.dp),
            horizontalPadding = 0.dp,
            verticalPadding = 12.dp,
            internalPadding = 10.dp,
            height = 52.dp,
            borderWidth = 0.dp,
            interItemSpacing = 2.dp,
        )
    }

/**
 * Copies ClassicLight and swaps only the container color, so other changes to ClassicLight carry
 * over.
 */
val CSBStyle.ClassicDark: SettingsStyle
    get() {
        return ClassicLight.copy(containerColor = Color(0xFF151515))
    }
