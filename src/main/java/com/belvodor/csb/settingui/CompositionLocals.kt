package com.belvodor.csb.settingui

import androidx.compose.runtime.compositionLocalOf
import com.belvodor.csb.DebugData
import com.belvodor.csb.settings.utils.GroupItemClip
import com.belvodor.csb.styles.CSBStyle
import com.belvodor.csb.styles.ClassicLight
import com.belvodor.csb.styles.SettingsStyle

/**
 * Used when no provider sets a style, so settings drawn outside a styled screen still have a
 * style.
 */
val LocalSettingsStyle = compositionLocalOf<SettingsStyle> { CSBStyle.ClassicLight }

/**
 * Where the drawn setting sits in its group; a lone setting is Full.
 */
val LocalGroupPosition = compositionLocalOf { GroupItemClip.Full }

/**
 * When set, DefaultContainer shows this data over the setting.
 */
val LocalDebugData = compositionLocalOf<DebugData?> { null }
