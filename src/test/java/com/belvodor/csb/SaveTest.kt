/*
 * Tests the save functions against Robolectric's filesDir, covering per-screen JSON files, a
 * single JSON file and the DataStore. Each test adds screens to the shared CSB.navigationModel
 * using ids prefixed with a per-instance uid, so entries left by other tests can be told apart.
 * setUp and tearDown reset CSB.config. The stored helper builds a screen whose saved packages
 * equal packages, and nothingToSave builds one with no saved setting.
 */
package com.belvodor.csb

import com.belvodor.csb.persistence.CSBStoredData
import com.belvodor.csb.persistence.SaveSettingPackage
import com.belvodor.csb.persistence.SaveSettingPackage.BooleanPackage
import com.belvodor.csb.persistence.SaveSettingPackage.IntPackage
import com.belvodor.csb.persistence.SaveSettingPackage.StringPackage
import com.belvodor.csb.screens.Screen
import com.belvodor.csb.screens.ScreenAttribute
import com.belvodor.csb.settings.Counter
import com.belvodor.csb.settings.Switch
import com.belvodor.csb.settings.TextField
import com.belvodor.csb.settings.createSwitch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SaveTest {
    /**
     * The navigation model is never cleared here, so the nanoTime prefix is what separates this
     * instance's screens and stored keys from earlier ones.
     */
    private val uid = "s${System.nanoTime()}_"
    private val dir get() = CSB.context.filesDir.resolve(CSB.config.savePatch)
    /**
     * The order follows the screen's settings: the Switch, then the fragments' TextField and
     * Counter. The "skip" TextField has no package because isSaveSetting is false, and "vol" is
     * saved disabled because its builder sets enabled = false.
     */
    private val packages = listOf(BooleanPackage("sw", true, true), StringPackage("name", true, "Bob"), IntPackage("vol", false, 3))

    @Before
    fun setUp() {
        CSB.context = RuntimeEnvironment.getApplication()
        CSB.config = CsbConfig()
    }

    @After
    fun tearDown() {
        CSB.config = CsbConfig()
    }

    /** A screen saving [packages]: a Switch, a TextField that is not saved, and a fragmented group. */
    private fun stored(name: String, vararg attribute: ScreenAttribute) =
        CSB.navigationModel.addScreen(uid + name, attribute.toList().ifEmpty { null }) {
            group {
                createSwitch("sw") { defaultValue = true }
                TextField.Builder("skip") { isSaveSetting = false }.create().register()
            }
            fragmentedGroup {
                fragment("a") { TextField.Builder("name") { defaultValue = "Bob" }.create().register() }
                fragment("b") { Counter.Builder("vol") { defaultValue = 3; enabled = false }.create().register() }
            }
        }

    private fun nothingToSave(name: String) = CSB.navigationModel.addScreen(uid + name) {
        group { createSwitch("x") { isSaveSetting = false } }
    }

    private fun file(screen: Screen) = dir.resolve("csb_${screen.id}")

    private fun readJson(screen: Screen) = Json.decodeFromString<List<SaveSettingPackage>>(file(screen).readText())

    private fun oneFile() = Json.decodeFromString<CSBStoredData>(dir.resolve("csb_settings.json").readText()).screenSettings

    /**
     * CSB caches one DataStore for the process, so a later change to savePatch does not move it.
     */
    private fun dataStore() = CSB.getCsbDataStore(CSB.context)

    @Test
    fun jsonWritesOneFilePerStoredScreen() = runBlocking {
        // A distinct savePatch keeps this test's files apart from the default folder used by the
        // other tests.
        CSB.config = CsbConfig(savePatch = "json")
        val screen = stored("main")
        val unstored = stored("unstored", ScreenAttribute.Unstored)
        val empty = nothingToSave("empty")
        saveDataWithJson()
        assertEquals(packages, readJson(screen))
        assertFalse(file(unstored).exists())
        assertFalse(file(empty).exists())
    }

    @Test
    fun jsonWritesNothingWhenDisabled() = runBlocking {
        // The disableStored flag alone, with the default savePatch, must keep the screen's file
        // from being written.
        CSB.config = CsbConfig(flags = setOf("disableStored"))
        val screen = stored("main")
        saveDataWithJson()
        assertFalse(file(screen).exists())
    }

    @Test
    fun oneFileHoldsStoredScreensAndIsRewritten() = runBlocking {
        dir.mkdirs()
        dir.resolve("csb_settings.json").writeText(Json.encodeToString(CSBStoredData(mapOf(uid + "old" to packages))))
        val screen = stored("main")
        stored("unstored", ScreenAttribute.Unstored)
        nothingToSave("empty")
        saveWithJsonOneFile()
        assertEquals(packages, oneFile()[screen.id])
        (screen.settings[0].settings[0] as Switch).changeValue(false)
        saveWithJsonOneFile()
        val saved = oneFile()
        // Only the Switch's package changes, from true to false, and the other packages keep their
        // order.
        assertEquals(listOf(BooleanPackage("sw", true, false)) + packages.drop(1), saved[screen.id])
        // The old entry, the Unstored screen and the empty screen are all absent, so the single
        // file is rewritten with only the stored screens rather than merged.
        assertEquals(setOf(screen.id), saved.keys.filter { it.startsWith(uid) }.toSet())
    }

    @Test
    fun dataStoreHoldsEachScreensPackages() = runBlocking {
        val screen = stored("main")
        saveDataWithDataStore()
        assertEquals(packages, dataStore().data.first().screenSettings[screen.id])
    }

    @Test
    fun dataStoreDropsUnstoredAndEmptyScreensAndKeepsOthers() = runBlocking {
        val old = listOf(IntPackage("old", true, 1))
        dataStore().updateData {
            CSBStoredData(it.screenSettings + listOf("unstored", "empty", "gone").associate { uid + it to old })
        }
        stored("unstored", ScreenAttribute.Unstored)
        nothingToSave("empty")
        saveDataWithDataStore()
        val saved = dataStore().data.first().screenSettings
        // The "unstored" and "empty" entries are removed because those screens exist but have
        // nothing to store. The "gone" entry, whose screen was never added, stays untouched.
        assertEquals(mapOf(uid + "gone" to old), saved.filterKeys { it.startsWith(uid) })
    }
}
