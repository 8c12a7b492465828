/*
 * Stores the composable content of a custom settings screen, which starts as AllSettings until
 * setContent replaces it. setContent and useDefaultContent both return a ContentConfiguredToken,
 * and the builder lambda given to rememberCustomLocalSettingsController must return one.
 */
package com.belvodor.csb.local

import androidx.compose.runtime.Composable
import com.belvodor.csb.CsbDslMarkers
import com.belvodor.csb.screens.ContentConfiguredToken
import com.belvodor.csb.screens.CustomScreen
import com.belvodor.csb.settings.utils.SettingBuilder

@CsbDslMarkers
class LocalCustomScreenBuilderScope(
    val localSettingsController: LocalSettingsController
) : SettingBuilder() {

    private var content:
            @Composable
            (CustomScreen.CustomScreenScope.() -> Unit) = {
        AllSettings()
    }

    fun setContent(
        content:
            @Composable
            CustomScreen.CustomScreenScope.() -> Unit
    ): ContentConfiguredToken {
        this.content = content
        return ContentConfiguredToken()
    }

    fun getContent():
            @Composable
            (CustomScreen.CustomScreenScope.() -> Unit) = content

    /**
     * Leaves the content as it is, so the AllSettings default or an earlier setContent stays in
     * effect.
     */
    fun useDefaultContent(): ContentConfiguredToken = ContentConfiguredToken()

}
