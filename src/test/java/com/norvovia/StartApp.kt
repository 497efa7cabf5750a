/*
 * Boots the app under Robolectric with native graphics and walks it as a first launch would. The
 * launcher activity comes from the package manager. If it starts another screen, that one is
 * opened and its consent dialog is accepted by ticking cb_agree and tapping btn_agree, and any
 * screen started next is opened in turn. After four seconds of looper time, the visible texts are
 * printed and the root view is drawn into a PNG. main runs the same test outside a build tool.
 */
package com.norvovia

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import appcontext.AppContextHolder
import com.norvovia.network.TestBackend
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * Starts the program the way Android would (README "Start"): the stand-in backend, the manifest's
 * Application, then the launcher activity from the package manager, through first-run consent to
 * the home screen; prints the texts on screen and saves target/home-screenshot.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private fun run(seconds: Long) {
        // Each step advances the looper clock by 100 ms. For example, run(4) takes 40 steps, so
        // four simulated seconds and at least 0.8 s of real time.
        repeat((seconds * 10).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    private fun start(intent: Intent): Activity {
        // The class named by the intent's component is loaded by name, and asSubclass fails for
        // anything that is not an Activity.
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun texts(view: View, out: MutableList<String>): List<String> {
        // A view that is not visible hides its whole subtree from the output, and blank texts are
        // skipped.
        if (view.visibility == View.VISIBLE) {
            if (view is TextView && view.text.isNotBlank()) out += view.text.toString()
            if (view is ViewGroup) (0 until view.childCount).forEach { texts(view.getChildAt(it), out) }
        }
        return out
    }

    @Test
    fun start() {
        // The stub is read before any screen is built.
        TestBackend.stub
        val context = AppContextHolder.getContext()
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        println("Launcher: ${launcher.component!!.className}")
        var screen = start(launcher)
        run(1)
        // With no started activity the launcher itself stays as the screen and consent is skipped.
        shadowOf(screen).nextStartedActivity?.let { guide ->
            screen = start(guide)
            run(1)
            val consent = ShadowDialog.getLatestDialog()
            println("Consent dialog: " + texts(consent.window!!.decorView, mutableListOf()).joinToString(" | "))
            // The box is ticked before the agree button is clicked.
            consent.findViewById<CheckBox>(R.id.cb_agree)!!.isChecked = true
            consent.findViewById<View>(R.id.btn_agree)!!.performClick()
            shadowOf(screen).nextStartedActivity?.let { home -> screen = start(home) }
        }
        run(4)
        val root = screen.window.decorView
        println("Screen: ${screen.javaClass.name}")
        println("Texts: " + texts(root, mutableListOf()).joinToString(" | "))
        // Bitmap.createBitmap rejects a zero width or height, so an unlaid-out root still yields a
        // one-pixel image.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/home-screenshot.png").absoluteFile
        // Creates target/ if missing so the PNG can be written.
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $file")
        TestBackend.stub.stop()
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // Exits with 0 on success and 1 on any failure after printing each trace.
            val result = JUnitCore.runClasses(StartApp::class.java)
            result.failures.forEach { println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
