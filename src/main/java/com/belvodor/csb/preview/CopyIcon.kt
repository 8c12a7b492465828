/*
 * Holds a composable that draws the copy drawable resource as an icon described as "copy".
 */
package com.belvodor.csb.preview

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource

import com.belvodor.csb.R

internal val copyIcon: @Composable () -> Unit = {
			Icon(
				painter = painterResource(R.drawable.copy),
				contentDescription = "copy"
			)
		}
