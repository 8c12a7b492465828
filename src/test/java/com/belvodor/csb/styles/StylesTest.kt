/*
 * Checks that the setting container is drawn in each built-in style's containerColor, switching
 * the style at runtime and sampling one pixel per style. The style lambda runs during composition
 * and records its containerColor. So after waitForIdle, expected belongs to the style actually
 * drawn.
 */
package com.belvodor.csb.styles

import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import com.belvodor.csb.settings.createSwitch
import com.belvodor.csb.showSettings
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StylesTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun containerTakesEachStylesColour() {
        val styles = listOf<@Composable () -> SettingsStyle>(
            { CSBStyle.Material3() }, { CSBStyle.Bobble() }, { CSBStyle.ClassicLight }, { CSBStyle.ClassicDark }
        )
        // Index into styles; changing it recomposes the screen with the next style.
        var index by mutableIntStateOf(0)
        var expected = Color.Unspecified
        rule.showSettings(Modifier.background(Color.Magenta), { styles[index]().also { expected = it.containerColor } }) {
            createSwitch("s")
        }
        styles.indices.forEach { i ->
            index = i
            rule.waitForIdle()
            val y = rule.onNodeWithText("s").fetchSemanticsNode().boundsInRoot.center.y.toInt()
            // Samples x = 3 on the vertical centre of the switch text. Magenta behind the screen
            // makes any pixel not covered by the container fail the comparison.
            assertEquals(expected, rule.onRoot().captureToImage().toPixelMap()[3, y])
        }
    }
}
