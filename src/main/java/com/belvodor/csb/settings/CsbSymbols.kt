/*
 * Exposes the Material Add and Edit icons from Icons.Default under one object for the settings to
 * draw.
 */
package com.belvodor.csb.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Edit

/**
 * Icons the settings draw.
 */
object CsbSymbols {
    val Add = Icons.Default.Add
    val Edit = Icons.Default.Edit
}
