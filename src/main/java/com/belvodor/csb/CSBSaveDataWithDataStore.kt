package com.belvodor.csb

import com.belvodor.csb.persistence.CSBStoredData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Сохранение данных DataStore
 *
 * Эта функция вызывает [updateStoredData] на хранилище и его данных
 *
 * @return Обновленные данные хранилища
 *
 * @see updateStoredData
*/
suspend fun saveDataWithDataStore(): CSBStoredData {
    // DataStore file access runs on the IO dispatcher so callers on the main thread are not
    // blocked.
    return withContext(Dispatchers.IO) {
        // updateData applies the transform atomically over the latest stored value and returns
        // what was written.
        CSB.getCsbDataStore(CSB.context).updateData { currentData ->
            updateStoredData(currentData)
        }
    }
}
