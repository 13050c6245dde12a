package com.cylevex.livetv

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.onRoot
import org.junit.Test

/**
 * The start command's launcher: runs the API stand-in on 127.0.0.1 and MainActivity under Robolectric
 * pointed at it, then prints what the first screen shows.
 */
class StartApp : AppTestBase() {
    @Test
    fun start() {
        waitFor { !it.isLoading }
        compose.waitForIdle()
        println("API stand-in: ${System.getProperty(MainActivity.API_URL_PROPERTY)}")
        println("First screen of MainActivity:")
        printTexts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
    }

    private fun printTexts(node: SemanticsNode) {
        if (node.boundsInWindow.right <= 0f) return // the closed drawer
        val texts = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().map { "[$it]" }
        texts.forEach { println("  $it") }
        node.children.forEach { printTexts(it) }
    }
}
