package com.belvodor.csb.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.belvodor.csb.CsbDslMarkers
import com.belvodor.csb.settings.utils.ComposeSetting
import com.belvodor.csb.settings.utils.GroupItemClip
import com.belvodor.csb.settingui.DefaultSettingUI
import com.belvodor.csb.settingui.LocalSettingsStyle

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
    // The initial value is taken as given and not clamped, so a defaultValue outside range shows
    // until the first change.
    private val _value = MutableStateFlow(defaultValue)
    override val value = _value.asStateFlow()

    private val _enable = MutableStateFlow(enabled)
    override val enabled = _enable.asStateFlow()

    override val focusState = MutableStateFlow(false)

    override fun enabled(state: Boolean) {
        _enable.value = state
    }

    /**
     * This function is used to change the value of the setting.
     *
     * @param newValue The new value of the setting.
     */
    fun changeValue(newValue: Int) {
        // Clamping happens before both the store and the callback, so onChangeValue never sees a
        // value outside range, even when a step overshoots. For range 0..10 with steps 3, pressing
        // increase at 9 gives 12, which is stored and reported as 10.
        newValue.coerceIn(range).let {
            _value.value = it
            onChangeValue(it)
        }
    }

    override fun changeValue(newValue: Any?) {
        // Any Number is accepted and truncated by toInt, so 2.9 becomes 2. A null or a non-number
        // makes the cast throw.
        changeValue((newValue as Number).toInt())
    }

    @Composable
    override fun UI(modifier: Modifier, position: GroupItemClip?) {
        val style = LocalSettingsStyle.current
        val isFocused by focusState.collectAsState()
        val isEnabled = enabled.collectAsState()
        val valueState = value.collectAsState()
        DefaultSettingUI(
            modifier,
            isFocused = isFocused,
            position,
            enabledSetting = isEnabled.value,
            title = { if (title.isNotBlank()) Text(title) },
            descriptionUI = { description?.let { Text(it) } },
            counterUI = {
                val onValueChanche = remember(isEnabled, valueState, this@Counter) {
                    fun(increase: Boolean){
                        // The enabled state is read when the button is pressed, so presses on a
                        // disabled counter do nothing and never reach onChangeValue.
                        if (isEnabled.value) changeValue(
                            (if (increase) valueState.value + steps else valueState.value - steps)
                        )
                    }
                }
                CounterImpl(
                    valueState.value,
                    onValueChange = onValueChanche
                )
            },
            controllerUI = null,

        )
    }

    @CsbDslMarkers
    class CounterBuilderScope {
        var range: IntRange = IntRange(
            0, 10
        )
        /**
         * This reads range when the scope is built, so assigning range inside the builder block
         * leaves defaultValue at 0 unless it is set too.
         */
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
        val scope = CounterBuilderScope().apply(builderScope)

        fun create(): Counter {
            // A missing title falls back to the id, so the title shown in the UI is never blank
            // unless one is given explicitly.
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
