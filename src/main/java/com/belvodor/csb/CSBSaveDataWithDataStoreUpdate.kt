package com.belvodor.csb

import com.belvodor.csb.persistence.CSBStoredData
import com.belvodor.csb.screens.ScreenAttribute

/**
*Обновление данных в хранилище
 *
 * Эта функция обходит все экраны и обновляет их настройки в переданном [currentData]
 *
 * @param currentData Данные из хранилища
 *
 * @return Обновленные данные хранилища
*/
fun updateStoredData(currentData: CSBStoredData): CSBStoredData {
    // Starting from a copy of the stored map keeps entries for screens that are not in the current
    // screen heap, so their saved settings survive this update.
    val updatedMap = currentData.screenSettings.toMutableMap()

    // Проходимся по каждому экрану
    CSB.navigationModel.screenHeap.value.forEach { screen ->
        if (screen.attribute?.contains(ScreenAttribute.Unstored) == true) {
            // An Unstored screen drops any entry saved earlier, so stale settings for it are not
            // kept in the store.
            updatedMap.remove(screen.id)
            return@forEach // Пропускаем текущий экран
        }

        // Вызываем для каждой настройки saveLogic и собираем результат
        val jsonPackageList = screen.settings
            .flatMap { block -> block.settings }
            .mapNotNull { setting -> setting.saveLogic() }

        // Если список не пуст, добавляем данные в мапу
        if (jsonPackageList.isNotEmpty()) {
            // The screen's whole list replaces the old one; an empty result removes the entry
            // instead of storing an empty list.
            updatedMap[screen.id] = jsonPackageList
        } else {
            // Если данных нет, удаляем запись для этого экрана
            updatedMap.remove(screen.id)
        }
    }

    // Positional copy: the first constructor parameter of CSBStoredData must stay the screen
    // settings map.
    val newStoredData = currentData.copy(updatedMap)
    return newStoredData
}
