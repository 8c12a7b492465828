/*
 * Implements a setting whose value is a list of choices taken from a fixed options list, exposed
 * through StateFlows for the value and the enabled flag and saved as a list of option ids. UI
 * shows one row with an add button; tapping either copies the current value into a draft list and
 * opens a dialog in which each option row toggles its membership in that draft. Accept pushes the
 * draft through the checked changeValue, while Cancel or dismissal drops it. A DSL scope collects
 * options and default ids, and Builder.create turns those ids into Option objects in options
 * order.
 */
package com.belvodor.csb.settings

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.retain.retain
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.belvodor.csb.CsbDslMarkers
import com.belvodor.csb.persistence.SaveSettingPackage
import com.belvodor.csb.settings.utils.ComposeSetting
import com.belvodor.csb.settings.utils.GroupItemClip
import com.belvodor.csb.settingui.DefaultSettingUI
import com.belvodor.csb.settingui.LocalSettingsStyle
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import androidx.compose.ui.res.painterResource
import com.belvodor.csb.R

/**
 * Options is the fixed set every checked selection must come from; defaultValue is taken as given
 * and is not checked against options.
 */
class MultiplySelect(
    override var id: String,
    val options: List<Option>,
    override val defaultValue: List<Option>,
    override val title: String,
    val alertTitle: String,
    override val description: String?,
    enabled: Boolean = true,
    override var onChangeValue: (List<Option>) -> Unit = {},
    override var isSaveSetting: Boolean
) : ComposeSetting<List<MultiplySelect.Option>>() {
    // Starts at defaultValue; every changeValue overload writes here, and readers observe it only
    // through value.
    private var _value: MutableStateFlow<List<Option>> = MutableStateFlow(defaultValue)
    override val value: StateFlow<List<Option>> = _value.asStateFlow()

    // Backs both the enabled StateFlow and enabled(state), and loadLogic also writes it from a
    // saved package.
    private var _enable: MutableStateFlow<Boolean> = MutableStateFlow(enabled)
    override val enabled: StateFlow<Boolean> = _enable.asStateFlow()

    override fun enabled(state: Boolean) {
        _enable.value = state
    }

    // Starts false and is only read in this class, by UI, which passes it on as isFocused.
    override val focusState: MutableStateFlow<Boolean> = MutableStateFlow(false)

    // Membership is checked by data class equality, so Option("a","A") passes but Option("a","B")
    // is rejected when only the first is in options. An empty list passes because all is true on
    // empty input, so clearing still fires onChangeValue.
    override fun changeValue(newValue: List<Option>) {
        if(!newValue.all { options.contains(it) }) return
        // The callback runs before the flow is updated, so value.value read inside it still holds
        // the previous selection.
        onChangeValue.invoke(newValue)
        _value.value = newValue
    }

    // Выбирает опции по их id, не вызывая onChangeValue
    @JvmName("ChangeValueWitchId")
    fun changeValue(optionIds: List<String>) {
        // The result follows the order of options, not of optionIds; unknown ids are dropped and
        // repeated ids add nothing. For options a,b,c and ids ["c","a","z"] the value becomes [a,
        // c].
        _value.value = options.filter { optionIds.contains(it.id) }
    }

    // Appends the first option with this id to the end of the current value without calling
    // onChangeValue; an unknown id returns with the value unchanged.
    fun changeValue(optionId: String) {
        val newOption = options.firstOrNull { it.id == optionId } ?: return
        _value.value = value.value + listOf(newOption)
    }

    // With isSaveSetting false nothing is produced, so the setting is left out of the saved data.
    // Otherwise the ids are stored in the current value's order, together with the enabled flag.
    override fun saveLogic(serializer: KSerializer<*>?): SaveSettingPackage? {
        if (!isSaveSetting) return null

        return SaveSettingPackage.StringListPackage(
            id = id,
            enable = enabled.value,
            value = _value.value.map { it.id })
    }

    // The saved value must be a list, or the cast throws. Filtering over options keeps options
    // order and drops ids no longer offered. Because it goes through the checked changeValue,
    // onChangeValue also fires on load.
    override fun loadLogic(pack: SaveSettingPackage, serializer: KSerializer<*>?) {
        if (isSaveSetting) {
            changeValue(options.filter { (pack.value as List<*>).contains(it.id) })
        }
        // Runs even when isSaveSetting is false, so a package can still restore the enabled state
        // without touching the value.
        enabled(pack.enable)
    }

    // Serializable so it can be encoded directly; equality compares both id and title.
    @Serializable
    data class Option(
        val id: String,
        val title: String
    ) {
        /**
         * Returning the id means string templates and logs show the id, not the title.
         */
        override fun toString(): String {
            return id
        }
    }

    // Reads the style, focus and enabled state, draws the setting row, and composes the selection
    // dialog only while the open flag is true.
    @Composable
    override fun UI(
        modifier: Modifier, position: GroupItemClip?
    ) {
        val style = LocalSettingsStyle.current
        val focused = focusState.collectAsState()
        // Kept with retain, like the draft list below, so the open dialog and its draft are held
        // together.
        val alertDialogState = retain { mutableStateOf(false) }
        val enableFromFlow = enabled.collectAsState()
        // Refilled from the current value each time the dialog opens; the dialog edits this list
        // and only hands it back through changeValue on Accept. Cancel leaves value as it was.
        val selectList = retain { value.value.toMutableStateList() }

        // Стабилизируем клик с помощью remember
        val onAlertDialogChange = remember(alertDialogState, selectList) {
            {
                // Resetting the draft on every open drops edits from an earlier cancelled dialog:
                // with value [a], checking b and cancelling leaves the draft [a, b], and the next
                // open shows [a] again.
                selectList.clear()
                selectList.addAll(value.value)
                alertDialogState.value = true
            }
        }

        // The fourth positional argument is the enabled flag; the whole row and the add button
        // both open the dialog through the same lambda.
        DefaultSettingUI(
            modifier = modifier,
            isFocused = focused.value,
            position = position,
            enableFromFlow.value,
            title = {
                if (title.isNotBlank()) {
                    Text(title)
                }
            },
            description = {
                description?.let { Text(it) }
            },
            action = {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    // Keeps the default icon button colors but takes the container color from the
                    // settings style.
                    val iconButtonColors = IconButtonDefaults.iconButtonColors()
                        .copy(containerColor = style.containerColor)

                    FilledIconButton(
                        onClick = onAlertDialogChange, // Используем стабилизированный клик
                        enabled = enableFromFlow.value,
                        colors = iconButtonColors
                    ) {
                        Icon(painterResource(R.drawable.add), null)
                    }
                }
            },
            onClick = onAlertDialogChange, // Используем стабилизированный клик
        )

        // Leaving this branch removes the dialog from composition; the draft list stays retained
        // until the next open refills it.
        if (alertDialogState.value) {
            // Стабилизируем лямбды внутри диалога
            val onDismiss = remember(alertDialogState) {
                { alertDialogState.value = false }
            }

            val onConfirm = remember(this, selectList, alertDialogState) {
                {
                    // Goes through the checked overload, so onChangeValue fires and every entry
                    // must be one of options; entries toggled here always come from options, so
                    // the check passes. A copy in the order of options is stored, not the list the
                    // dialog goes on editing.
                    changeValue(options.filter { it in selectList })
                    alertDialogState.value = false
                }
            }

            // Tapping outside the dialog uses the same handler as Cancel, so the draft is
            // discarded there too.
            AlertDialog(
                onDismissRequest = onDismiss,
                confirmButton = {
                    TextButton(onConfirm) { Text("Accept") }
                },
                dismissButton = {
                    TextButton(onDismiss) { Text("Cancel") }
                },
                title = {
                    if (alertTitle.isNotBlank()) {
                        Text(alertTitle)
                    }
                },
                text = {
                    Column(
                        modifier = Modifier
                            .verticalScroll(rememberScrollState())
                            .fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // One clickable row per option, in the order of options.
                        options.forEach { option ->
                            // Стабилизируем toggle, чтобы не пересоздавать для каждого элемента списка всегда
                            val toggle = remember(selectList, option) {
                                {
                                    // The draft gains entries in tap order, but onConfirm reorders
                                    // them to match options, so tap order never reaches value.
                                    if (selectList.contains(option)) selectList.remove(option)
                                    else selectList.add(option)
                                }
                            }

                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clip(shape = MaterialTheme.shapes.medium)
                                    .clickable { toggle() },
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Box(
                                    modifier = Modifier
                                        .padding(8.dp)
                                        .size(22.dp)
                                        .border(2.dp, style.activeColor, MaterialTheme.shapes.small),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Row(
                                        verticalAlignment = Alignment.Top,
                                        horizontalArrangement = Arrangement.Start,
                                    ) {
                                        // Compares ids, while toggle compares whole Options; for
                                        // entries coming from options both give the same answer.
                                        val isSelected = selectList.map { it.id }.contains(option.id)

                                        // Only the inner square animates, scaling in or out as the
                                        // draft changes; the outlined frame stays in place.
                                        AnimatedVisibility(
                                            visible = isSelected,
                                            enter = scaleIn(),
                                            exit = scaleOut()
                                        ) {
                                            Box(
                                                modifier = Modifier
                                                    .size(12.dp)
                                                    .background(
                                                        style.activeColor,
                                                        shape = RoundedCornerShape(3.dp)
                                                    )
                                            )
                                        }
                                    }
                                }

                                Spacer(Modifier.width(8.dp))

                                // Long titles stay on one line and are cut with an ellipsis
                                // instead of widening the row.
                                Text(
                                    overflow = TextOverflow.Ellipsis,
                                    softWrap = false,
                                    maxLines = 1,
                                    text = option.title
                                )
                            }
                        }
                    }
                }
            )
        }
    }

    // Collected into by Builder; options are added with option(...) or +Option inside the block.
    @CsbDslMarkers
    class MultiplySelectBuilderScope {
        /**
         * Ids, not Options; create keeps only those that match an added option.
         */
        var defaultValue: List<String> = emptyList()
        /**
         * This same list object is handed to MultiplySelect as options, so the built setting reads
         * whatever the list holds.
         */
        var options: MutableList<Option> = mutableListOf()
        var onChangeValue: (List<Option>) -> Unit = {}
        /**
         * Null means create uses the setting id as the title.
         */
        var title: String? = null
        var alertTitle: String = "Select multiple"
        var description: String? = null
        var enabled: Boolean = true
        var isSaveSetting = true

        /**
         * Builds an Option and adds it through unaryPlus, so both forms append to options in call
         * order.
         */
        inline fun option(id: String, title: String) {
            +Option(id, title)
        }

        operator fun Option.unaryPlus() {
            options.add(this)
        }
    }

    class Builder(
        val id: String,
        builderScope: MultiplySelectBuilderScope.() -> Unit

    ) {
        /**
         * The DSL block runs once, when the Builder is constructed, and every create call reads
         * the same scope and options list.
         */
        val scope = MultiplySelectBuilderScope().apply(builderScope)
        fun create(): MultiplySelect {
            return MultiplySelect(
                id = id,
                options = scope.options,
                defaultValue = scope.options.filter { scope.defaultValue.contains(it.id) },
                title = scope.title ?: id,
                alertTitle = scope.alertTitle,
                description = scope.description,
                enabled = scope.enabled,
                onChangeValue = scope.onChangeValue,
                isSaveSetting = scope.isSaveSetting
            )
        }
    }
}
