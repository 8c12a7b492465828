/*
 * Checks that a code block built through showSettings draws its title, description, language label
 * and code, copies the code to the clipboard, and gets a smaller height when no title is set.
 */
package com.belvodor.csb.preview

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.assertHeightIsEqualTo
import androidx.compose.ui.unit.dp
import com.belvodor.csb.clipText
import com.belvodor.csb.showSettings
import com.belvodor.csb.styles.CSBStyle
import com.belvodor.csb.styles.ClassicLight
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CodeBlockTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun showsItsPartsAndCopiesCode() {
        rule.showSettings {
            createCodeBlock("cb") { title = "T"; description = "D"; language = CodeBlock.Language.Kotlin; code = "val x = 1" }
        }
        listOf("T", "D", "Kotlin", "val x = 1").forEach { rule.onNodeWithText(it).assertExists() }
        // The last clickable node is taken as the copy control. waitForIdle lets the clipboard
        // write finish before clipText reads it.
        rule.onAllNodes(hasClickAction()).onLast().performClick()
        rule.waitForIdle()
        assertEquals("val x = 1", clipText())
    }

    @Test
    fun blankTitleUsesCompactHeight() {
        // The style asks for a height of 300.dp, yet with no title the code text is expected at
        // 200.dp.
        rule.showSettings(style = { CSBStyle.ClassicLight.copy(height = 300.dp) }) {
            createCodeBlock("cb") { code = "x" }
        }
        rule.onNodeWithText("x").assertHeightIsEqualTo(200.dp)
    }
}
