/*
 * Draws a settings screen from a LocalSettingsController. A CustomScreen renders itself; any other
 * screen supplies groups that are laid out one after another in a single column. The chosen
 * SettingsStyle is provided through LocalSettingsStyle, so every nested setting UI reads it. Each
 * setting is wrapped with LocalGroupPosition, which tells it whether it is the first, last, only
 * or a middle item of its group. Group visibility and a FragmentedGroup's current fragment are
 * collected as state, so the column recomposes when either changes.
 */
package com.belvodor.csb.local

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier

import com.belvodor.csb.screens.CustomScreen
import com.belvodor.csb.screens.FragmentedGroup
import com.belvodor.csb.screens.Group
import com.belvodor.csb.settings.utils.GroupItemClip
import com.belvodor.csb.settingui.LocalGroupPosition
import com.belvodor.csb.settingui.LocalSettingsStyle
import com.belvodor.csb.styles.CSBStyle
import com.belvodor.csb.styles.Material3
import com.belvodor.csb.styles.SettingsStyle

/**
 * Passing null for scrollState leaves the column unscrollable; the default keeps its scroll
 * position across recompositions.
 */
@Composable
fun LocalSettings(
    localController: LocalSettingsController,
    modifier: Modifier = Modifier,
    paddingValues: PaddingValues = PaddingValues.Zero,
    scrollState: ScrollState? = rememberScrollState(),
    style: SettingsStyle = CSBStyle.Material3()
) {
    val screen = localController.screen
    CompositionLocalProvider(
        LocalSettingsStyle provides style
    ) {
        // Caller padding wraps the screen's own padding, and both come before verticalScroll, so
        // they stay fixed while the content scrolls; the style's spacing separates every child,
        // group titles included.
        Column(
            modifier = modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(screen.paddingValues)
                .then(
                    if (scrollState != null) Modifier.verticalScroll(scrollState)
                    else Modifier
                ),
            verticalArrangement = Arrangement.spacedBy(
                style.interItemSpacing
            )
        ) {
            // Groups are read only for non-custom screens; a CustomScreen's settings list is never
            // drawn here.
            if (screen is CustomScreen) screen.Render()
            else
                screen.settings.forEach { group ->

                    if (group.hide.collectAsState().value) return@forEach

                    // Groups whose hide state is true were skipped just above; because that flag
                    // is collected as state, a group reappears when it clears.
                    when (group) {
                        is FragmentedGroup -> {
                            // Positions are computed inside AnimatedContent, from the fragment
                            // being drawn, so each fragment of a transition keeps its own ids.
                            val groupSettings by group.currentFragment.collectAsState()

                            // The title sits outside AnimatedContent, so it stays put while
                            // fragments swap.
                            group.groupTitle?.UI(Modifier)

                            AnimatedContent(
                                targetState = groupSettings,
                                modifier = Modifier
                                    .then(group.modifier)
                                    .padding(group.paddingValues)
                            ) { fragment ->
                                val firstId = fragment.settings.firstOrNull()?.id ?: return@AnimatedContent
                                // Reached only when the fragment has at least one setting, so
                                // last() cannot throw; an empty fragment draws nothing, though its
                                // title above still shows.
                                val lastId = fragment.settings.last().id

                                // Ids a, b, c give First, None, Last, and a single setting gets
                                // Full. Matching is by id, so any setting sharing the last item's
                                // id is also marked Last.
                                fragment.settings.forEach { setting ->
                                    CompositionLocalProvider(
                                        LocalGroupPosition provides
                                                if (firstId == lastId) GroupItemClip.Full
                                                else if (setting.id == lastId) GroupItemClip.Last
                                                else if (setting.id == firstId) GroupItemClip.First
                                                else GroupItemClip.None
                                    ) {
                                        setting.UI(Modifier)
                                    }
                                }
                            }
                        }

                        is Group -> {
                            val groupItems = group.settings
                            group.groupTitle?.UI(Modifier)

                            // An empty group still shows its title, because this return comes
                            // after the title is drawn.
                            val firstId = groupItems.firstOrNull()?.id ?: return@forEach
                            val lastId = groupItems.last().id

                            // Same clip rule as for fragments: Full is checked before Last, and
                            // Last before First.
                            groupItems.forEach { setting ->
                                CompositionLocalProvider(
                                    LocalGroupPosition provides
                                            if (lastId == firstId) GroupItemClip.Full
                                            else if (setting.id == lastId) GroupItemClip.Last
                                            else if (setting.id == firstId) GroupItemClip.First
                                            else GroupItemClip.None
                                ) {
                                    setting.UI(Modifier)
                                }
                            }
                        }
                    }
                }
        }
    }

}
