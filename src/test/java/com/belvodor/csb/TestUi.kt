/*
 * Test helpers: showSettings renders one LocalSettings screen whose only group is filled by the
 * given builder, and clipText reads back what that screen copied. The two share the Robolectric
 * application's ClipboardManager.
 */
package com.belvodor.csb

import android.content.ClipboardManager
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.AndroidClipboard
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import com.belvodor.csb.local.LocalSettings
import com.belvodor.csb.local.rememberLocalSettingsController
import com.belvodor.csb.settings.utils.SettingBuilder
import com.belvodor.csb.styles.CSBStyle
import com.belvodor.csb.styles.Material3
import com.belvodor.csb.styles.SettingsStyle
import org.robolectric.RuntimeEnvironment

fun ComposeContentTestRule.showSettings(
    modifier: Modifier = Modifier,
    style: @Composable () -> SettingsStyle = { CSBStyle.Material3() },
    build: SettingBuilder.() -> Unit
) = setContent {
    MaterialTheme {
        // Copy actions go through LocalClipboard, so pointing it at the application's
        // ClipboardManager is what lets clipText see them.
        CompositionLocalProvider(LocalClipboard provides AndroidClipboard(RuntimeEnvironment.getApplication())) {
            LocalSettings(rememberLocalSettingsController { group(groupBuilder = build) }, modifier, style = style())
        }
    }
}

/**
 * Throws on the !! when nothing has been copied, since the primary clip is then null.
 */
fun clipText(): String = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java)!!
    .primaryClip!!.getItemAt(0).text.toString()
