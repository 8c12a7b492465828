/*
 * Provides composable lambdas for previews: two fixed text labels, and a screen-scoped block that
 * builds a local settings controller declaring one switch and default content, then shows it
 * through LocalSettings.
 */
package com.belvodor.csb.preview

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.belvodor.csb.local.LocalSettings
import com.belvodor.csb.local.rememberCustomLocalSettingsController
import com.belvodor.csb.screens.CustomScreen
import com.belvodor.csb.settings.createSwitch

internal val firstText: @Composable () -> Unit = {
		Text("First")
	}

internal val secondText: @Composable () -> Unit = {
		Text("Second")
	}

internal val localSettingsContent: @Composable CustomScreen.CustomScreenScope.() -> Unit = {
					val localController = rememberCustomLocalSettingsController {
						createSwitch("l_sw") {
							title = "Local Switch"
						}
						useDefaultContent()
					}
					LocalSettings(
						localController = localController
					)
	}
