// Stand-in for androidx.media3.common (AudioAttributes, C, MediaItem, Player): the members that the app
// calls, with the platform's own values for usages and content types.
package androidx.media3.common

import android.net.Uri

class AudioAttributes private constructor(val usage: Int, val contentType: Int) {
    class Builder {
        private var usage = android.media.AudioAttributes.USAGE_MEDIA
        private var contentType = android.media.AudioAttributes.CONTENT_TYPE_UNKNOWN

        fun setUsage(usage: Int) = apply { this.usage = usage }
        fun setContentType(contentType: Int) = apply { this.contentType = contentType }
        fun build() = AudioAttributes(usage, contentType)
    }
}

object C {
    const val USAGE_ASSISTANCE_NAVIGATION_GUIDANCE = android.media.AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE
    const val AUDIO_CONTENT_TYPE_SPEECH = android.media.AudioAttributes.CONTENT_TYPE_SPEECH
}

class MediaItem private constructor(val uri: Uri) {
    companion object {
        fun fromUri(uri: Uri) = MediaItem(uri)
    }
}

interface Player {
    interface Listener {
        fun onPlaybackStateChanged(state: Int) {}
    }

    companion object {
        const val REPEAT_MODE_ALL = 2
        const val STATE_ENDED = 4
    }
}
