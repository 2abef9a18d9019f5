// Helpers shared by the tests and the launcher.
package net.zenbezo.step

import android.app.Activity
import android.widget.Button
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

const val BGM_URI = "content://media/external/audio/media/1"

/**
 * Gives Robolectric's MediaPlayer the length of each sound: the background music at BGM_URI plays for
 * ten minutes, longer than a run idles; the cues for 100 ms.
 */
fun mediaInfoForPlayers() = ShadowMediaPlayer.setMediaInfoProvider { source ->
    ShadowMediaPlayer.MediaInfo(if (source == DataSource.toDataSource(BGM_URI)) 600_000 else 100, 0)
}

/** Opens a screen the way the user does: a click on the main screen's button, then the activity it starts. */
fun <T : Activity> openFromMain(button: Int, screen: Class<T>): T {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    main.findViewById<Button>(button).performClick()
    return Robolectric.buildActivity(screen, shadowOf(main).nextStartedActivity).setup().get()
}
