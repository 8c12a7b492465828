package com.belvodor.csb.styles

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * How settings are drawn. [cornerRadius] is the outer corner of a group and must be a
 * [RoundedCornerShape]; [containerCornerShape] is the corner where grouped items meet.
 */
data class SettingsStyle(
    val titleSize: TextStyle,
    val labelSize: TextStyle,
    val activeColor: Color,
    val annotationStyle: TextStyle,
    val containerColor: Color,
    val selectedColor: Color = Color.LightGray,
    val borderColor: Color,
    val cornerRadius: Shape,
    val horizontalPadding: Dp,
    val verticalPadding: Dp,
    val internalPadding: Dp,
    val height: Dp,
    val interItemSpacing: Dp,
    val borderWidth: Dp,
    val containerCornerShape: Dp = 4.dp,
    val cardElevation: Dp = 0.dp,
)
