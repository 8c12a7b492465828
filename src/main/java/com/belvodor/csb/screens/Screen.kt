package com.belvodor.csb.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.belvodor.csb.settings.utils.ComposeSetting
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

enum class ScreenAttribute {
    /**
     * The save functions skip the screen.
     */
    Unstored
}

/**
 * Returned by a custom screen's builder block once its content is chosen.
 */
class ContentConfiguredToken

/**
 * A screen of settings, drawn group by group.
 */
open class Screen(
    val id: String,
    val attribute: List<ScreenAttribute>? = null,
    val paddingValues: PaddingValues = PaddingValues.Zero,
    val settings: List<Group>
)

/**
 * Settings drawn together, after the optional [groupTitle].
 */
open class Group(
    val settings: List<ComposeSetting<*>>,
    val groupTitle: ComposeSetting<*>? = null,
    val modifier: Modifier = Modifier,
    val paddingValues: PaddingValues = PaddingValues.Zero
) {
    /**
     * Groups start shown. Visibility is held as a StateFlow so the UI can observe it.
     */
    private val _hide = MutableStateFlow(false)
    val hide: StateFlow<Boolean> = _hide.asStateFlow()

    /**
     * Setting the current value again emits nothing, since StateFlow drops equal values.
     */
    fun hide(state: Boolean) {
        _hide.value = state
    }
}

/**
 * A group that shows one of its fragments at a time, the first one until [setFragment] is called;
 * its [settings] are those of all fragments.
 */
class FragmentedGroup(
    val fragments: List<Fragment>,
    groupTitle: ComposeSetting<*>? = null,
    modifier: Modifier = Modifier,
    paddingValues: PaddingValues = PaddingValues.Zero
) : Group(fragments.flatMap { it.settings }, groupTitle, modifier, paddingValues) {
    // As a data class, two fragments with the same id and settings are equal, so selecting the
    // current fragment again emits nothing.
    data class Fragment(val id: String, val settings: List<ComposeSetting<*>>)

    // first() throws NoSuchElementException on an empty list, so a FragmentedGroup needs at least
    // one fragment.
    private val _currentFragment = MutableStateFlow(fragments.first())
    val currentFragment: StateFlow<Fragment> = _currentFragment.asStateFlow()

    fun setFragment(id: String) {
        /**
         * An unknown id throws NoSuchElementException and leaves the current fragment unchanged.
         * With duplicate ids, the first match wins.
         */
        _currentFragment.value = fragments.first { it.id == id }
    }
}

/**
 * A screen that draws its own [content]; the content can place all settings with AllSettings().
 */
class CustomScreen(
    id: String,
    attribute: List<ScreenAttribute>? = null,
    paddingValues: PaddingValues = PaddingValues.Zero,
    settings: List<Group>,
    private val content: @Composable CustomScreenScope.() -> Unit
) : Screen(id, attribute, paddingValues, settings) {

    @Composable
    fun Render() {
        // A fresh scope wrapping this screen is created on every composition.
        CustomScreenScope(this).content()
    }

    class CustomScreenScope internal constructor(private val screen: Screen) {
        /**
         * Each group's title, then its settings, in the caller's layout.
         */
        @Composable
        fun AllSettings() {
            // Every group is drawn here whatever its hide state. For a FragmentedGroup this
            // includes every fragment's settings, because settings holds all of them.
            screen.settings.forEach { group ->
                group.groupTitle?.UI(Modifier)
                group.settings.forEach { it.UI(Modifier) }
            }
        }
    }
}
