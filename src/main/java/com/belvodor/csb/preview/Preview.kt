/*
 * Shows a two-tab demo of the settings. The tab bar sets an index, and the index picks which
 * controller is remembered and drawn by LocalSettings. The first tab builds a local screen of two
 * groups holding one of each built-in setting, registered in declaration order. The second tab
 * uses a custom-screen controller whose content is localSettingsContent.
 */
package com.belvodor.csb.preview

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.belvodor.csb.local.LocalSettings
import com.belvodor.csb.local.rememberCustomLocalSettingsController
import com.belvodor.csb.local.rememberLocalSettingsController
import com.belvodor.csb.settings.ColorPicker
import com.belvodor.csb.settings.ContentChoice
import com.belvodor.csb.settings.Counter
import com.belvodor.csb.settings.MultiplySelect
import com.belvodor.csb.settings.TextField
import com.belvodor.csb.settings.createSwitch
import com.belvodor.csb.utils.FancyTabBar
import com.belvodor.csb.utils.FancyTabBarData

/**
 * Every setting of the library on a local screen (first tab) and a custom screen (second tab).
 */
@Composable
fun CsbPreview(modifier: Modifier = Modifier) {
    var selectedIndex by remember { mutableIntStateOf(0) }
    // The list is rebuilt on each recomposition. onSelected maps the tapped id back to its index,
    // so the ids must be unique. An unknown id gives -1, which draws the second tab.
    val tabs = listOf(FancyTabBarData("first", firstText), FancyTabBarData("second", secondText))

    Column(modifier.padding(8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        FancyTabBar(
            selectedIndex = selectedIndex,
            entries = tabs,
            onSelected = { id -> selectedIndex = tabs.indexOfFirst { it.id == id } }
        )
        // Each branch remembers its controller at its own place in the composition. Switching tabs
        // drops the other tab's controller along with its values, so returning to the first tab
        // builds its screen again with default values.
        if (selectedIndex == 0) {
            val controller = rememberLocalSettingsController {
                group {
                    createSwitch("switch") { title = "Switch"; description = "A boolean value" }
                    Counter.Builder("counter") { title = "Counter"; steps = 2 }.create().register()
                    TextField.Builder("text") { title = "Text"; defaultValue = "Hello" }.create().register()
                    MultiplySelect.Builder("select") {
                        title = "Multiply select"
                        option("a", "Apples")
                        option("b", "Bananas")
                        option("c", "Cherries")
                    }.create().register()
                }
                group {
                    ColorPicker.Builder("color") { title = "Color"; defaultValue = Color.Blue }.create().register()
                    // ContentChoice is built through its constructor and registered directly. Each
                    // option's id is its label, so the default value "One" is the first option's
                    // id.
                    ContentChoice(
                        id = "choice",
                        options = listOf("One", "Two", "Three").map { ContentChoice.ChoiceOption(it) { _ -> Text(it) } },
                        defaultValue = "One",
                        title = "Content choice",
                        description = null
                    ).register()
                    createCodeBlock("code") {
                        title = "Code block"
                        language = CodeBlock.Language.Kotlin
                        code = "val answer = 42"
                    }
                }
            }
            LocalSettings(controller)
        } else {
            // The custom content holds its own scrolling LocalSettings, so this one does not scroll.
            val controller = rememberCustomLocalSettingsController { setContent(localSettingsContent) }
            LocalSettings(controller, scrollState = null)
        }
    }
}
