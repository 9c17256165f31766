package com.example.hfznetworkapp

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.StandInServer

/**
 * The start command (see README): not a test. Starts the stand-in server, points ApiClient at it,
 * launches MainActivity under Robolectric, lets the splash finish, prints the texts of the screen
 * it lands on and saves a PNG of it as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {
    private val server = StandInServer()
    /**
     * A field initialiser runs before the rule launches MainActivity, so the app's first requests
     * already go to this server.
     */
    private val baseUrl = server.start().also { System.setProperty("hfz.api.base", it) }

    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        val hasText = SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)
        // Waits up to 30 seconds for any node with text, meaning the first screen has been
        // composed.
        rule.waitUntil(30_000) { rule.onAllNodes(hasText).fetchSemanticsNodes().isNotEmpty() }
        // Lets the screen's own requests to the stand-in come back and be shown
        repeat(60) { Thread.sleep(50); rule.waitForIdle() }
        println("Stand-in server: $baseUrl")
        // The unmerged tree prints texts that a merged parent would combine into one node.
        rule.onAllNodes(hasText, useUnmergedTree = true).fetchSemanticsNodes().forEach { node ->
            println(node.config[SemanticsProperties.Text].joinToString(" "))
        }
        val view = rule.activity.findViewById<View>(android.R.id.content)!!
        // The bitmap matches the content view, whose size is fixed by the w411dp-h891dp
        // qualifiers.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The relative path resolves against the working directory of the test run.
        val png = File("target/start-screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${png.absolutePath}")
        server.stop()
    }
}
