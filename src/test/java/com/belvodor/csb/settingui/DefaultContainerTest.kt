/*
 * Checks the default setting container in two ways. First, it prints the debug data given through
 * LocalDebugData and follows that data's flow. Second, the disableContainerGroupRound flag in the
 * global CSB.config changes the corner shape of grouped containers. The shape is read back from
 * pixels of a captured image.
 */
package com.belvodor.csb.settingui

import androidx.compose.foundation.background
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.unit.dp
import com.belvodor.csb.CSB
import com.belvodor.csb.CsbConfig
import com.belvodor.csb.DebugData
import com.belvodor.csb.local.LocalSettings
import com.belvodor.csb.local.rememberLocalSettingsController
import com.belvodor.csb.screens.Screen
import com.belvodor.csb.settings.createSwitch
import com.belvodor.csb.showSettings
import com.belvodor.csb.styles.CSBStyle
import com.belvodor.csb.styles.ClassicLight
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DefaultContainerTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun showsProvidedDebugDataAndFollowsItsFlow() {
        val flow = MutableStateFlow<Any>(7)
        rule.setContent {
            // The label combines the type name Switch, the id s and the flow's current value.
            CompositionLocalProvider(LocalDebugData provides DebugData("Switch", "s", flow)) {
                LocalSettings(rememberLocalSettingsController { group { createSwitch("s") } }, style = CSBStyle.ClassicLight)
            }
        }
        rule.onNodeWithText("Switch id: s | value: 7").assertExists()
        flow.value = Screen("home", settings = emptyList())
        // The label follows the new flow value, printing home for this Screen in place of 7.
        rule.onNodeWithText("Switch id: s | value: home").assertExists()
    }

    @Test
    fun groupRoundFlagGivesEveryContainerTheUngroupedShape() {
        // CSB.config is global, so the previous value is kept and restored in finally, and later
        // tests see it unchanged.
        val config = CSB.config
        CSB.config = CsbConfig(flags = setOf("disableContainerGroupRound"))
        try {
            val style = CSBStyle.ClassicLight.copy(cornerRadius = RoundedCornerShape(24.dp))
            // With Magenta behind the screen and a 24.dp radius, a rounded corner would let
            // Magenta show near the container's corners.
            rule.showSettings(Modifier.background(Color.Magenta), { style }) { createSwitch("a"); createSwitch("b") }
            val pixels = rule.onRoot().captureToImage().toPixelMap()
            // The point 6.dp below the last switch's text, in pixels, taken as the bottom edge of
            // its container.
            val bottom = with(rule.density) { rule.onNodeWithText("b").fetchSemanticsNode().boundsInRoot.bottom + 6.dp.toPx() }
            // Pixel (3, 3) and a pixel 4 px above that bottom edge sit inside the 24.dp corner
            // zone. Both must show White, the container, rather than the Magenta background.
            assertEquals(Color.White, pixels[3, 3])
            assertEquals(Color.White, pixels[3, bottom.toInt() - 4])
        } finally {
            CSB.config = config
        }
    }
}
