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
    // The controller survives recomposition through remember, but the builder and the save below
    // run again on every recomposition.
    val settingsController = remember { LocalSettingsController() }
    settingsController.setCustomScreen(localScreenBuilder)
    if (localSave != null) {
        // Loading happens after the screen is set, so saved values apply to the settings the
        // builder just declared.
        settingsController.loadLocalSave(localSave)
    }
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
    val settingsController = remember { LocalSettingsController() }
    settingsController.setScreen(localScreenBuilder)
    if (localSave != null) {
        settingsController.loadLocalSave(localSave)
    }
    return settingsController
}


/**
 *Функция, которая позволяет создать локальный экран настроек без верстки,
 * с пустым экраном.
 */
@Composable
fun rememberLocalSettingsController(): LocalSettingsController {
    val customCsbScreenController = remember { LocalSettingsController() }
    // Called on each recomposition, keeping the remembered controller on the empty screen.
    customCsbScreenController.setEmptyScreen()
    return customCsbScreenController
}
