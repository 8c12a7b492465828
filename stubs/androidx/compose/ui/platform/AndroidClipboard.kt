// Host stand-in: the Clipboard that Android Compose provides, absent from desktop Compose (whose
// clipboard drops a ClipEntry holding android ClipData). It hands the entry's ClipData to
// Android's ClipboardManager and reads it back from there.
package androidx.compose.ui.platform

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

class AndroidClipboard(context: Context) : Clipboard {
    private val clipboardManager = context.getSystemService(ClipboardManager::class.java)!!

    override val nativeClipboard: NativeClipboard
        get() = clipboardManager

    override suspend fun getClipEntry(): ClipEntry? = clipboardManager.primaryClip?.let { ClipEntry(it) }

    override suspend fun setClipEntry(clipEntry: ClipEntry?) {
        if (clipEntry == null) clipboardManager.clearPrimaryClip()
        else clipboardManager.setPrimaryClip(clipEntry.nativeClipEntry as ClipData)
    }
}
