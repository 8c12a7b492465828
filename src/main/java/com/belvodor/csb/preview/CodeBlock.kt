/*
 * Defines a settings item that shows a title, an optional description and a snippet of code inside
 * a tinted, rounded box, with an optional language label and a button that copies the snippet to
 * the system clipboard. Its value is always Unit and changeValue ignores its argument, so the only
 * changing state is the enabled flow and the focus flow, which UI collects. Builder runs a
 * CodeBlockBuilderScope lambda and passes its fields to the constructor, and createCodeBlock
 * chains that with register on a SettingDslInterface. The copy runs in a coroutine from
 * rememberCoroutineScope because setClipEntry is a suspend call.
 */
package com.belvodor.csb.preview

import android.content.ClipData
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belvodor.csb.CsbDslMarkers
import com.belvodor.csb.settings.utils.ComposeSetting
import com.belvodor.csb.settings.utils.GroupItemClip
import com.belvodor.csb.settings.utils.SettingDslInterface
import com.belvodor.csb.settings.utils.SettingToken
import com.belvodor.csb.settingui.DefaultContainer
import com.belvodor.csb.settingui.LocalSettingsStyle
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * A settings item that displays a block of code with a copy button
 *
 * @param title The text to display as the title
 * @param description The text to display as the description
 */
class CodeBlock(
    override val id: String,
    override val title: String,
    override val description: String?,
    enabled: Boolean = true,
    language: Language = Language.Unspecified,
    code: String = "",
    var onClicked: () -> Unit = {}
): ComposeSetting<Unit>() {
    // Plain mutable property, not a flow; UI reads it while composing, and Unspecified hides the
    // language label.
    var language = language

    // The copy button reads this property through this@CodeBlock when clicked, so it copies
    // whatever value the property holds at that moment.
    var code = code

    // Never written after creation because changeValue does nothing, so value always holds Unit.
    private val _value = MutableStateFlow(Unit)
    override val value: StateFlow<Unit> = _value.asStateFlow()

    override var isSaveSetting: Boolean = false

    override val onChangeValue: ((Unit) -> Unit) = {}

    // Seeded from the constructor argument; enabled(state) writes it and UI collects it as
    // isEnabled.
    private val _enable = MutableStateFlow(enabled)
    override val enabled: StateFlow<Boolean> = _enable.asStateFlow()

    override val defaultValue: Unit = Unit

    // UI collects this and passes it to DefaultContainer as isFocused; no method in this class
    // writes it.
    override val focusState = MutableStateFlow(false)

    override fun enabled(state: Boolean) {
        _enable.value = state
    }

    // Does nothing, because the item's value is fixed at Unit.
    override fun changeValue(newValue: Unit) {

    }

    @Composable
    override fun UI(modifier: Modifier, position: GroupItemClip?) {
        val style = LocalSettingsStyle.current
        val clipboard = LocalClipboard.current
        val scope = rememberCoroutineScope()

        val isFocused by focusState.collectAsState()
        val isEnabled by enabled.collectAsState()

        // A blank title selects a compact style with half the vertical padding and the height
        // divided by 1.5, so a 48.dp height becomes 32.dp.
        val customStyle = if (title.isBlank()) style.copy(
            verticalPadding = style.verticalPadding / 2,
            height = style.height / 1.5f
        ) else style

        // DefaultContainer reads customStyle through LocalSettingsStyle; the column below reads it
        // directly, so the compact minimum height applies.
        CompositionLocalProvider(LocalSettingsStyle provides customStyle) {

            // The lambda reads onClicked when the click happens, so assigning a new handler to the
            // var takes effect without recomposing.
            DefaultContainer(
                modifier = modifier,
                isFocused = isFocused,
                groupItemClip = position,
                enabled = isEnabled,
                paddingValues = PaddingValues(16.dp),
                onClick = { onClicked() },
                content = {
                    Column(
                        modifier = Modifier.fillMaxWidth().heightIn(min = customStyle.height),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Column(
                                verticalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                // A blank title emits no Text, which matches the compact style
                                // chosen above.
                                if (title.isNotBlank())
                                    Text(text = title, style = style.titleSize)

                                val descriptionStyle = style.labelSize.copy(color = MaterialTheme.colorScheme.outline)
                                // A null description adds no Text, but an empty string still adds
                                // one.
                                description?.let {
                                    Text(it, style = descriptionStyle)
                                }
                            }
                        }

                        // The clip is applied before the background, so the fill follows the
                        // rounded corners of the style.
                        val background = MaterialTheme.colorScheme.surfaceContainerLow
                        Box(
                            modifier = Modifier
                                .clip(style.cornerRadius)
                                .background(background)
                        ) {
                            Column(
                                modifier = Modifier.padding(8.dp),
                                verticalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // Unspecified shows no label; any other value shows its enum
                                    // name in its own color, for example Kotlin in magenta.
                                    if (language != Language.Unspecified) {
                                        Text(
                                            text = language.name,
                                            color = language.color,
                                            style = MaterialTheme.typography.labelMedium
                                        )
                                    }

                                    // The weighted spacer takes the leftover width, so the copy
                                    // button stays at the right edge even when no label is shown.
                                    Spacer(Modifier.weight(1f))

                                    IconButton(
                                        onClick = {
                                            scope.launch {
                                                // Copy the displayed code to the system clipboard
                                                clipboard.setClipEntry(
                                                    ClipEntry(ClipData.newPlainText("code", this@CodeBlock.code))
                                                )
                                            }
                                        },
                                        modifier = Modifier.size(18.dp)
                                    ) {
                                        // The icon fills the 18.dp button, and its null
                                        // contentDescription leaves it without an accessibility
                                        // label.
                                        Icon(
                                            imageVector = Icons.Default.ContentCopy,
                                            contentDescription = null,
                                            modifier = Modifier.fillMaxSize()
                                        )
                                    }
                                }

                                // Reads code while composing, so the text shown can differ from
                                // what the button copies if the property changes without a
                                // recomposition.
                                Text(
                                    text = code,
                                    style = style.annotationStyle.copy(fontSize = 10.sp)
                                )
                            }
                        }
                    }
                }
            )
        }
    }

    // builderScope runs once, on a fresh scope, when the Builder is constructed; each create call
    // then makes a new CodeBlock from those same values.
    class Builder(val id: String, builderScope: (CodeBlockBuilderScope.() -> Unit) = {}) {
        val scope = CodeBlockBuilderScope().apply(builderScope)

        // A null title becomes an empty string, which UI treats as blank and so gives the compact
        // style.
        fun create() = CodeBlock(
            id = id,
            title = scope.title ?: "",
            description = scope.description,
            enabled = scope.enabled,
            language = scope.language,
            code = scope.code,
            onClicked = scope.onClick
        )
    }

    @CsbDslMarkers
    class CodeBlockBuilderScope {
        var title: String? = null
        var description: String? = null

        var language = Language.Unspecified
        var code: String = ""
        var enabled = true

        var onClick: () -> Unit = {}
    }

    // The color is used only for the label text, so Unspecified's white is never shown because its
    // label is hidden.
    enum class Language(val color: Color) {
        Unspecified(Color.White),
        Kotlin(Color.Magenta),
        Java(Color.Yellow)
    }
}

/**
 * Builds the block from the DSL lambda, registers it and returns the token that register gives
 * back.
 */
fun SettingDslInterface.createCodeBlock(id: String, scope: CodeBlock.CodeBlockBuilderScope.() -> Unit = {}): SettingToken<CodeBlock> = CodeBlock.Builder(id, scope).create().register()
