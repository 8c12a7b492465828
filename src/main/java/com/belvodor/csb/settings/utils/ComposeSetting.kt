package com.belvodor.csb.settings.utils

/**
 * Base abstract class of any setting.
 */
abstract class ComposeSetting<T>(val independentObject: Boolean = false) :
    ComposeSettingInterface<T> {

}
