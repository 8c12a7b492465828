package com.belvodor.csb.settings

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.belvodor.csb.R
import com.belvodor.csb.settingui.LocalSettingsStyle
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.milliseconds

@Composable
private fun CounterImpl(
    value: Int,
    modifier: Modifier = Modifier,
    onChangeValue: (Boolean) -> Unit,
) {
    val style = LocalSettingsStyle.current
    val shape = RoundedCornerShape(style.containerCornerShape)

    val plusInteractionSource = remember { MutableInteractionSource() }
    val minusInteractionSource = remember { MutableInteractionSource() }

    val isPlusPressed by plusInteractionSource.collectIsPressedAsState()
    val isMinusPressed by minusInteractionSource.collectIsPressedAsState()

    // Update rememberUpdatedState when onChangeValue changes
    val currentOnChangeValue by rememberUpdatedState(onChangeValue)
    // Not read anywhere below; the displayed number comes from value directly.
    val currentValue by rememberUpdatedState(value)

    // State for click animation
    var isPlusClicked by remember { mutableStateOf(false) }
    var isMinusClicked by remember { mutableStateOf(false) }


    // Shrinks the icon to 80% while the clicked flag is set; the effect below clears it after 100
    // ms so the icon springs back.
    val plusScale by animateFloatAsState(
        targetValue = if (isPlusClicked) 0.8f else 1f,
    )

    val minusScale by animateFloatAsState(
        targetValue = if (isMinusClicked) 0.8f else 1f,
    )

    // Reset click animation state after a short delay
    LaunchedEffect(isPlusClicked, isMinusClicked) {
        if (isPlusClicked) {
            delay(100.milliseconds)
            isPlusClicked = false
        }
        if (isMinusClicked) {
            delay(100.milliseconds)
            isMinusClicked = false
        }
    }

    // Holding the button repeats the change after a 400 ms pause; the first call here comes on top
    // of the one onClick already made, if the press is long enough to still fire a click on
    // release.
    LaunchedEffect(isPlusPressed) {
        if (isPlusPressed) {
            delay(400.milliseconds) // Wait before starting rapid changes
            // The interval shrinks by 20 ms per step and stops at 50: 200, 180, 160, ... 60, 50,
            // 50, so the eighth and later repeats are 50 ms apart.
            var changeInterval = 200 // milliseconds between changes
            // isPlusPressed is a delegated state read, so each pass sees the current press;
            // releasing the button also restarts this effect with false, which cancels the loop at
            // its next delay.
            while (isPlusPressed) {
                // Goes through the updated-state holder so a long hold keeps calling the latest
                // lambda even after recomposition passes a new one, without restarting the loop.
                currentOnChangeValue(true)
                delay(changeInterval.milliseconds)
                // Gradually speed up but add a lower limit
                changeInterval = maxOf(changeInterval - 20, 50)
            }
        }
    }

    LaunchedEffect(isMinusPressed) {
        if (isMinusPressed) {
            delay(400.milliseconds) // Wait before starting rapid changes
            var changeInterval = 200 // milliseconds between changes
            while (isMinusPressed) {
                currentOnChangeValue(false)
                delay(changeInterval.milliseconds)
                // Gradually speed up but add a lower limit
                changeInterval = maxOf(changeInterval - 20, 50)
            }
        }
    }

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Minus button
        Box(
            modifier = Modifier
                .clip(shape)
                .background(style.containerColor)
                .combinedClickable(
                    interactionSource = minusInteractionSource,
                    indication = ripple(color = { style.activeColor }),
                    onClick = {
                        isMinusClicked = true
                        onChangeValue(false)
                    }
                ),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                painter = painterResource(R.drawable.remove),
                contentDescription = "Remove",
                modifier = Modifier
                    .graphicsLayer {
                        // Scale goes through graphicsLayer, so the icon shrinks when drawn without
                        // changing the button's measured size.
                        scaleX = minusScale
                        scaleY = minusScale
                    }
                    .padding(4.dp)
            )
        }

        // Value text
        Box(
            modifier = Modifier.background(style.containerColor, shape),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = value.toString(),
                modifier = Modifier
                    .widthIn(min = 28.dp)
                    .padding(vertical = 4.dp, horizontal = 12.dp),
                textAlign = TextAlign.Center,
                style = style.titleStyle,
            )
        }

        // Plus button
        Box(
            modifier = Modifier
                .clip(shape)
                .background(style.containerColor)
                .combinedClickable(
                    interactionSource = plusInteractionSource,
                    indication = ripple(color = { style.activeColor }),
                    onClick = {
                        isPlusClicked = true
                        onChangeValue(true)
                    }
                ),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                painter = painterResource(R.drawable.add),
                contentDescription = "Add",
                modifier = Modifier
                    .graphicsLayer {
                        scaleX = plusScale
                        scaleY = plusScale
                    }
                    .padding(4.dp)
            )
        }
    }
}
