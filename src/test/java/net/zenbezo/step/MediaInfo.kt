// Gives Robolectric's MediaPlayer the length of each sound: the background music at BGM_URI plays for
// ten minutes, longer than a run idles; the cues for 100 ms.
package net.zenbezo.step

import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

const val BGM_URI = "content://media/external/audio/media/1"

fun mediaInfoForPlayers() = ShadowMediaPlayer.setMediaInfoProvider { source ->
    ShadowMediaPlayer.MediaInfo(if (source == DataSource.toDataSource(BGM_URI)) 600_000 else 100, 0)
}
