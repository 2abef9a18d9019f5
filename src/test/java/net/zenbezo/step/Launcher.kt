// The start: launches MainActivity under Robolectric as Android launches it, writes a screenshot of the
// screen that it shows to target/main-screen.png and prints what the screen reads. Run it with the
// README's start command; the default test run leaves it out.
package net.zenbezo.step

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.FileOutputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {
    @Test
    fun start() {
        mediaInfoForPlayers()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        FileOutputStream("target/main-screen.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val fields = listOf(R.id.editBpm, R.id.editSets, R.id.editPhaseCount, R.id.editInterval)
            .map { activity.findViewById<EditText>(it).text }
        println("Main screen: status '${activity.findViewById<TextView>(R.id.statusText).text}', fields $fields, screenshot target/main-screen.png")
    }
}
