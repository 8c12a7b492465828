/*
 * Runs the library preview as a desktop window by driving it through JUnit. main asks AWT for its
 * headless answer first, then runs ExampleWindow with JUnitCore so that RobolectricTestRunner
 * supplies an Android application. The one test opens a Compose window showing CsbPreview inside
 * MaterialTheme, with LocalClipboard backed by that application. The exit code is 0 only when the
 * run succeeded.
 */
package com.belvodor.csb.example

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.AndroidClipboard
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import com.belvodor.csb.preview.CsbPreview
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Opens the preview in a window, with Robolectric as the Android host.
 */
fun main() {
    // RobolectricTestRunner forces headless AWT when it loads; asking first fixes AWT's answer.
    java.awt.GraphicsEnvironment.isHeadless()
    val result = JUnitCore.runClasses(ExampleWindow::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

@RunWith(RobolectricTestRunner::class)
class ExampleWindow {
    @Test
    fun show() {
        val context = RuntimeEnvironment.getApplication()
        application {
            Window(
                onCloseRequest = ::exitApplication,
                title = "Compose settings builder",
                state = rememberWindowState(height = 760.dp)
            ) {
                MaterialTheme {
                    // AndroidClipboard needs an Android Context, which the Robolectric application
                    // supplies here.
                    CompositionLocalProvider(LocalClipboard provides AndroidClipboard(context)) {
                        Surface { CsbPreview() }
                    }
                }
            }
        }
    }
}
