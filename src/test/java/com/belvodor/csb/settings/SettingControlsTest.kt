/*
 * Tests the switch, counter, text field, multiple-select and content-choice controls through
 * showSettings. Each checks both the stored value and the values passed to onChangeValue. Input
 * comes from clicks and text replacement; then enabled(false) is called and further input must
 * leave the value and callbacks unchanged. For dialog-based settings, OK or Accept must store the
 * edit and Cancel must drop it.
 */
package com.belvodor.csb.settings

import androidx.compose.material3.Text
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.belvodor.csb.showSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingControlsTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun eachModeTogglesOnItsControlAndRow() {
        // Records, per mode, every value onChangeValue receives.
        val calls = mutableMapOf<Switch.UIMode, MutableList<Boolean>>()
        val switches = mutableMapOf<Switch.UIMode, Switch>()
        rule.showSettings {
            // One switch per UIMode, each found later by its id "s<mode>", since no title is set.
            Switch.UIMode.entries.forEach { m ->
                switches[m] = createSwitch("s$m") { uiMode = m; onChangeValue = { calls.getOrPut(m) { mutableListOf() } += it } }.setting
            }
        }
        Switch.UIMode.entries.forEach { m ->
            rule.onNode(hasClickAction() and hasParent(hasText("s$m"))).performClick()
            assertEquals(true, switches[m]!!.value.value)
            // Clicking the title then turns it back off, so both the control and the row toggle.
            rule.onNodeWithText("s$m").performClick()
            assertEquals(false, switches[m]!!.value.value)
            assertEquals(listOf(true, false), calls[m])
        }
        // After disabling, every clickable node and every title is clicked again. No switch may
        // turn on, and each callback list must still hold only its two entries.
        switches.values.forEach { it.enabled(false) }
        rule.waitForIdle()
        val clickable = rule.onAllNodes(hasClickAction())
        // The matched nodes are fetched once and then clicked one by one by index.
        repeat(clickable.fetchSemanticsNodes().size) { clickable[it].performClick() }
        Switch.UIMode.entries.forEach { rule.onNodeWithText("s$it").performClick() }
        assertTrue(switches.values.none { it.value.value } && calls.values.all { it.size == 2 })
    }

    @Test
    fun counterStepsWithinRangeAndIgnoresPressesWhenDisabled() {
        val seen = mutableListOf<Int>()
        // Starts at 9 inside 0..10, moving 3 per press.
        val c = Counter.Builder("c") { range = 0..10; steps = 3; defaultValue = 9; onChangeValue = { seen += it } }.create()
        rule.showSettings { c.register() }
        rule.onNodeWithContentDescription("Add").performClick()
        rule.onNodeWithContentDescription("Add").performClick()
        repeat(5) { rule.onNodeWithContentDescription("Remove").performClick() }
        // Traced: adding gives 9+3 clamped to 10; adding again stays at 10 and is still reported.
        // The removes give 7, 4 and 1, then -2 clamped to 0, then 0 again.
        assertEquals(listOf(10, 10, 7, 4, 1, 0, 0), seen)
        c.enabled(false)
        rule.onNodeWithContentDescription("Add").performClick()
        // A press while disabled leaves the value at 0 and adds no callback.
        assertEquals(0, c.value.value)
        assertEquals(7, seen.size)
    }

    @Test
    fun textFieldOkStoresTypedTextAndCancelKeepsIt() {
        val t = TextField.Builder("t") { defaultValue = "old" }.create()
        rule.showSettings { t.register() }
        rule.onNodeWithText("t").performClick()
        // Replaces the text in the dialog's editable field.
        rule.onNode(hasSetTextAction()).performTextReplacement("new")
        rule.onNodeWithText("OK").performClick()
        assertEquals("new", t.value.value)
        rule.onNodeWithText("t").performClick()
        rule.onNode(hasSetTextAction()).performTextReplacement("other")
        // Cancel drops "other", so the value stays "new" and the dialog closes.
        rule.onNodeWithText("Cancel").performClick()
        assertEquals("new", t.value.value)
        rule.onNodeWithText("other").assertDoesNotExist()
        rule.onNodeWithText("t").performClick()
        // Reopening starts from the stored value, not from the cancelled text.
        rule.onNode(hasSetTextAction()).assert(hasText("new"))
        rule.onNodeWithText("OK").performClick()
        assertEquals("new", t.value.value)
    }

    @Test
    fun multiplySelectAcceptStoresInOptionOrderAndCancelKeepsIt() {
        val seen = mutableListOf<List<String>>()
        val m = MultiplySelect.Builder("m") {
            option("a", "A"); option("b", "B"); option("c", "C")
            onChangeValue = { l -> seen += l.map { it.id } }
        }.create()
        rule.showSettings { m.register() }
        rule.onNodeWithText("m").performClick()
        // C is clicked before A, yet the stored order below is a, c: the value follows option
        // order, not click order.
        rule.onNodeWithText("C").performClick()
        rule.onNodeWithText("A").performClick()
        rule.onNodeWithText("Accept").performClick()
        assertEquals(listOf("a", "c"), m.value.value.map { it.id })
        rule.onNodeWithText("m").performClick()
        rule.onNodeWithText("B").performClick()
        // Cancel discards the pending B.
        rule.onNodeWithText("Cancel").performClick()
        // Option z is not among the builder's options. The value and the callback record are
        // expected to stay as they were.
        m.changeValue(listOf(MultiplySelect.Option("z", "Z")))
        assertEquals(listOf("a", "c"), m.value.value.map { it.id })
        // Only the accepted selection was ever reported, and only once.
        assertEquals(listOf(listOf("a", "c")), seen)
        rule.onNodeWithText("m").performClick()
        // Accepting the unchanged selection keeps a, c.
        rule.onNodeWithText("Accept").performClick()
        assertEquals(listOf("a", "c"), m.value.value.map { it.id })
    }

    @Test
    fun contentChoiceSelectsClickedOptionInEachModeUnlessDisabled() {
        val seen = mutableListOf<String>()
        val choices = ContentChoice.UIMode.entries.map { mode ->
            ContentChoice(
                "cc$mode", listOf("a", "b").map { id -> ContentChoice.ChoiceOption(id) { Text("$mode-$id") } },
                "a", "cc$mode", null, uiMode = mode, onChangeValue = { seen += "$mode-$it" }
            )
        }
        rule.showSettings { choices.forEach { it.register() } }
        choices.forEach { c ->
            rule.onNodeWithText("${c.uiMode}-b").performClick()
            assertEquals("b", c.value.value)
            // Once disabled, clicking a must not move the value away from b.
            c.enabled(false)
            rule.onNodeWithText("${c.uiMode}-a").performClick()
            assertEquals("b", c.value.value)
        }
        // Each mode reports b once, in entries order Row, Column, Grid. The clicks made while
        // disabled add nothing.
        assertEquals(listOf("Row-b", "Column-b", "Grid-b"), seen)
    }
}
