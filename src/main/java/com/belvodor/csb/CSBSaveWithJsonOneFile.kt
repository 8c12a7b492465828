package com.belvodor.csb

import com.belvodor.csb.persistence.CSBStoredData
import com.belvodor.csb.persistence.SaveSettingPackage
import com.belvodor.csb.screens.ScreenAttribute
import java.nio.file.Files
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlin.io.path.writeText

/**
 * Сохранение в JSON в виде одного файла
 *
 * Сохранение настроек в виде одного JSON файла
 *
 * Эта функция проходится по каждому экрану в куче экранов [CSB.navigationModel],
 * для каждой настройки на экране вызывается saveLogic, а потом они все сохраняются в один JSON файл.
 *
 * @see saveDataWithJson
 * @see SaveSettingPackage
 */
suspend fun saveWithJsonOneFile() {
    withContext(Dispatchers.IO) {
        // With "disableStored" set the existing settings file is left untouched.
        if (isInFlag("disableStored")) {
            return@withContext
        }
        val csbDir = CSB.context.filesDir.toPath().resolve(CSB.config.savePatch)

        // Создаем папку, если ее нет
        if (!Files.exists(csbDir)) {
            Files.createDirectories(csbDir)
        }

        // Unlike saveDataWithJson, every screen goes into this single file, which is overwritten
        // on each save.
        val csbFile = csbDir.resolve("csb_settings.json")
        // The map is built from scratch, so screens that are absent, Unstored or have nothing to
        // save disappear from the file after this write.
        val storedDataMap = mutableMapOf<String, List<SaveSettingPackage>>()

        CSB.navigationModel.screenHeap.value.forEach { screen ->
            if (screen.attribute?.contains(ScreenAttribute.Unstored) == true) {
                return@forEach
            }

            // Вызываем для каждой настройки saveLogic и собираем результат
            val jsonPackageList = screen.settings
                .flatMap { block -> block.settings }
                .mapNotNull { setting -> setting.saveLogic() }

            // Если список не пуст, добавляем данные в мапу
            if (jsonPackageList.isNotEmpty()) {
                storedDataMap[screen.id] = jsonPackageList
            }
        }

        // Создаем объект-обертку и сериализуем его
        val storedData = CSBStoredData(screenSettings = storedDataMap)
        // Wrapping in CSBStoredData gives the file the same structure as the DataStore contents,
        // keyed by screen id.
        val json = Json.encodeToString(storedData)

        // Записываем результат в файл
        csbFile.writeText(json)
    }
}
