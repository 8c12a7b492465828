package com.belvodor.csb

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.DataStoreFactory
import androidx.datastore.core.Serializer
import com.belvodor.csb.persistence.CSBStoredData
import com.belvodor.csb.screens.Screen
import com.belvodor.csb.screens.ScreenAttribute
import com.belvodor.csb.screens.ScreenBuilderScope
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.Json

/**
 * Builder scopes carrying this marker cannot implicitly call members of an outer scope from a
 * nested block.
 */
@DslMarker
annotation class CsbDslMarkers

/**
 * Library settings: [savePatch] is the folder under the app's filesDir that the save functions
 * write to; [flags] switch behaviour on (see [isInFlag]).
 */
data class CsbConfig(
    val savePatch: String = "csb",
    val flags: Set<String> = emptySet()
)

/**
 * The app's screens. Each screen put on [screenHeap] is saved by the save functions.
 */
class NavigationModel {
    private val _screenHeap = MutableStateFlow<List<Screen>>(emptyList())
    val screenHeap: StateFlow<List<Screen>> = _screenHeap.asStateFlow()

    fun addScreen(
        id: String,
        attribute: List<ScreenAttribute>? = null,
        screenBuilder: ScreenBuilderScope.() -> Unit
    ): Screen {
        // The builder runs before anything is appended, so a builder that throws leaves the heap
        // unchanged.
        val screen = ScreenBuilderScope().apply(screenBuilder).build(id, attribute)
        // A new list is assigned so the StateFlow emits. Ids are not checked, so adding the same
        // id twice gives two entries.
        _screenHeap.value = _screenHeap.value + screen
        return screen
    }
}

/**
 * Data a setting's container shows over itself when provided through LocalDebugData.
 */
data class DebugData(
    val settingSimpleName: String,
    val settingId: String,
    val currentValue: StateFlow<*>
)

object CSB {
    /**
     * The application context; the app sets it before saving.
     */
    lateinit var context: Context

    /**
     * The DataStore reads savePatch when it is first created, and isInFlag reads flags on every
     * call.
     */
    var config = CsbConfig()

    val navigationModel = NavigationModel()

    /**
     * The store is created once and then reused, because DataStore allows one active instance per
     * file. The context passed on later calls is ignored, and changing config.savePatch afterwards
     * does not move the file.
     */
    private var dataStore: DataStore<CSBStoredData>? = null

    /**
     * The one DataStore of the process, kept in csb_data.json under filesDir/<savePatch>.
     */
    @Synchronized
    fun getCsbDataStore(context: Context): DataStore<CSBStoredData> = dataStore
        ?: DataStoreFactory.create(
            serializer = CSBStoredDataSerializer,
            produceFile = { context.filesDir.resolve(config.savePatch).resolve("csb_data.json") }
        ).also { dataStore = it }
}

private object CSBStoredDataSerializer : Serializer<CSBStoredData> {
    /**
     * This value is returned while no file exists yet, meaning no screen has been saved.
     */
    override val defaultValue = CSBStoredData(emptyMap())

    /**
     * The whole file is decoded as UTF-8 JSON. A decode failure propagates out of the read.
     */
    override suspend fun readFrom(input: InputStream): CSBStoredData =
        Json.decodeFromString(input.readBytes().decodeToString())

    /**
     * Packages are encoded through the sealed SaveSettingPackage serializer, so each one keeps its
     * subclass.
     */
    override suspend fun writeTo(t: CSBStoredData, output: OutputStream) =
        output.write(Json.encodeToString(t).encodeToByteArray())
}

/**
 * Whether [flag] is set in [CSB.config].
 */
fun isInFlag(flag: String): Boolean = flag in CSB.config.flags
