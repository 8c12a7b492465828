// Host stand-in: Android Compose's painterResource(id), absent from desktop Compose. It finds the
// drawable's name from the generated R class and loads drawable/<name>.png from the classpath.
package androidx.compose.ui.res

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter

@Composable
fun painterResource(id: Int): Painter = remember(id) {
    val name = Class.forName("com.belvodor.csb.R\$drawable").fields.first { it.getInt(null) == id }.name
    // Only PNGs load here; Android's painterResource also loads vector XML drawables.
    val stream = Thread.currentThread().contextClassLoader.getResourceAsStream("drawable/$name.png")
        ?: error("drawable/$name.png is not on the classpath")
    BitmapPainter(stream.use(::loadImageBitmap))
}
