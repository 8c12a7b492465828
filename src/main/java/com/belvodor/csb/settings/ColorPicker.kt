/*
 * Provides a colour setting whose value is a Compose Color, shown as a swatch that opens a two-tab
 * picker dialog. The dialog keeps one working colour, a hue in degrees, a single 0–1 tint value
 * running from white through the pure hue to black, and R, G, B field texts. Slider moves go
 * through updateFromHSV and field edits through updateFromRGB, and each rebuilds the other view of
 * the colour so both tabs stay in step. Only the OK button passes the working colour out, to
 * ColorPicker.changeValue, which runs the change callback and then publishes the colour in a
 * StateFlow. Persistence stores the colour as an ARGB Int and restores it by casting the saved
 * value back to Int.
 */
package com.belvodor.csb.settings

import android.content.ClipData
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.graphics.toArgb
import com.belvodor.csb.settingui.LocalSettingsStyle
import com.belvodor.csb.utils.FancyTabBar
import com.belvodor.csb.utils.FancyTabBarData
import kotlinx.coroutines.launch
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import com.belvodor.csb.CsbDslMarkers
import com.belvodor.csb.persistence.SaveSettingPackage
import com.belvodor.csb.settings.utils.ComposeSetting
import com.belvodor.csb.settings.utils.GroupItemClip
import com.belvodor.csb.settingui.DefaultSettingUI
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.KSerializer
import java.util.Locale
import kotlin.math.roundToInt
import kotlin.ranges.coerceIn

/**
 * Converts HSV values to a Compose [Color].
 *
 * This is a convenience wrapper around [android.graphics.Color.HSVToColor]. It converts
 * the HSV values to a Compose [Color].
 *
 * @param h The hue in degrees (0-360).
 * @param s The saturation in percent (0-1).
 * @param v The value in percent (0-1).
 */
private fun hsvToColor(h: Float, s: Float, v: Float): Color {
    // Each component is clamped before conversion, so a hue a little past 360 or a saturation or
    // brightness outside 0..1 still converts within the platform's expected ranges.
    val hsv = floatArrayOf(h.coerceIn(0f, 360f), s.coerceIn(0f, 1f), v.coerceIn(0f, 1f))
    // HSVToColor with no alpha argument returns an opaque ARGB Int, so the result always has alpha
    // 1.
    return Color(android.graphics.Color.HSVToColor(hsv))
}

/**
 * Internal Jetpack Composable hosting /ColorPicker/.
 *
 * This is a composable that displays a /ColorPicker/ with a title. It's used internally
 * to host it in a dialog
 *
 * @param initialColor The initial color to display in the picker.
 * @param onDismissRequest A callback to be called when the dialog is dismissed.
 * @param onColorSelected A callback to be called when a color is selected in the picker.
 */
@Composable
private fun ColorPickerDialog(
    initialColor: Color = Color.Red,
    onDismissRequest: () -> Unit,
    onColorSelected: (Color) -> Unit
) {
    // Scope for the clipboard write, which is a suspend call and so cannot run directly inside the
    // click handler.
    val coroutine = rememberCoroutineScope()
    // Read outside the AlertDialog: a dialog's own root re-provides the platform clipboard, which
    // would drop a LocalClipboard that the app provides.
    val clipboardManager = LocalClipboard.current
    // Starts on the Choice tab; its ordinal is what the tab bar shows as selected.
    val pickerMode = remember { mutableStateOf(PickerMode.Choice) }
    // Working colour shown in the preview box and returned by OK; it starts as initialColor
    // exactly and changes only when a slider or an RGB field is edited.
    val color = remember { mutableStateOf(initialColor) }

    // Hue in degrees, 0 to 360; the launched effect below fills it from initialColor, so it reads
    // 0 for the first frame.
    val hue = remember { mutableFloatStateOf(0f) }
    // Combines saturation and brightness in one 0–1 value: 0 is white, 0.5 the pure hue, 1 black.
    // The 0.5 start is replaced by the effect below.
    val satLight = remember { mutableFloatStateOf(0.5f) }

    // The field texts are kept as strings so a field can be empty or half typed; updateFromRGB
    // does the parsing.
    val rText = remember { mutableStateOf("") }
    val gText = remember { mutableStateOf("") }
    val bText = remember { mutableStateOf("") }

    // Keyed on Unit, so it runs once when the dialog enters composition; a new initialColor while
    // the dialog stays open does not reseed the state. The colour state is not rebuilt here, so
    // the preview keeps initialColor exactly until a control moves.
    LaunchedEffect(Unit) {
        val hsv = FloatArray(3)
        android.graphics.Color.colorToHSV(initialColor.toArgb(), hsv)
        hue.floatValue = hsv[0] // Hue is 0–360
        // Maps HSV onto the tint slider: at full brightness saturation fills 0..0.5 (white 0, pure
        // hue 0.5); otherwise darkness fills 0.5..1 and saturation is not used. Example: pure red
        // (0°, 1, 1) gives 0.5, a red with brightness 0.5 gives 0.5 + 0.5 × 0.5 = 0.75, black
        // gives 1.
        satLight.floatValue = if (hsv[2] >= 1f) hsv[1] * 0.5f else 0.5f + (1f - hsv[2]) * 0.5f
        // Seeds the Editor fields so they show the starting colour before any edit.
        updateRgbTexts(rText, gText, bText, initialColor) // to get the r, b, g values
    }

    // OK reports the working colour but does not close the dialog itself; closing is up to the
    // caller's callbacks.
    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = {
            TextButton(onClick = { onColorSelected(color.value) }) {
                Text(LocalCsbTranslations.current.common.ok)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismissRequest) {
                Text(LocalCsbTranslations.current.common.cancel)
            }
        },
        title = {
            Text(LocalCsbTranslations.current.settingsUi.colorPickerDialogTitle)
        },
        text = {
            Column(
                modifier = Modifier
                    .clip(MaterialTheme.shapes.small)
                    .verticalScroll(rememberScrollState())
            ) {
                // Tab order must match PickerMode: the selected index is the enum ordinal, and the
                // selected id is turned back into a mode with PickerMode.valueOf, which throws if
                // an id is not exactly an enum name.
                FancyTabBar(
                    modifier = Modifier.fillMaxWidth(),
                    selectedIndex = pickerMode.value.ordinal,
                    entries = listOf(
                        FancyTabBarData(
                            id = "Choice",
                            titleContent = { Icon(CsbSymbols.Add, "") }
                        ),
                        FancyTabBarData(
                            id = "Editor",
                            titleContent = { Icon(CsbSymbols.Edit, "") }
                        )
                    ),
                    onSelected = { pickerMode.value = PickerMode.valueOf(it) }
                )

                Spacer(Modifier.height(16.dp))
                // Preview of the working colour, placed outside the animated content so it stays
                // still while the tabs slide.
                Box(
                    Modifier
                        .size(70.dp)
                        .background(color.value, MaterialTheme.shapes.medium)
                        .align(Alignment.CenterHorizontally)
                )
                Spacer(Modifier.height(16.dp))

                // Direction follows tab order: switching to Choice, the left tab, the new content
                // enters from the left and the old leaves to the right; switching to Editor does
                // the reverse.
                AnimatedContent(
                    targetState = pickerMode.value,
                    modifier = Modifier.padding(bottom = 4.dp),
                    transitionSpec = {
                        if (pickerMode.value == PickerMode.Choice) {
                            (slideInHorizontally(tween(300)) { -it }) togetherWith (slideOutHorizontally(tween(300)) { it })
                        } else {
                            (slideInHorizontally(tween(300)) { it }) togetherWith (slideOutHorizontally(tween(300)) { -it })
                        }
                    }
                ) { currentPickerMode ->
                    when (currentPickerMode) {
                        // Slider tab. The hue slider turns its 0–1 position into degrees, so 0.25
                        // becomes 90°. The tint slider's gradient is rebuilt from the current hue
                        // on each recomposition, so its middle shows the pure hue the slider gives
                        // at 0.5.
                        PickerMode.Choice -> {
                            // Both sliders call updateFromHSV with the component they control
                            // changed and the other component read from the current state.
                            Column(
                                verticalArrangement = Arrangement.spacedBy(12.dp),
                                content = {
                                    val currentColor = color.value
                                    val hexState = remember(currentColor) {
                                        // Masking off the alpha byte leaves the plain RRGGBB of the
                                        // color; padStart keeps 6 digits when red is small. The
                                        // text is recomputed only when the color changes, because
                                        // it is keyed on currentColor.
                                        mutableStateOf(
                                            currentColor
                                                .toArgb()
                                                .and(0xFFFFFF)
                                                .toString(16)
                                                .uppercase(Locale.ROOT)
                                                .padStart(6, '0')
                                        )
                                    }
                                    Text(
                                        "HEX: #${hexState.value}",
                                        Modifier.clickable(onClick = {
                                            coroutine.launch {
                                                // Copies the six hex digits without the leading #
                                                // that the label shows.
                                                clipboardManager.setClipEntry(
                                                    ClipEntry(ClipData.newPlainText("HEX", hexState.value))
                                                )
                                            }
                                        }),
                                        textAlign = TextAlign.Center,
                                        style = MaterialTheme.typography.bodySmall
                                    )
                                    Column(
                                        verticalArrangement = Arrangement.spacedBy(16.dp),
                                        content = {
                                            CustomGradientSlider(
                                                value = hue.floatValue / 360f,
                                                onValueChange = {
                                                    updateFromHSV(
                                                        hue,
                                                        satLight,
                                                        color,
                                                        rText,
                                                        gText,
                                                        bText,
                                                        it * 360f,
                                                        satLight.floatValue
                                                    )
                                                },
                                                gradient = Brush.horizontalGradient(
                                                    listOf(
                                                        Color.Red,
                                                        Color.Yellow,
                                                        Color.Green,
                                                        Color.Cyan,
                                                        Color.Blue,
                                                        Color.Magenta,
                                                        Color.Red
                                                    )
                                                ),
                                                modifier = Modifier
                                                    .fillMaxWidth()
                                                    .height(24.dp)
                                            )

                                            CustomGradientSlider(
                                                value = satLight.floatValue,
                                                onValueChange = {
                                                    updateFromHSV(
                                                        hue,
                                                        satLight,
                                                        color,
                                                        rText,
                                                        gText,
                                                        bText,
                                                        hue.floatValue,
                                                        it
                                                    )
                                                },
                                                gradient = Brush.horizontalGradient(
                                                    listOf(
                                                        Color.White,
                                                        hsvToColor(hue.floatValue, 1f, 1f),
                                                        Color.Black
                                                    )
                                                ),
                                                modifier = Modifier
                                                    .fillMaxWidth()
                                                    .height(24.dp)
                                            )
                                        }
                                    )
                                }
                            )
                        }

                        // Editor tab: each keystroke stores the new text first and then rebuilds
                        // colour, hue and tint from all three texts, so the sliders match when the
                        // user switches back.
                        PickerMode.Editor -> {
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                // The three handlers differ only in which text they write; the
                                // other two are read from state, so a field that is still empty
                                // counts as 0.
                                RgbInput(
                                    "R",
                                    rText.value,
                                    onChange = {
                                        rText.value = it
                                        updateFromRGB(
                                            color,
                                            hue,
                                            satLight,
                                            rText.value,
                                            gText.value,
                                            bText.value
                                        )
                                    }
                                )
                                RgbInput(
                                    "G",
                                    gText.value,
                                    onChange = {
                                        gText.value = it
                                        updateFromRGB(
                                            color,
                                            hue,
                                            satLight,
                                            rText.value,
                                            gText.value,
                                            bText.value
                                        )
                                    }
                                )
                                RgbInput(
                                    "B",
                                    bText.value,
                                    onChange = {
                                        bText.value = it
                                        updateFromRGB(
                                            color,
                                            hue,
                                            satLight,
                                            rText.value,
                                            gText.value,
                                            bText.value
                                        )
                                    }
                                )
                            }
                        }
                    }
                }
            }
        }
    )
}

/**
 * Updates the R, G, B text values based on the given [color].
 *
 * @param rText The view of the R value.
 * @param gText The view of the G value.
 * @param bText The view of the B value.
 * @param color The color to get the values from.
 */
private fun updateRgbTexts(
    rText: MutableState<String>,
    gText: MutableState<String>,
    bText: MutableState<String>,
    color: Color
) {
    // Rounds, as toArgb does, so a channel a little under a whole number after float math still
    // shows its own value.
    rText.value = (color.red * 255).roundToInt().toString()
    gText.value = (color.green * 255).roundToInt().toString()
    bText.value = (color.blue * 255).roundToInt().toString()
}

/**
 * Updates the HUE/SATURATION/LIGHT values and the color based on the new [newHue]
 * and [newSatLight] values.
 *
 * @param hue The HUE of the color to update.
 * @param satLight The SATURATION/LIGHT of the color to update.
 * @param color The color to update.
 * @param rText The view to update the R value.
 * @param gText The view to update the G value.
 * @param bText The view to update the B value.
 * @param newHue The new HUE of the color.
 * @param newSatLight The new SATURATION/LIGHT of the color.
 */
private fun updateFromHSV(
    hue: MutableFloatState,
    satLight: MutableFloatState,
    color: MutableState<Color>,
    rText: MutableState<String>,
    gText: MutableState<String>,
    bText: MutableState<String>,
    newHue: Float,
    newSatLight: Float
) {
    // Stores the raw slider inputs first, so the thumbs follow the finger; the colour is then
    // derived from them.
    hue.floatValue = newHue
    satLight.floatValue = newSatLight

    // Two straight segments meeting at the pure hue, with t the fraction within the chosen half.
    // Example: 0.25 gives t = 0.5, halfway from white to the hue; 0.75 gives t = 0.5, halfway from
    // the hue to black; exactly 0.5 takes the second branch with t = 0, the pure hue.
    color.value = if (newSatLight < 0.5f) {
        // White → Hue (HSV with S=1, V=1)
        val t = newSatLight / 0.5f
        lerp(Color.White, hsvToColor(newHue, 1f, 1f), t)
    } else {
        // Hue (HSV) → Black
        val t = (newSatLight - 0.5f) / 0.5f
        lerp(hsvToColor(newHue, 1f, 1f), Color.Black, t)
    }

    // Keeps the Editor fields in step with slider moves; this path rewrites the texts, while
    // updateFromRGB leaves them alone.
    updateRgbTexts(rText, gText, bText, color.value)
}

/**
 * Rebuilds the working colour from the three field texts and then derives hue and tint from it,
 * the reverse direction of updateFromHSV. The texts are not touched, so what the user typed stays
 * as typed.
 */
private fun updateFromRGB(
    color: MutableState<Color>,
    hue: MutableFloatState,
    satLight: MutableFloatState,
    redText: String,
    greenText: String,
    blueText: String
) {
    // Empty or unparsable text counts as 0, and values are clamped to a byte, so "999" becomes
    // 255.
    val r = redText.toIntOrNull()?.coerceIn(0, 255) ?: 0
    val g = greenText.toIntOrNull()?.coerceIn(0, 255) ?: 0
    val b = blueText.toIntOrNull()?.coerceIn(0, 255) ?: 0


    // Channels are scaled to 0..1 floats and alpha takes its default of opaque, so any alpha in
    // the starting colour is gone once a field is edited.
    color.value = Color(r / 255f, g / 255f, b / 255f)

    val hsv = FloatArray(3)
    // Converts through the ARGB Int for the platform call, then applies the same tint mapping as
    // the dialog's start-up effect. Example: grey 128,128,128 has brightness about 0.502 and
    // saturation 0, so hue becomes 0 and the tint about 0.749.
    android.graphics.Color.colorToHSV(color.value.toArgb(), hsv)
    hue.floatValue = hsv[0]
    satLight.floatValue = if (hsv[2] >= 1f) hsv[1] * 0.5f else 0.5f + (1f - hsv[2]) * 0.5f
}

/**
 * Gradient track with a round thumb; value is a 0..1 fraction and sets the thumb's horizontal
 * position across the track.
 */
@Composable
private fun CustomGradientSlider(
    value: Float,
    onValueChange: (Float) -> Unit,
    gradient: Brush,
    modifier: Modifier = Modifier,
    height: Dp = 28.dp,
    thumbRadius: Dp = 12.dp
) {
    BoxWithConstraints(
        modifier = modifier
            .height(height)
            .clip(RoundedCornerShape(8.dp))
            .background(gradient)
            .pointerInput(Unit) {
                // Only drags move the thumb; detectDragGestures does not report a plain tap, so
                // tapping the track leaves the value unchanged.
                detectDragGestures { change, _ ->
                    val x = change.position.x
                    // Clamped so that dragging past either end pins the value at 0 or 1. Example:
                    // x = 150 px on a 300 px track gives 0.5.
                    val progress = (x / size.width.toFloat()).coerceIn(0f, 1f)
                    onValueChange(progress)
                }
            },
        contentAlignment = Alignment.CenterStart
    ) {
        // Thumb point in pixels: value 0.5 on a 300 px track gives 150 px, and the offset below
        // moves the thumb back from that point by its radius.
        val offsetX = constraints.maxWidth * value
        Box(
            modifier = Modifier
                .offset {
                    IntOffset(
                        x = (offsetX - thumbRadius.toPx()).roundToInt(),
                        y = 0
                    )
                }
                .size(thumbRadius * 1.8f)
                .background(LocalSettingsStyle.current.activeColor, shape = CircleShape)
                .border(2.dp, MaterialTheme.colorScheme.onPrimary, CircleShape)
        )
    }
}

/**
 * Digit-only field that takes an equal share of the Editor row's width.
 */
@Composable
private fun RowScope.RgbInput(
    label: String,
    value: String,
    onChange: (String) -> Unit
) {
    // Rejected input is not forwarded, so the field keeps its previous text.
    OutlinedTextField(
        value = value,
        onValueChange = { string ->
            if (string.isEmpty()) {
                // Empty is accepted so a field can be cleared before retyping; updateFromRGB then
                // reads it as 0.
                onChange(string)
            } else if (string.all { it.isDigit() } && string.length <= 3) {
                // At most three digits, so the parsed value never exceeds 999 before clamping.
                onChange(string)
            }
        },
        label = {
            Text(label)
        },
        singleLine = true,
        modifier = Modifier.weight(1f)
    )
}

/**
 * The dialog's tabs, in tab order; the tab ids are the names.
 */
private enum class PickerMode {
    /**
     * Choice holds the sliders and Editor the RGB fields; this order must match the tab bar's
     * entries because the ordinal is used as the selected index.
     */
    Choice, Editor
}

/**
 * A colour setting drawn as a swatch; a click opens the picker dialog, whose OK stores the colour.
 */
class ColorPicker(
    override var id: String,
    override val defaultValue: Color,
    override val title: String,
    override val description: String?,
    enabled: Boolean = true,
    override var onChangeValue: (Color) -> Unit = {},
    override var isSaveSetting: Boolean = true
) : ComposeSetting<Color>() {
    // Backing flow for the colour; it starts at defaultValue and only changeValue writes it.
    private var _value: MutableStateFlow<Color> = MutableStateFlow(defaultValue)
    override val value: StateFlow<Color> = _value.asStateFlow()

    // Backing flow for the enabled flag; only enabled(state) writes it.
    private var _enable: MutableStateFlow<Boolean> = MutableStateFlow(enabled)
    override val enabled: StateFlow<Boolean> = _enable.asStateFlow()

    // This class never writes it; UI only reads it to pass the focus highlight on to
    // DefaultSettingUI.
    override val focusState: MutableStateFlow<Boolean> = MutableStateFlow(false)

    override fun enabled(state: Boolean) {
        _enable.value = state
    }

    // The callback runs before the flow is updated, so inside onChangeValue value.value still
    // holds the previous colour. Setting an equal colour still calls the callback, although a
    // StateFlow does not re-emit an equal value.
    override fun changeValue(newValue: Color) {
        onChangeValue.invoke(newValue)
        _value.value = newValue
    }

    // The colour is saved as its ARGB Int.
    override fun saveLogic(serializer: KSerializer<*>?): SaveSettingPackage? {
        // A setting that is not saved produces no package at all.
        if (!isSaveSetting) return null
        // Example: opaque red is stored as 0xFFFF0000, which as a signed Int is −65536.
        return SaveSettingPackage.IntPackage(id, enabled.value, value.value.toArgb())
    }

    // Expects the value to be an Int, as saveLogic writes it; any other type makes the cast throw
    // ClassCastException. The colour goes through changeValue, so onChangeValue also fires on
    // load.
    override fun loadLogic(pack: SaveSettingPackage, serializer: KSerializer<*>?) {
        if (isSaveSetting) changeValue(Color(pack.value as Int))
        // The enabled flag is restored even when isSaveSetting is false and the colour is left as
        // it was.
        enabled(pack.enable)
    }

    // Collects the flows as Compose state, so the swatch and the enabled look follow changes made
    // anywhere, including by loadLogic.
    @Composable
    override fun UI(modifier: Modifier, position: GroupItemClip?) {
        val style = LocalSettingsStyle.current
        val isFocused by focusState.collectAsState()
        val isEnabled by enabled.collectAsState()
        val color by value.collectAsState()
        // Dialog visibility is local UI state, not saved; remember keeps it across recomposition
        // but not after the row leaves composition.
        var openDialog by remember { mutableStateOf(false) }

        // Clicking the row opens the dialog; the action slot shows the current colour as a
        // bordered swatch.
        DefaultSettingUI(
            modifier = modifier,
            isFocused = isFocused,
            position = position,
            enabled = isEnabled,
            title = { if (title.isNotBlank()) Text(title) },
            description = { description?.let { Text(it) } },
            action = {
                val shape = RoundedCornerShape(style.containerCornerShape)
                Box(
                    Modifier
                        .size(32.dp)
                        .background(color, shape)
                        .border(1.dp, style.borderColor, shape)
                )
            },
            onClick = { openDialog = true }
        )

        // While closed, the dialog and all its remembered state leave composition, so each opening
        // starts fresh on the Choice tab with the current colour.
        if (openDialog) {
            // Cancel and outside dismissal only close the dialog; OK stores the colour through
            // changeValue, which runs the callback, and then closes.
            ColorPickerDialog(
                initialColor = color,
                onDismissRequest = { openDialog = false },
                onColorSelected = {
                    changeValue(it)
                    openDialog = false
                }
            )
        }
    }

    // The scope block runs once, when the Builder is constructed; create() reads the scope's
    // fields at call time, so each call builds a new ColorPicker from the same settings.
    class Builder(val id: String, builderScope: ColorPickerBuilderScope.() -> Unit = {}) {
        // The scope is public, so its fields can still be changed after construction and before
        // create().
        val scope = ColorPickerBuilderScope().apply(builderScope)

        // A missing title falls back to the id.
        fun create() = ColorPicker(
            id = id,
            defaultValue = scope.defaultValue,
            title = scope.title ?: id,
            description = scope.description,
            enabled = scope.enabled,
            onChangeValue = scope.onChangeValue,
            isSaveSetting = scope.isSaveSetting
        )
    }

    // Defaults used by Builder.create for any field the DSL block leaves unset; title stays null
    // here and create() replaces it with the id.
    @CsbDslMarkers
    class ColorPickerBuilderScope {
        var defaultValue: Color = Color.Red
        var title: String? = null
        var description: String? = null
        var enabled: Boolean = true
        var onChangeValue: (Color) -> Unit = {}
        /**
         * When false, saveLogic returns null and loadLogic leaves the colour unchanged.
         */
        var isSaveSetting: Boolean = true
    }
}
