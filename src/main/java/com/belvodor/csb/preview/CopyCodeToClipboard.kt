/*
 * Puts a block's current code on the clipboard as plain text labelled "Code"; it must run in a
 * coroutine.
 */
package com.belvodor.csb.preview

import android.content.ClipData
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.Clipboard

private suspend fun copyCodeToClipboard(
    clipboard: Clipboard,
    codeBlock: CodeBlock,
) {
    val clipEntry = ClipEntry(ClipData.newPlainText("Code", codeBlock.code))
    clipboard.setClipEntry(clipEntry)
}
