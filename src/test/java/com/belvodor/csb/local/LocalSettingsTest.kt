/*
 * Robolectric tests of the LocalSettings screen, for both plain and custom controllers. Each test
 * renders the screen under MaterialTheme, then checks which texts exist, their vertical order and
 * the group position each setting was given. Probe prints its id beside LocalGroupPosition, so a
 * position becomes searchable text such as "a First". Groups are hidden or fragments switched
 * after the first frame, and waitForIdle has to run before the next assertion so the recomposition
 * has landed. The last tests feed a LocalSave and check which values and enabled states reach the
 * settings.
 */
package com.belvodor.csb.local

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.belvodor.csb.persistence.SaveSettingPackage.BooleanPackage
import com.belvodor.csb.persistence.SaveSettingPackage.IntPackage
import com.belvodor.csb.persistence.SaveSettingPackage.StringPackage
import com.belvodor.csb.preview.CsbPreview
import com.belvodor.csb.screens.FragmentedGroup
import com.belvodor.csb.screens.Group
import com.belvodor.csb.settings.Counter
import com.belvodor.csb.settings.TextField
import com.belvodor.csb.settings.createSwitch
import com.belvodor.csb.settings.utils.ComposeSetting
import com.belvodor.csb.settings.utils.GroupItemClip
import com.belvodor.csb.settings.utils.SettingBuilder
import com.belvodor.csb.settingui.LocalGroupPosition
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Draws its id and the group position LocalSettings gave it. */
private class Probe(override val id: String) : ComposeSetting<Int>() {
    override val title = id
    override val description: String? = null
    override val defaultValue = 0
    /**
     * Value, enabled and focus are fixed flows, and changeValue and enabled ignore their input, so
     * a Probe's text changes only when its group position does.
     */
    override val value = MutableStateFlow(0)
    override val enabled = MutableStateFlow(true)
    override val focusState = MutableStateFlow(false)
    override val onChangeValue: (Int) -> Unit = {}
    override var isSaveSetting = false
    override fun enabled(state: Boolean) {}
    override fun changeValue(newValue: Int) {}

    /**
     * For example, it draws "b None" for the middle item of three. The position parameter is
     * ignored and only the composition local is read.
     */
    @Composable
    override fun UI(modifier: Modifier, position: GroupItemClip?) = Text("$id ${LocalGroupPosition.current}")
}

@RunWith(RobolectricTestRunner::class)
class LocalSettingsTest {
    @get:Rule
    val rule = createComposeRule()

    private fun show(content: @Composable () -> Unit) = rule.setContent { MaterialTheme { content() } }

    private fun exist(vararg texts: String) = texts.forEach { rule.onNodeWithText(it).assertExists() }

    private fun absent(vararg texts: String) = texts.forEach { rule.onNodeWithText(it).assertDoesNotExist() }

    /**
     * Uses the tops of unclipped bounds, so a node pushed outside the visible area still counts.
     * Each top must be strictly greater than the one before: [0, 48, 96] passes, [0, 48, 48]
     * fails, and the message lists the tops.
     */
    private fun assertOrder(vararg texts: String) {
        val tops = texts.map { rule.onNodeWithText(it).getUnclippedBoundsInRoot().top }
        assertTrue(tops.toString(), tops.zipWithNext().all { (a, b) -> a < b })
    }

    /**
     * Registers one Probe per id in argument order, which is the order positions are given in.
     */
    private fun SettingBuilder.probes(vararg ids: String) = ids.forEach { Probe(it).register() }

    @Test
    fun localScreenDrawsSettingsInOrderWithTitles() {
        show {
            LocalSettings(rememberLocalSettingsController {
                // The title Probe reports Full, so its text is "Network Full" even though the
                // group holds two settings.
                group(groupTitle = Probe("Network")) {
                    createSwitch("wifi") { title = "Wi-Fi" }
                    Counter.Builder("vol") { title = "Volume" }.create().register()
                }
                group { createSwitch("gone") { title = "Hidden" } }.hide(true)
                group { TextField.Builder("name") { title = "Name" }.create().register() }
            })
        }
        assertOrder("Network Full", "Wi-Fi", "Volume", "Name")
        absent("Hidden")
    }

    @Test
    fun groupPositionsAndHiding() {
        // Kept from the builder so this group can be hidden after the screen is already showing.
        var hidden: Group? = null
        show {
            LocalSettings(rememberLocalSettingsController {
                group { probes("a", "b", "c") }
                hidden = group { probes("d", "e") }
                group { probes("f") }
                group(groupTitle = Probe("t")) {}
            })
        }
        // Positions follow group size: three items give First, None, Last; two give First, Last;
        // one gives Full; a title with no items is Full as well.
        exist("a First", "b None", "c Last", "d First", "e Last", "f Full", "t Full")
        hidden!!.hide(true)
        rule.waitForIdle()
        absent("d First", "e Last")
        exist("f Full")
    }

    @Test
    fun fragmentedGroupDrawsCurrentFragment() {
        var group: FragmentedGroup? = null
        show {
            LocalSettings(rememberLocalSettingsController {
                group = fragmentedGroup {
                    fragment("a") {
                        createSwitch("wifi") { title = "Wi-Fi" }
                        Counter.Builder("vol") { title = "Volume" }.create().register()
                    }
                    fragment("b") { TextField.Builder("name") { title = "Name" }.create().register() }
                }
            })
        }
        // Until setFragment picks another, the first declared fragment, a, is shown.
        exist("Wi-Fi", "Volume")
        absent("Name")
        group!!.setFragment("b")
        rule.waitForIdle()
        exist("Name")
        absent("Wi-Fi", "Volume")
    }

    @Test
    fun fragmentPositionsAndEmptyFragment() {
        var group: FragmentedGroup? = null
        show {
            LocalSettings(rememberLocalSettingsController {
                group = fragmentedGroup(groupTitle = Probe("title")) {
                    fragment("one") { probes("a") }
                    fragment("three") { probes("b", "c", "d") }
                    fragment("none") {}
                }
            })
        }
        exist("title Full", "a Full")
        group!!.setFragment("three")
        rule.waitForIdle()
        // Positions are counted inside the shown fragment only, so b, c and d get First, None and
        // Last.
        exist("b First", "c None", "d Last")
        absent("a Full")
        group!!.setFragment("none")
        rule.waitForIdle()
        // With the empty fragment only the group title is left, still drawn as Full.
        exist("title Full")
        absent("b First", "c None", "d Last")
    }

    @Test
    fun customScreenDrawsItsContentAroundAllSettings() {
        show {
            LocalSettings(rememberCustomLocalSettingsController {
                createSwitch("wifi") { title = "Wi-Fi" }
                Counter.Builder("vol") { title = "Volume" }.create().register()
                // setContent replaces the default layout, and AllSettings places every registered
                // setting where it is called, here between the two texts.
                setContent {
                    Text("Header")
                    AllSettings()
                    Text("Footer")
                }
            })
        }
        assertOrder("Header", "Wi-Fi", "Volume", "Footer")
    }

    @Test
    fun customScreenDefaultAndOwnContent() {
        show {
            Column {
                // Two screens share the column. Each takes half its height through weight, so both
                // are laid out and can be compared by assertOrder.
                LocalSettings(rememberCustomLocalSettingsController {
                    createSwitch("wifi") { title = "Wi-Fi" }
                    TextField.Builder("name") { title = "Name" }.create().register()
                    // useDefaultContent draws the registered settings in the default layout, with
                    // no custom content around them.
                    useDefaultContent()
                }, Modifier.weight(1f))
                LocalSettings(rememberCustomLocalSettingsController {
                    createSwitch("b") { title = "B" }
                    // This content never calls AllSettings, so the registered B switch is never
                    // drawn.
                    setContent { Text("Own") }
                }, Modifier.weight(1f))
            }
        }
        assertOrder("Wi-Fi", "Name", "Own")
        absent("B")
    }

    @Test
    fun emptyControllerThenCustomScreen() {
        var custom by mutableStateOf(false)
        show {
            val controller = rememberLocalSettingsController()
            // setCustomScreen is called from composition once custom flips. The same remembered
            // controller is expected to switch to the custom screen.
            if (custom) controller.setCustomScreen {
                createSwitch("l_sw") { title = "Local Switch" }
                useDefaultContent()
            }
            LocalSettings(controller)
        }
        // Before the switch, the empty controller draws no node with text at all.
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)).assertCountEquals(0)
        custom = true
        rule.waitForIdle()
        exist("Local Switch")
    }

    @Test
    fun previewLocalSwitchSurvivesRecomposition() {
        var dark by mutableStateOf(false)
        show { MaterialTheme(if (dark) darkColorScheme() else lightColorScheme()) { CsbPreview() } }
        // After the click on the node labelled Second, onNode requires exactly one toggleable node
        // and fails otherwise.
        rule.onNodeWithText("Second").performClick()
        rule.onNode(isToggleable()).performClick().assertIsOn()
        // Swapping the colour scheme recomposes the preview, and the switch must still be on
        // afterwards.
        dark = true
        rule.waitForIdle()
        rule.onNode(isToggleable()).assertIsOn()
    }

    @Test
    fun localSaveRestoresValuesAndEnabled() {
        // According to the assertions below, the wifi package leaves the switch on but disabled,
        // while vol and name arrive as 7 and Bob.
        val save = LocalSave(listOf(BooleanPackage("wifi", false, true), IntPackage("vol", true, 7), StringPackage("name", true, "Bob")))
        var tick by mutableStateOf(0)
        var compositions = 0
        var vol: Counter? = null
        show {
            // Counts the runs of the caller's content lambda, that is, its recompositions.
            compositions++
            Text("Taps $tick")
            LocalSettings(rememberLocalSettingsController(save) {
                group { createSwitch("wifi") { title = "Wi-Fi" } }
                group {
                    vol = Counter.Builder("vol") { title = "Volume" }.create().register().setting
                    TextField.Builder("name") { title = "Name" }.create().register()
                }
            })
        }
        rule.onNode(isToggleable()).assertIsOn().assertIsNotEnabled()
        exist("7", "Bob")
        // One recomposition of the caller settles: loading the save does not subscribe it to the screen.
        // A user's change outlives the caller's recompositions: the screen is built and the save loaded once.
        rule.mainClock.autoAdvance = false
        val before = compositions
        vol!!.changeValue(3)
        tick++
        repeat(20) { rule.mainClock.advanceTimeByFrame() }
        // Allows at most 3 caller recompositions across those frames.
        assertTrue("${compositions - before}", compositions - before <= 3)
        // The value set through changeValue is still 3 after the caller recomposed, not the saved
        // 7.
        assertEquals(3, vol!!.value.value)
        rule.onNodeWithText("3").assertExists()
    }

    @Test
    fun customLocalSaveSkipsUnknownIdsAndUnsavedValues() {
        // "nope" matches no registered setting and has to be skipped without error.
        val save = LocalSave(listOf(StringPackage("nope", true, "x"), BooleanPackage("wifi", false, true), IntPackage("vol", true, 7)))
        show {
            LocalSettings(rememberCustomLocalSettingsController(save) {
                createSwitch("wifi") { isSaveSetting = false }
                Counter.Builder("vol").create().register()
                useDefaultContent()
            })
        }
        // With isSaveSetting = false the saved true is not applied, so the switch is off. It still
        // comes up disabled, so the package's enabled flag is applied even when its value is not.
        rule.onNode(isToggleable()).assertIsOff().assertIsNotEnabled()
        // vol keeps its default saving, so the saved 7 is shown.
        exist("7")
    }
}
