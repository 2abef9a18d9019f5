// Stand-in for androidx.media3.exoplayer.ExoPlayer on android.media.MediaPlayer: one item at a time,
// prepared in the background and played as soon as it is ready; REPEAT_MODE_ALL loops it, and the
// listeners hear STATE_ENDED when it plays to its end. Audio focus is never requested.
package androidx.media3.exoplayer

import android.content.Context
import android.media.MediaPlayer
import androidx.media3.common.AudioAttributes
import androidx.media3.common.MediaItem
import androidx.media3.common.Player

class ExoPlayer private constructor(private val context: Context) : Player {
    class Builder(private val context: Context) {
        fun build() = ExoPlayer(context)
    }

    private val mediaPlayer = MediaPlayer()
    private val listeners = mutableListOf<Player.Listener>()
    private var prepared = false
    private var playWhenReady = false
    private var audioAttributes: android.media.AudioAttributes? = null
    var repeatMode = 0 // off
    var volume = 1f
        set(value) {
            field = value
            mediaPlayer.setVolume(value, value)
        }

    init {
        mediaPlayer.setOnPreparedListener {
            prepared = true
            if (playWhenReady) it.start()
        }
        mediaPlayer.setOnCompletionListener { listeners.toList().forEach { it.onPlaybackStateChanged(Player.STATE_ENDED) } }
    }

    fun setAudioAttributes(audioAttributes: AudioAttributes, handleAudioFocus: Boolean) {
        this.audioAttributes = android.media.AudioAttributes.Builder()
            .setUsage(audioAttributes.usage)
            .setContentType(audioAttributes.contentType)
            .build()
    }

    fun setMediaItem(mediaItem: MediaItem) {
        prepared = false
        mediaPlayer.reset()
        mediaPlayer.setDataSource(context, mediaItem.uri)
    }

    fun prepare() {
        audioAttributes?.let { mediaPlayer.setAudioAttributes(it) }
        // Repeat mode is read only here, so a later change does nothing in this stub; ExoPlayer
        // applies it at once.
        mediaPlayer.isLooping = repeatMode == Player.REPEAT_MODE_ALL
        mediaPlayer.setVolume(volume, volume)
        mediaPlayer.prepareAsync()
    }

    fun play() {
        playWhenReady = true
        if (prepared) mediaPlayer.start()
    }

    fun addListener(listener: Player.Listener) {
        listeners.add(listener)
    }

    fun stop() {
        // ExoPlayer's stop() keeps playWhenReady; here play() must be called again after the next
        // prepare().
        playWhenReady = false
        prepared = false
        mediaPlayer.stop()
    }

    fun release() = mediaPlayer.release()
}
