/*
 * Collects the groups declared in a screen's builder block and turns them into a Screen. group and
 * fragmentedGroup each run a nested builder, wrap the settings it collected, append the result to
 * a private list and return it. build then takes a copy of that list together with the chosen
 * padding. NavigationModel.addScreen applies the block first and calls build after it.
 */
package com.belvodor.csb.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.Modifier
import com.belvodor.csb.CsbDslMarkers
import com.belvodor.csb.settings.utils.ComposeSetting
import com.belvodor.csb.settings.utils.SettingBuilder

/**
 * Builds a screen's groups, in the order they are declared.
 */
@CsbDslMarkers
open class ScreenBuilderScope {
    var paddingValues: PaddingValues = PaddingValues.Zero
    private val groups = mutableListOf<Group>()

    fun group(groupTitle: ComposeSetting<*>? = null, groupBuilder: SettingBuilder.() -> Unit): Group =
        Group(SettingBuilder().apply(groupBuilder).settings.toList(), groupTitle).also { groups += it }

    fun fragmentedGroup(
        groupTitle: ComposeSetting<*>? = null,
        modifier: Modifier = Modifier,
        paddingValues: PaddingValues = PaddingValues.Zero,
        groupBuilder: FragmentedGroupBuilderScope.() -> Unit
    ): FragmentedGroup = FragmentedGroup(
        FragmentedGroupBuilderScope().apply(groupBuilder).fragments.toList(), groupTitle, modifier, paddingValues
    ).also { groups += it }

    /**
     * toList copies the list, so groups added after build do not reach the built screen.
     */
    internal fun build(id: String, attribute: List<ScreenAttribute>?): Screen =
        Screen(id, attribute, paddingValues, groups.toList())

    @CsbDslMarkers
    class FragmentedGroupBuilderScope {
        internal val fragments = mutableListOf<FragmentedGroup.Fragment>()

        // Fragments keep their declaration order, and FragmentedGroup shows the first one until
        // setFragment is called.
        fun fragment(id: String, fragmentBuilder: SettingBuilder.() -> Unit) {
            fragments += FragmentedGroup.Fragment(id, SettingBuilder().apply(fragmentBuilder).settings.toList())
        }
    }
}
