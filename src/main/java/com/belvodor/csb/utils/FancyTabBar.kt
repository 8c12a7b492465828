/*
 * Draws a segmented tab bar in Compose that splits the bar's inner length equally among the
 * entries and slides a rounded indicator under the selected slot. FancyTabBar lays the entries out
 * through RowOrColumn, and a draw modifier paints the indicator over them inside an offscreen
 * layer from drawWithLayer. The indicator is blended against the drawn tab content, and taps
 * report the tapped entry's id. The colors default to the Material theme through
 * FancyTabBarDefaults.
 */
package com.belvodor.csb.utils

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.unit.dp

@Composable
fun FancyTabBar(
    modifier: Modifier = Modifier,
    selectedIndex: Int,
    entries: List<FancyTabBarData>,
    colors: FancyTabBarColor = FancyTabBarDefaults.colors(),
    horizontal: Boolean = true,
    onSelected: (String) -> Unit
) {
    // With fewer than two entries nothing is composed at all, so the caller's modifier and
    // onSelected go unused.
    if (entries.size < 2) return

    // Only the cross axis is fixed at 52.dp, so the length of the bar comes from the caller's
    // modifier.
    val size = if (horizontal) {
        Modifier.height(52.dp)
    } else {
        Modifier.width(52.dp)
    }

    BoxWithConstraints(
        modifier = modifier
            .then(size)
            .clip(MaterialTheme.shapes.large)
            .background(
                color = colors.bgColor
            )
            .padding(6.dp)
    ) {
        // The constraints are measured inside the 6.dp padding. For example, a 300dp wide bar
        // leaves 288dp, so three entries get 96dp each.
        val maxTabSize = if (horizontal) maxWidth else maxHeight
        val tabSize = maxTabSize / entries.size

        // The target is the selected slot's start, for example index 2 with 96dp tabs gives 192dp.
        // It animates over 250ms whenever the index or the tab size changes.
        val indicatorOffset by animateDpAsState(
            targetValue = tabSize * selectedIndex,
            animationSpec = tween(
                durationMillis = 250,
                delayMillis = 0,
                easing = FastOutSlowInEasing
            ), label = "indicator offset"
        )

        RowOrColumn(
            horizontal = horizontal,
            modifier = (if (horizontal) {
                Modifier.fillMaxWidth()
            } else {
                Modifier.fillMaxHeight()
            }).drawWithContent {
                // Half the cross-axis size gives the indicator fully round ends.
                val cornerRadius = if (horizontal) this.size.height / 2 else this.size.width / 2

                // The content must be drawn inside the layer before the indicator, so the blend
                // sees it as the destination.
                drawWithLayer(this) {
                    drawContent()

                    // The indicator covers one tab along the main axis and the full cross axis.
                    val targetSize = if (horizontal) {
                        Size(tabSize.toPx(), this.size.height)
                    } else {
                        Size(this.size.width, tabSize.toPx())
                    }
                    val targetOffset = if (horizontal) {
                        Offset(indicatorOffset.toPx(), 0f)
                    } else {
                        Offset(0f, indicatorOffset.toPx())
                    }

                    // SrcOut keeps the indicator only where the tab content was not drawn
                    drawRoundRect(
                        color = colors.indicatorColor,
                        cornerRadius = CornerRadius(cornerRadius),
                        blendMode = BlendMode.SrcOut,
                        topLeft = targetOffset,
                        size = targetSize
                    )
                }
            },
            arrangement = if (horizontal) Arrangement.SpaceBetween else Arrangement.SpaceAround
        ) {
            // Each box is exactly tabSize long, so together they fill the whole length and the
            // arrangement leaves no gaps. That keeps tabSize * index aligned with the matching
            // box.
            entries.forEach { item ->
                Box(
                    modifier = (if (horizontal) {
                        Modifier
                            .width(tabSize)
                            .fillMaxHeight()
                    } else {
                        // In vertical mode the width is not filled, so each tab is at least 42dp
                        // wide.
                        Modifier
                            .height(tabSize)
                            .defaultMinSize(minWidth = 42.dp)
                    }).then(
                        Modifier
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null
                            ) {
                                // Only the id is reported, so the caller must map it back to a new
                                // selectedIndex for the indicator to move.
                                onSelected(item.id)
                            }
                    ),
                    contentAlignment = Alignment.Center
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center
                    ) {
                        item.titleContent()
                    }
                }
            }
        }
    }
}

/**
 * Chooses a Row or a Column from horizontal and passes the same arrangement to whichever axis is
 * the main one.
 */
@Composable
private fun RowOrColumn(
    horizontal: Boolean,
    modifier: Modifier = Modifier,
    arrangement: Arrangement.HorizontalOrVertical,
    content: @Composable () -> Unit
) {
    if (horizontal) {
        Row(
            modifier = modifier,
            horizontalArrangement = arrangement,
            verticalAlignment = Alignment.Top
        ) {
            content()
        }
    } else {
        Column(
            modifier = modifier,
            verticalArrangement = arrangement,
            horizontalAlignment = Alignment.Start
        ) {
            content()
        }
    }
}


// Runs the block in an offscreen layer so blend modes only affect what is drawn inside it
private fun drawWithLayer(scope: ContentDrawScope, block: ContentDrawScope.() -> Unit) {
    with(scope) {
        with(drawContext.canvas.nativeCanvas) {
            // Null bounds make the layer cover the whole canvas, and the returned count marks the
            // save to return to.
            val checkPoint = saveLayer(null, null)
            block()

            // Restoring composites the layer, with the blended result, back onto the real canvas.
            restoreToCount(checkPoint)
        }
    }
}

/**
 * One tab: [id] is what onSelected reports, [titleContent] is drawn inside the tab.
 */
data class FancyTabBarData(
    val id: String,
    val titleContent: @Composable () -> Unit
)

/**
 * The bar background and the indicator fill color used by FancyTabBar.
 */
data class FancyTabBarColor(
    val bgColor: Color,
    val indicatorColor: Color
)

object FancyTabBarDefaults {
    /**
     * This is composable because its defaults read MaterialTheme.colorScheme, so it can only be
     * called during composition.
     */
    @Composable
    fun colors(
        bgColor: Color = MaterialTheme.colorScheme.surfaceContainerHigh,
        indicatorColor: Color = MaterialTheme.colorScheme.primary
    ) = FancyTabBarColor(bgColor, indicatorColor)
}
