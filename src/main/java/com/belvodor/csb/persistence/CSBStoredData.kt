/*
 * Defines the serializable form of saved settings: a map from screen id to that screen's packages,
 * where each package is the SaveSettingPackage subclass matching the setting's value type.
 */
package com.belvodor.csb.persistence

import kotlinx.serialization.Serializable

/**
 * Everything saved, keyed by screen id.
 */
@Serializable
data class CSBStoredData(
    val screenSettings: Map<String, List<SaveSettingPackage>>
)

/**
 * The saved state of one setting: its value and whether it was enabled.
 */
@Serializable
sealed class SaveSettingPackage {
    /**
     * The value is typed per subclass; the default loadLogic casts it back to the setting's own
     * type.
     */
    abstract val id: String
    abstract val enable: Boolean
    abstract val value: Any?

    @Serializable
    data class BooleanPackage(
        override val id: String,
        override val enable: Boolean,
        override val value: Boolean
    ) : SaveSettingPackage()

    @Serializable
    data class IntPackage(
        override val id: String,
        override val enable: Boolean,
        override val value: Int
    ) : SaveSettingPackage()

    @Serializable
    data class StringPackage(
        override val id: String,
        override val enable: Boolean,
        override val value: String
    ) : SaveSettingPackage()

    /**
     * The default saveLogic creates only the Boolean, Int and String packages, never this one.
     */
    @Serializable
    data class StringListPackage(
        override val id: String,
        override val enable: Boolean,
        override val value: List<String>
    ) : SaveSettingPackage()
}
