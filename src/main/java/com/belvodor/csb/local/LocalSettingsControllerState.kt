package com.belvodor.csb.local

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.belvodor.csb.screens.ContentConfiguredToken

/**
 *Функция, которая позволяет создать локальный экран настроек
 *
 * Аргументы:
 * [localSave] -> по умолчанию null, но если не null, то LocalSettingsController загрузит эти сохранения
 * [localScreenBuilder] -> блок с настройкой CustomScreen экрана и его содержимого
 */
@Composable
fun rememberCustomLocalSettingsController(
    localSave: LocalSave? = null,
    localScreenBuilder: LocalCustomScreenBuilderScope.() -> ContentConfiguredToken
): LocalSettingsController {
    // The controller, the builder and the save below run once and survive recomposition through
    // remember, so the user's changes stay.
    val settingsController = remember { LocalSettingsController().apply {
        // remember has no keys, so a different localSave or builder passed on a later composition
        // is never applied.
        setCustomScreen(localScreenBuilder)
        if (localSave != null) {
            // Loading happens after the screen is set, so saved values apply to the settings the
            // builder just declared.
            loadLocalSave(localSave)
        }
    } }
    return settingsController
}


/**
 *Функция, которая позволяет создать локальный экран настроек
 *
 * Аргументы:
 * [localSave] -> по умолчанию null, но если не null, то LocalSettingsController загрузит эти сохранения
 * [localScreenBuilder] -> блок с настройкой экрана
 */
@Composable
fun rememberLocalSettingsController(
    localSave: LocalSave? = null,
    localScreenBuilder: LocalScreenBuilderScope.() -> Unit
): LocalSettingsController {
    // Same order as the custom variant: build the screen first, then load the save.
    val settingsController = remember { LocalSettingsController().apply {
        // As in the custom variant, remember has no keys, so a new localSave or builder passed
        // during recomposition has no effect.
        setScreen(localScreenBuilder)
        if (localSave != null) {
            loadLocalSave(localSave)
        }
    } }
    return settingsController
}


/**
 *Функция, которая позволяет создать локальный экран настроек без верстки,
 * с пустым экраном.
 */
@Composable
fun rememberLocalSettingsController(): LocalSettingsController {
    // Called once, so a screen set later on the remembered controller survives recomposition.
    val customCsbScreenController = remember { LocalSettingsController().apply { setEmptyScreen() } }
    // The empty screen is only the starting state. Callers fill it later through setScreen or
    // setCustomScreen.
    return customCsbScreenController
}
