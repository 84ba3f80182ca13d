/*
 * Starts the app on a 360×640 dp xhdpi screen with native graphics and lets it run for two
 * seconds. It then draws the window's decor view into a bitmap and saves it as
 * target/screenshot.png under the working directory. It checks nothing itself; an exception while
 * launching, drawing or writing is what fails it.
 */
package com.callavex.man.suit.photo.editor

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Starts the app on the host: mvn -q test -Dtest=RunApp  ->  target/screenshot.png */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class RunApp {
    @Test
    fun run() {
        TestSupport.startServer()
        val activity = TestSupport.launch()
        TestSupport.settle(2_000) { false }
        val decor = activity.window.decorView
        val shot = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(shot))
        val out = File(System.getProperty("user.dir"), "target/screenshot.png")
        out.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot ${shot.width}x${shot.height} -> $out")
    }
}
