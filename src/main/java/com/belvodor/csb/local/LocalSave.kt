package com.belvodor.csb.local

import com.belvodor.csb.persistence.SaveSettingPackage

/**
 * data-класс для локального сохранения
 *
 * Аргументы:
 *  [savePackages] - список [SaveSettingPackage]
 **/
data class LocalSave(
    val savePackages: List<SaveSettingPackage>
)
