package com.belvodor.csb

import com.belvodor.csb.persistence.SaveSettingPackage
import com.belvodor.csb.screens.ScreenAttribute
import java.nio.file.Files
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlin.io.path.writeText

/**
 * Сохранение в JSON
 *
 * Сохранение настроек в виде JSON файлов
 *
 * Эта функция проходится по каждому экрану в куче экранов [CSB.navigationModel],
 * для каждой настройки на экране вызывается saveLogic, а результаты каждого экрана сохраняются в отдельный JSON файл.
 *
 *
 * @see saveWithJsonOneFile
 * @see SaveSettingPackage
*/
suspend fun saveDataWithJson() {
    withContext(Dispatchers.IO) {
        // With the "disableStored" flag set nothing is written at all and existing files are left
        // as they are.
        if (isInFlag("disableStored")) {
            return@withContext
        }

        // Files go under the app's private files directory, in the subfolder named by
        // config.savePatch.
        val csbDir = CSB.context.filesDir.toPath().resolve(CSB.config.savePatch)

        // Создаем папку, если ее нет
        if (!Files.exists(csbDir)) {
            // createDirectories also creates missing parents and does nothing if the folder
            // already exists.
            Files.createDirectories(csbDir)
        }

        CSB.navigationModel.screenHeap.value.forEach { screen ->
            if (screen.attribute?.contains(ScreenAttribute.Unstored) == true) return@forEach

            // One file per screen, named from its id without an extension, e.g. screen "main"
            // gives "csb_main".
            val screenFile = csbDir.resolve("csb_${screen.id}")

            // Вызываем для каждой настройки saveLogic и собираем результат
            val jsonPackageList = screen.settings
                .flatMap { block -> block.settings }
                .mapNotNull { setting -> setting.saveLogic() }

            // Если список не пуст, сериализуем и записываем в файл.
            // Если список пустой, файл прошлого сохранения удаляется (новый не создастся).
            if (jsonPackageList.isNotEmpty()) {
                // Unstored screens are skipped above, so their old files stay.
                val json = Json.encodeToString(jsonPackageList)
                screenFile.writeText(json)
            } else Files.deleteIfExists(screenFile)
        }
    }
}
