/*
 * Checks that FancyTabBar passes the id of a clicked tab to onSelected and draws nothing once
 * fewer than two entries are left. Entries are rebuilt from count on every composition, so
 * lowering count shrinks the bar.
 */
package com.belvodor.csb.utils

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FancyTabBarTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun clickReportsTabIdAndFewerThanTwoEntriesDrawNothing() {
        var count by mutableIntStateOf(3)
        val selected = mutableListOf<String>()
        rule.setContent {
            MaterialTheme {
                FancyTabBar(
                    selectedIndex = 0,
                    entries = List(count) { FancyTabBarData("id$it") { Text("tab$it") } },
                    onSelected = { selected += it }
                )
            }
        }
        rule.onNodeWithText("tab2").performClick()
        rule.onNodeWithText("tab1").performClick()
        // Ids arrive in click order, and the tab2 click is reported even though the selection
        // never moves to it.
        assertEquals(listOf("id2", "id1"), selected)
        count = 1
        // With a single entry, even tab0 is no longer drawn.
        rule.onNodeWithText("tab0").assertDoesNotExist()
    }
}
