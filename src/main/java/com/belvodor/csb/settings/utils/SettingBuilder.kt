/*
 * Collects settings into one list in registration order, returning each one wrapped in a
 * SettingToken.
 */
package com.belvodor.csb.settings.utils

import com.belvodor.csb.CsbDslMarkers

@CsbDslMarkers
open class SettingBuilder: SettingDslInterface {
    private val settingList: MutableList<ComposeSetting<*>> = mutableListOf()
    val settings get() = settingList

    internal fun<T: ComposeSetting<*>> addToHeap(setting: T): SettingToken<T> {
        settingList.add(setting)
        return SettingToken(setting)
    }

    /**
     * Extension form lets DSL blocks call register() directly on a setting; duplicates are
     * appended again.
     */
    override fun <T : ComposeSetting<*>> T.register(): SettingToken<T> {
        return addToHeap(this)
    }
}
