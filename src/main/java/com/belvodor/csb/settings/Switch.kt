/*
 * Defines a Boolean setting whose current value and enabled flag live in private state flows and
 * are exposed read-only, and which draws one of five controls inside the shared setting row. UI
 * collects the value, enabled and focus flows, so any change to them recomposes the control. Taps
 * route through changeValue, which runs the callback and then updates the value flow. A builder
 * scope gathers options through a DSL, Builder maps them onto the constructor, and createSwitch
 * registers the result.
 */
package com.belvodor.csb.settings

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.belvodor.csb.CsbDslMarkers
import com.belvodor.csb.R
import com.belvodor.csb.settings.utils.ComposeSetting
import com.belvodor.csb.settings.utils.GroupItemClip
import com.belvodor.csb.settings.utils.SettingDslInterface
import com.belvodor.csb.settings.utils.SettingToken
import com.belvodor.csb.settingui.DefaultSettingUI
import com.belvodor.csb.settingui.LocalSettingsStyle
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class Switch(
    override var id: String,
    override val defaultValue: Boolean,
    override val title: String,
    override val description: String?,
    enabled: Boolean = true,
    override var onChangeValue: (Boolean) -> Unit = {},
    override var isSaveSetting: Boolean = true,
    val uiMode: UIMode = UIMode.Switch
): ComposeSetting<Boolean>() {
    // Starts at defaultValue, and in this class only changeValue writes it, so it is the single
    // source the UI reads from.
    private var _value: MutableStateFlow<Boolean> = MutableStateFlow(defaultValue)
    override val value: StateFlow<Boolean> = _value.asStateFlow()

    // Seeded from the constructor's enabled argument; enabled(state) is the only writer here.
    private var _enable: MutableStateFlow<Boolean> = MutableStateFlow(enabled)
    override val enabled: StateFlow<Boolean> = _enable.asStateFlow()

    // Starts false and is only read in UI to pass isFocused to the row; nothing in this class sets
    // it.
    override val focusState: MutableStateFlow<Boolean> = MutableStateFlow(false)

    // Only flips the flag; each control re-reads enabledState at click time, so toggling this
    // takes effect on the next tap without rebuilding anything.
    override fun enabled(state: Boolean) {
        _enable.value = state
    }

    // The callback runs before the flow is updated, so inside it value.value still holds the old
    // state: with value false, changeValue(true) passes true while value.value is still false.
    // Calling it with the current value still fires the callback, although the StateFlow emits
    // nothing for an equal value.
    override fun changeValue(newValue: Boolean) {
        onChangeValue.invoke(newValue)
        _value.value = newValue
    }

    @Composable
    override fun UI(modifier: Modifier, position: GroupItemClip?) {
        // Reads the style from the composition local, supplying activeColor, containerColor and
        // containerCornerShape for every mode below.
        val style = LocalSettingsStyle.current
        // collectAsState turns each flow into Compose state, so updates from changeValue or
        // enabled(...) trigger recomposition.
        val enabledState = enabled.collectAsState()
        val focusedState = focusState.collectAsState()
        val valueState = value.collectAsState()
        // The row-level onClick calls changeValue with the negated value and has no enabled check
        // in this code, whereas every control in action checks enabledState before changing
        // anything.
        DefaultSettingUI(
            modifier,
            isFocused = focusedState.value,
            position = position,
            enabled = enabledState.value,
            title = { if (title.isNotBlank()) Text(title) },
            description = { description?.let { Text(it) } },
            action = {
                when (uiMode) {
                    // Calls the imported Material Switch composable, not this class, and tints
                    // only the checked track with activeColor.
                    UIMode.Switch -> Switch(
                        valueState.value,
                        onCheckedChange = { if (enabledState.value) changeValue(it) },
                        enabled = enabledState.value,
                        colors = SwitchDefaults.colors().copy(checkedTrackColor = style.activeColor)
                    )

                    // A 28 dp bordered box with 6 dp corners; clipping to the same shape keeps the
                    // click ripple inside the border.
                    UIMode.CheckBox -> {
                        val shape = RoundedCornerShape(size = 6.dp)
                        Box(
                            modifier = Modifier
                                .padding(8.dp)
                                .size(28.dp)
                                .border(2.dp, style.activeColor, shape)
                                .clip(shape)
                                .clickable { if (enabledState.value) changeValue(!valueState.value) },
                            contentAlignment = Alignment.Center
                        ) {
                            // A check icon tinted activeColor scales in when the value becomes
                            // true and scales out when it becomes false.
                            Row {
                                AnimatedVisibility(
                                    valueState.value, enter = scaleIn(), exit = scaleOut()
                                ) {
                                    Icon(
                                        painterResource(R.drawable.check),
                                        "Check",
                                        tint = style.activeColor
                                    )
                                }
                            }
                        }
                    }

                    // Both radio modes share one box and differ only in shape: a circle for
                    // RadioButton, and 6 dp rounded corners for SquareRadioButton. A click toggles
                    // the value in both directions, so it can also be switched off.
                    UIMode.RadioButton, UIMode.SquareRadioButton ->
                        Box(
                            modifier = Modifier
                                .padding(8.dp)
                                .size(28.dp)
                                .border(
                                    2.dp, style.activeColor,
                                    shape = if (uiMode == UIMode.RadioButton) CircleShape else RoundedCornerShape(
                                        6.dp
                                    )
                                )
                                .clip(
                                    if (uiMode == UIMode.RadioButton) CircleShape else RoundedCornerShape(
                                        6.dp
                                    )
                                )
                                .clickable { if (enabledState.value) changeValue(!valueState.value) },
                            contentAlignment = Alignment.Center
                        ) {
                            Row {
                                AnimatedVisibility(
                                    valueState.value,
                                    enter = scaleIn(),
                                    exit = scaleOut()
                                ) {
                                    // A 17 dp fill inside the 28 dp box; the square mode uses 4 dp
                                    // corners to match the outer 6 dp ones.
                                    Box(
                                        modifier = Modifier
                                            .size(17.dp)
                                            .background(
                                                style.activeColor,
                                                shape = if (uiMode == UIMode.RadioButton) CircleShape else RoundedCornerShape(
                                                    4.dp
                                                )
                                            )
                                    )
                                }
                            }
                        }

                    // The background fades over 400 ms between activeColor when on and
                    // containerColor when off.
                    UIMode.OnOffState -> {
                        val animateColor by animateColorAsState(
                            if (valueState.value) style.activeColor else style.containerColor,
                            tween(400)
                        )
                        Box(modifier = Modifier
                            .clip(RoundedCornerShape(style.containerCornerShape))
                            .background(animateColor)
                            .clickable { if (enabledState.value) changeValue(!valueState.value) }
                        ) {
                            // AnimatedContent is keyed on the Boolean value, so the label changes
                            // between "ON" and "OFF" with a transition rather than at once.
                            AnimatedContent(valueState.value) {
                                Text(
                                    if (it) "ON" else "OFF",
                                    modifier = Modifier
                                        .widthIn(min = 28.dp)
                                        .padding(vertical = 4.dp, horizontal = 12.dp),
                                    color = if (valueState.value) Color.Black else Color.White,
                                    textAlign = TextAlign.Center,
                                    style = MaterialTheme.typography.titleMedium
                                )
                            }
                        }
                    }
                }
            },
            onClick = { changeValue(!valueState.value) }
        )
    }

    // The when in UI has one branch for every constant, so a new mode needs a matching branch
    // there.
    enum class UIMode {
        Switch, CheckBox, RadioButton, SquareRadioButton, OnOffState
    }

    // The scope lambda runs once in init, so the options are fixed before create is called.
    // Repeated create calls return new Switch instances built from the same scope values.
    class Builder(val id: String, builderScope: SwitchBuilderScope.() -> Unit = {}) {
        val scope = SwitchBuilderScope()
        init {
            scope.builderScope()
        }

        // A null title falls back to the id: id "sound" with no title gives the title "sound". A
        // blank but non-null title is kept as is, and UI then shows no title text.
        fun create(): Switch = Switch(
            id = id,
            defaultValue = scope.defaultValue,
            title = scope.title ?: id,
            description = scope.description,
            enabled = scope.enabled,
            onChangeValue = scope.onChangeValue,
            isSaveSetting = scope.isSaveSetting,
            uiMode = scope.uiMode
        )
    }

    // Holds the mutable options the DSL lambda sets, and its defaults mirror the constructor's.
    @CsbDslMarkers
    class SwitchBuilderScope {
        /**
         * The constructor requires defaultValue, so the scope supplies false when the lambda
         * leaves it unset.
         */
        var defaultValue = false
        var title: String? = null
        var description: String? = null
        var enabled: Boolean = true
        var onChangeValue: (Boolean) -> Unit = {}
        var isSaveSetting: Boolean = true
        var uiMode: UIMode = UIMode.Switch
    }
}

/**
 * Builds the Switch from id and scope, then registers it; an empty scope leaves builder defaults.
 */
fun SettingDslInterface.createSwitch(id: String, scope: Switch.SwitchBuilderScope.() -> Unit = {}): SettingToken<Switch> = Switch.Builder(id, scope).create().register()
