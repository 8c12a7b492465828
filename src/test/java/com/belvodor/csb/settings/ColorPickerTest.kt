/*
 * Drives the ColorPicker dialog through showSettings. open registers the picker, clicks its row
 * and waits for the "Pick a color" dialog. From there the tests type RGB values, read and copy the
 * hex label, and drag a slider. A separate test round-trips the value through saveLogic and
 * loadLogic with no UI. The starting colour reads as #FF0000 in the label.
 */
package com.belvodor.csb.settings

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.unit.dp
import com.belvodor.csb.clipText
import com.belvodor.csb.showSettings
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ColorPickerTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * JUnit makes a new instance for each test, so every test gets a fresh picker.
     */
    private val picker = ColorPicker.Builder("color").create()

    private fun open() {
        rule.showSettings { picker.register() }
        // No title is set, so the row is found by its id text.
        rule.onNodeWithText("color").performClick()
        rule.onNodeWithText("Pick a color").assertExists()
    }

    @Test
    fun editorSetsTypedRgb() {
        open()
        // Clicks the second node with an empty content description, which brings up the R, G and B
        // fields used next.
        rule.onAllNodesWithContentDescription("")[1].performClick()
        // Decimal 18, 52 and 86 are hex 12, 34 and 56, so the result with opaque alpha is
        // 0xFF123456.
        listOf("R" to "18", "G" to "52", "B" to "86").forEach { (l, v) -> rule.onNodeWithText(l).performTextReplacement(v) }
        rule.onNodeWithText("OK").performClick()
        assertEquals(0xFF123456.toInt(), picker.value.value.toArgb())
    }

    @Test
    fun hexOfRedReadsFF0000AndClickCopiesIt() {
        open()
        rule.onNodeWithText("HEX: #FF0000").performClick()
        rule.waitForIdle()
        // The copied text is just the hex digits, without the "HEX: #" prefix.
        assertEquals("FF0000", clipText())
    }

    @Test
    fun draggingLightnessSliderToTheLeftGivesWhite() {
        open()
        rule.onNodeWithText("HEX: #FF0000").performTouchInput {
            val y = bottom + 64.dp.toPx()
            swipe(Offset(centerX, y), Offset(-500f, y))
        }
        rule.onNodeWithText("HEX: #FFFFFF").assertExists()
        rule.onNodeWithText("OK").performClick()
        assertEquals(Color.White, picker.value.value)
    }

    @Test
    fun colourSurvivesSaveAndLoad() {
        picker.changeValue(Color(0x80123456))
        val other = ColorPicker.Builder("color").create()
        // saveLogic is expected to be non-null here, and the 0x80 alpha has to come back along
        // with the RGB part.
        other.loadLogic(picker.saveLogic()!!)
        assertEquals(Color(0x80123456), other.value.value)
    }
}
