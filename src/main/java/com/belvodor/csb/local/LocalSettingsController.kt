package com.belvodor.csb.local

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.Snapshot
import com.belvodor.csb.screens.ContentConfiguredToken
import com.belvodor.csb.screens.CustomScreen
import com.belvodor.csb.screens.Group
import com.belvodor.csb.screens.Screen

/**
 * Holds the screen that LocalSettings draws; setting a new one redraws it.
 */
class LocalSettingsController {
    /**
     * The controller starts with an empty screen so LocalSettings can draw before any builder
     * runs. Each replacement recomposes whatever reads the screen.
     */
    var screen: Screen by mutableStateOf(Screen(LOCAL_SCREEN_ID, settings = emptyList()))
        private set

    fun setScreen(localScreenBuilder: LocalScreenBuilderScope.() -> Unit) {
        // The screen is replaced whole, so values held by the previous screen's settings are not
        // carried over.
        screen = LocalScreenBuilderScope(this).apply(localScreenBuilder).build(LOCAL_SCREEN_ID, null)
    }

    fun setCustomScreen(localScreenBuilder: LocalCustomScreenBuilderScope.() -> ContentConfiguredToken) {
        val scope = LocalCustomScreenBuilderScope(this).apply { localScreenBuilder() }
        // All of the builder's settings go into one untitled Group, which is where loadLocalSave
        // looks for them.
        screen = CustomScreen(
            id = LOCAL_SCREEN_ID,
            settings = listOf(Group(scope.settings.toList())),
            content = scope.getContent()
        )
    }

    fun setEmptyScreen() {
        screen = Screen(LOCAL_SCREEN_ID, settings = emptyList())
    }

    /**
     * Each package goes to the setting with its id; packages without one are skipped. The screen is
     * read without observation, so a composable that sets the screen and loads a save in the same
     * composition does not subscribe to its own write.
     */
    fun loadLocalSave(localSave: LocalSave) {
        // If two settings share an id, only the first one receives the package.
        val settings = Snapshot.withoutReadObservation { screen }.settings.flatMap { it.settings }
        localSave.savePackages.forEach { pack ->
            settings.firstOrNull { it.id == pack.id }?.loadLogic(pack)
        }
    }

    private companion object {
        const val LOCAL_SCREEN_ID = "local"
    }
}
