package com.belvodor.csb.settings.utils

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.belvodor.csb.persistence.SaveSettingPackage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.KSerializer

/**
 * What every setting offers: its state as flows, changes, its UI and how it is saved and restored.
 */
interface ComposeSettingInterface<T> {
    val id: String
    val title: String
    val description: String?
    val value: StateFlow<T>
    val defaultValue: T
    val enabled: StateFlow<Boolean>
    val focusState: MutableStateFlow<Boolean>
    val onChangeValue: (T) -> Unit
    var isSaveSetting: Boolean

    fun enabled(state: Boolean)

    fun changeValue(newValue: T)

    /**
     * A null [position] takes the group position from LocalGroupPosition.
     */
    @Composable
    fun UI(modifier: Modifier, position: GroupItemClip? = null)

    /**
     * Null when the setting is not saved or its value has no package type.
     */
    fun saveLogic(serializer: KSerializer<*>? = null): SaveSettingPackage? {
        // Unsaved settings give null, so they are left out of the stored list.
        if (!isSaveSetting) return null
        // Only Boolean, Int and String values map to a package, and each package carries the
        // enabled flag next to the value.
        return when (val current = value.value) {
            is Boolean -> SaveSettingPackage.BooleanPackage(id, enabled.value, current)
            is Int -> SaveSettingPackage.IntPackage(id, enabled.value, current)
            is String -> SaveSettingPackage.StringPackage(id, enabled.value, current)
            else -> null
        }
    }

    /**
     * Restores the value when the setting is saved; the enabled flag is restored always.
     */
    @Suppress("UNCHECKED_CAST")
    fun loadLogic(pack: SaveSettingPackage, serializer: KSerializer<*>? = null) {
        // The cast to T is unchecked, so a package whose value type differs from T fails only
        // later, where the value is read as T.
        if (isSaveSetting) changeValue(pack.value as T)
        // This runs even when isSaveSetting is false, so a saved enabled flag still disables a
        // setting whose value is not restored.
        enabled(pack.enable)
    }
}
