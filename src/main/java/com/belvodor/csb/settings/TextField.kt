/*
 * Keeps a text setting's current string and enabled flag in state flows, shows the value in a
 * settings row, and edits it through a dialog. The UI collects value, enabled and focusState as
 * Compose state. Opening the dialog copies the current value into a draft. Typing changes only
 * that draft, and OK passes it to changeValue. A builder runs a DSL scope and maps its fields onto
 * the constructor, using the id as the title when none is given.
 */
package com.belvodor.csb.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.retain.retain
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.belvodor.csb.CsbDslMarkers
import com.belvodor.csb.settingui.DefaultSettingUI
import com.belvodor.csb.settingui.LocalSettingsStyle
import com.belvodor.csb.settings.utils.ComposeSetting
import com.belvodor.csb.settings.utils.GroupItemClip
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The enabled constructor parameter is not a property; it only seeds _enable, and later changes go
 * through enabled(state).
 */
class TextField(
    override var id: String,
    override val defaultValue: String,
    override val title: String,
    val alertTitle: String,
    val label: (@Composable () -> Unit)?,
    override val description: String?,
    enabled: Boolean = true,
    override var onChangeValue: (String) -> Unit = {},
    override var isSaveSetting: Boolean
) : ComposeSetting<String>() {
    // Starts at defaultValue, and only changeValue writes to it. Readers see it through the
    // read-only value flow.
    private var _value: MutableStateFlow<String> = MutableStateFlow(defaultValue)
    override val value: StateFlow<String> = _value.asStateFlow()
    private var _enable: MutableStateFlow<Boolean> = MutableStateFlow(enabled)
    override val enabled: StateFlow<Boolean> = _enable.asStateFlow()

    // The UI collects this flag, so both the row and the edit button follow it on recomposition.
    override fun enabled(state: Boolean) {
        _enable.value = state
    }
    // onChangeValue runs before the flow is updated, so inside the callback value.value still
    // holds the old string. There is no equality check here, so the callback fires even when OK is
    // pressed on an unchanged draft.
    override fun changeValue(newValue: String) {
        onChangeValue(newValue)
        _value.value = newValue
    }
    // Starts false and is collected into isFocused for DefaultSettingUI; nothing in this class
    // writes to it.
    override val focusState: MutableStateFlow<Boolean> = MutableStateFlow(false)

    @Composable
    override fun UI(modifier: Modifier, position: GroupItemClip?) {
        val style = LocalSettingsStyle.current
        val isFocused by focusState.collectAsState()
        var openAlert by retain { mutableStateOf(false) }
        val isEnabled by enabled.collectAsState()
        // The draft text is taken from value each time the dialog opens, so a cancelled draft is
        // dropped and a value changed elsewhere shows up.
        var textCache by retain {
            mutableStateOf<String>(value.value)
        }
        // The row click and the edit button share this lambda, so both refresh the draft before
        // the dialog is shown.
        val openDialog = { textCache = value.value; openAlert = true }

        DefaultSettingUI(
            modifier = modifier,
            isFocused = isFocused,
            position = position,
            enabled = isEnabled,
            title = { if (title.isNotBlank()) Text(title) },
            description = { description?.let { Text(it) } },
            action = {
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Shows the live value at no more than 112 dp wide on one line, with an
                    // ellipsis, so a long string cannot push the edit button out of the row.
                    Text(
                        value.collectAsState().value,
                        modifier = Modifier.widthIn(max = 112.dp),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    Spacer(Modifier.width(6.dp))
                    FilledIconButton(
                        onClick = openDialog,
                        enabled = isEnabled,
                        colors = IconButtonDefaults.iconButtonColors().copy(
                            containerColor = style.containerColor
                        )
                    ) {
                        Icon(
                            Icons.Default.Edit, null
                        )
                    }
                }
            },
            onClick = openDialog
        )

        // The dialog is composed only while openAlert is true. Cancel and a dismiss request both
        // close it without calling changeValue, which leaves value unchanged; the stale draft is
        // overwritten at the next open.
        if (openAlert){
            AlertDialog(
                onDismissRequest = { openAlert = false },
                confirmButton = {
                    TextButton(
                        onClick = {
                            changeValue(textCache)
                            openAlert = false
                        },
                        content = { Text("OK") }
                    )
                },
                dismissButton = {
                    TextButton(
                        onClick = { openAlert = false },
                        content = { Text("Cancel") }
                    )
                },
                title = { if (alertTitle.isNotBlank()) Text(alertTitle) },
                text = {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        // A null label from the builder shows no label. Because singleLine is set,
                        // the draft cannot hold a line break typed through the field.
                        OutlinedTextField(
                            value = textCache,
                            onValueChange = {
                                textCache = it
                            },
                            label = label,
                            singleLine = true
                        )
                    }
                }
            )
        }
    }

    // The builderScope block runs once, when the Builder is constructed. Each create() call then
    // makes a new TextField with its own flows from the same scope values.
    class Builder(val id: String, builderScope: (TextFieldBuilderScope.() -> Unit)) {
        val scope = TextFieldBuilderScope().apply(builderScope)
        /**
         * A null title falls back to the id, so Builder("name") {} gets the title "name". An empty
         * or blank title is kept as is, and the row then shows no title text.
         */
        fun create() = TextField(
            id = id,
            defaultValue = scope.defaultValue,
            title = scope.title ?: id,
            alertTitle = scope.alertTitle,
            label = scope.label,
            description = scope.description,
            enabled = scope.enabled,
            onChangeValue = scope.onChangeValue,
            isSaveSetting = scope.isSaveSetting
        )

    }

    // Without any settings, a field starts empty, enabled and saved, with "Edit value" as its
    // dialog title.
    @CsbDslMarkers
    class TextFieldBuilderScope {
        /**
         * Default value of the text field.
         */
        var defaultValue: String = ""

        /**
         * Title of the text field.
         */
        var title: String? = null

        /**
         * Label of the text field.
         */
        var label: (@Composable () -> Unit)? = null

        /**
         * Callback when value changes.
         */
        var onChangeValue: (String) -> Unit = {}

        /**
         * Title of alert dialog.
         * Default value: "Edit value"
         */
        var alertTitle: String = "Edit value"

        /**
         * Description of the text field.
         */
        var description: String? = null

        /**
         * Enabled state of the text field.
         */
        var enabled: Boolean = true

        /**
         * Whether the value is saved.
         */
        var isSaveSetting: Boolean = true
    }
}
