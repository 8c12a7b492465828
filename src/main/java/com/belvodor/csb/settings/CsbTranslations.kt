package com.belvodor.csb.settings

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Texts the settings show; provide another instance through [LocalCsbTranslations] to translate.
 */
data class CsbTranslations(
    val common: Common = Common(),
    val settingsUi: SettingsUi = SettingsUi()
) {
    data class Common(
        val ok: String = "OK",
        val cancel: String = "Cancel"
    )

    data class SettingsUi(
        val colorPickerDialogTitle: String = "Pick a color"
    )
}

/**
 * This is a static local, so providing a different instance recomposes everything under the
 * provider, not only the places that read it.
 */
val LocalCsbTranslations = staticCompositionLocalOf { CsbTranslations() }
