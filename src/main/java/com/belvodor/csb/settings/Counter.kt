/*
 * Defines an integer counter setting with a minus, value and plus control. Counter keeps its value
 * and enabled flag in MutableStateFlows and exposes read-only views of them. changeValue clamps
 * every new value into range before it stores the value and calls onChangeValue. UI collects these
 * flows and builds a callback that adds or subtracts steps from the current value, but only while
 * enabled. The private CounterImpl draws the row and calls that callback on click, and repeats it
 * while a button is held. Builder runs a CounterBuilderScope lambda and maps its fields onto a new
 * Counter.
 */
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
import androidx.compose.runtime.collectAsState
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
import com.belvodor.csb.CsbDslMarkers
import com.belvodor.csb.R
import com.belvodor.csb.settings.utils.ComposeSetting
import com.belvodor.csb.settings.utils.GroupItemClip
import com.belvodor.csb.settingui.DefaultSettingUI
import com.belvodor.csb.settingui.LocalSettingsStyle
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * This class is used to create a counter setting.
 *
 * @param id The unique identifier of the setting.
 * @param defaultValue The default value of the setting.
 * @param range The range of the setting.
 * @param steps The steps of the setting.
 * @param title The title of the setting.
 * @param description The description of the setting.
 * @param enabled The enabled state of the setting.
 * @param onChangeValue The callback to be called when the value of the setting changes.
 */
class Counter(
    override var id: String,
    override val defaultValue: Int,
    val range: IntRange,
    val steps: Int,
    override val title: String,
    override val description: String?,
    enabled: Boolean = true,
    override var onChangeValue: (Int) -> Unit = {},
    override var isSaveSetting: Boolean = true,
) : ComposeSetting<Int>() {
    // The initial value is defaultValue exactly as given and is not coerced into range. For
    // example, 20 with range 0..10 shows 20 until the first change clamps it.
    private val _value = MutableStateFlow(defaultValue)
    override val value = _value.asStateFlow()

    // Backs the enabled view; the callback built in UI ignores presses while this is false.
    private val _enable = MutableStateFlow(enabled)
    override val enabled = _enable.asStateFlow()

    override val focusState = MutableStateFlow(false)

    // Replacing the flag updates the collectors in UI, which recompose with the new enabled state.
    override fun enabled(state: Boolean) {
        _enable.value = state
    }

    /**
     * This function is used to change the value of the setting.
     *
     * @param newValue The new value of the setting.
     */
    override fun changeValue(newValue: Int) {
        // Clamping happens before both the store and the callback, so listeners only see in-range
        // values. With range 0..10, steps 3 and value 9, plus yields 12 and then 10. Pressing plus
        // again at 10 still calls onChangeValue(10), because nothing checks for equality.
        newValue.coerceIn(range).let {
            _value.value = it
            onChangeValue(it)
        }
    }

    @Composable
    override fun UI(modifier: Modifier, position: GroupItemClip?) {
        // Focus is unwrapped through the delegate, while enabled and value stay State objects so
        // the remembered lambda reads their current .value each time it runs.
        val isFocused by focusState.collectAsState()
        val isEnabled = enabled.collectAsState()
        val valueState = value.collectAsState()
        DefaultSettingUI(
            modifier,
            isFocused = isFocused,
            position,
            enabled = isEnabled.value,
            title = { if (title.isNotBlank()) Text(title) },
            description = { description?.let { Text(it) } },
            action = {
                val onValueChange = remember(isEnabled, valueState, this@Counter) {
                    // Reads state at call time, so each repeated call during a long press steps
                    // from the latest value. With value 4 and steps 2, decrease requests 2.
                    fun(increase: Boolean){
                        if (isEnabled.value) changeValue(
                            (if (increase) valueState.value + steps else valueState.value - steps)
                        )
                    }
                }
                CounterImpl(
                    valueState.value,
                    onChangeValue = onValueChange
                )
            },
        )
    }

    // Mutable defaults that the builder lambda edits. defaultValue is set from range.first when
    // the scope is created, which is 0. Reassigning range inside the lambda does not move it.
    @CsbDslMarkers
    class CounterBuilderScope {
        var range: IntRange = IntRange(
            0, 10
        )
        var defaultValue = range.first
        var steps = 1
        var title: String? = null
        var description: String? = null
        var onChangeValue: (Int) -> Unit = {}
        var enabled = true
        var isSaveSetting = true
    }

    class Builder(
        val id: String,
        builderScope: CounterBuilderScope.() -> Unit = {}
    ) {
        // The lambda runs once here, and each create() call reads the same scope to build a new
        // Counter.
        val scope = CounterBuilderScope().apply(builderScope)

        fun create(): Counter {
            // A null title falls back to id. A blank title makes UI render no title Text.
            return Counter(
                id = id,
                defaultValue = scope.defaultValue,
                range = scope.range,
                steps = scope.steps,
                title = scope.title ?: id,
                description = scope.description,
                enabled = scope.enabled,
                onChangeValue = scope.onChangeValue,
                isSaveSetting = scope.isSaveSetting
            )
        }
    }
}

/**
 * Stateless about the value: it only displays value and reports a direction through onChangeValue,
 * where true means increase and false means decrease.
 */
@Composable
private fun CounterImpl(
    value: Int,
    modifier: Modifier = Modifier,
    onChangeValue: (Boolean) -> Unit,
) {
    // Supplies the corner radius, container and ripple colours, and the text style for all three
    // boxes.
    val style = LocalSettingsStyle.current
    val shape = RoundedCornerShape(style.containerCornerShape)

    // Each button needs its own source so that its pressed state drives only its own repeat loop.
    val plusInteractionSource = remember { MutableInteractionSource() }
    val minusInteractionSource = remember { MutableInteractionSource() }

    val isPlusPressed by plusInteractionSource.collectIsPressedAsState()
    val isMinusPressed by minusInteractionSource.collectIsPressedAsState()

    // Update rememberUpdatedState when onChangeValue changes
    val currentOnChangeValue by rememberUpdatedState(onChangeValue)

    // State for click animation
    var isPlusClicked by remember { mutableStateOf(false) }
    // These flags drive a brief icon shrink on click; they are set in onClick and cleared by the
    // effect below.
    var isMinusClicked by remember { mutableStateOf(false) }


    // Targets 0.8 while the flag is true and returns to 1 once it is cleared, which gives a short
    // pulse.
    val plusScale by animateFloatAsState(
        targetValue = if (isPlusClicked) 0.8f else 1f,
    )

    val minusScale by animateFloatAsState(
        targetValue = if (isMinusClicked) 0.8f else 1f,
    )

    // Reset click animation state after a short delay
    LaunchedEffect(isPlusClicked, isMinusClicked) {
        // A single effect handles both flags. If both are true, minus is cleared after plus, so
        // about 200 ms after the click.
        if (isPlusClicked) {
            delay(100.milliseconds)
            isPlusClicked = false
        }
        if (isMinusClicked) {
            delay(100.milliseconds)
            isMinusClicked = false
        }
    }

    // Restarts whenever the pressed state changes, so releasing the button cancels the coroutine
    // and stops the loop. The first repeat comes 400 ms into the press, and the gaps then run 200,
    // 180, 160 and so on down to 60, then stay at 50 ms.
    LaunchedEffect(isPlusPressed) {
        if (isPlusPressed) {
            delay(400.milliseconds) // Wait before starting rapid changes
            var changeInterval = 200 // milliseconds between changes
            while (isPlusPressed) {
                // Goes through rememberUpdatedState, so a callback from a newer recomposition is
                // used without restarting the loop.
                currentOnChangeValue(true)
                delay(changeInterval.milliseconds)
                // Gradually speed up but add a lower limit
                changeInterval = maxOf(changeInterval - 20, 50)
            }
        }
    }

    // Mirrors the plus loop with decrease and the same timing.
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
            // Scale is applied in graphicsLayer, so the animation changes only the drawing and
            // does not affect layout or the box size.
            Icon(
                painter = painterResource(R.drawable.remove),
                contentDescription = "Remove",
                modifier = Modifier
                    .graphicsLayer {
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
            // The minimum width of 28 dp keeps the value box from narrowing for short numbers such
            // as single digits.
            Text(
                text = value.toString(),
                modifier = Modifier
                    .widthIn(min = 28.dp)
                    .padding(vertical = 4.dp, horizontal = 12.dp),
                textAlign = TextAlign.Center,
                style = style.titleSize,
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
