/*
 * A ScreenBuilderScope that also carries the LocalSettingsController the screen is built for.
 */
package com.belvodor.csb.local

import com.belvodor.csb.CsbDslMarkers
import com.belvodor.csb.screens.ScreenBuilderScope

@CsbDslMarkers
class LocalScreenBuilderScope(
    val localSettingsController: LocalSettingsController
) : ScreenBuilderScope()
