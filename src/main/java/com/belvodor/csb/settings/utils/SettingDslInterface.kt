package com.belvodor.csb.settings.utils

/**
 * Scopes that settings can be registered in.
 */
interface SettingDslInterface {
    /**
     * The token keeps the concrete setting type, so callers can reach it as that type through
     * `.register().setting`.
     */
    fun <T : ComposeSetting<*>> T.register(): SettingToken<T>
}

/**
 * Returned by a registration; holds the registered setting.
 */
class SettingToken<T : ComposeSetting<*>>(val setting: T)
