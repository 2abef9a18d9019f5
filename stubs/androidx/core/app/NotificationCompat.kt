// Stand-in for androidx.core.app.NotificationCompat.Builder: android.app.Notification.Builder on the
// given channel.
package androidx.core.app

import android.app.Notification
import android.content.Context

class NotificationCompat {
    class Builder(context: Context, channelId: String) {
        private val builder = Notification.Builder(context, channelId)

        fun setContentTitle(title: CharSequence?) = apply { builder.setContentTitle(title) }
        fun setContentText(text: CharSequence?) = apply { builder.setContentText(text) }
        fun setSmallIcon(icon: Int) = apply { builder.setSmallIcon(icon) }
        fun setOngoing(ongoing: Boolean) = apply { builder.setOngoing(ongoing) }

        // The platform builder has no silent flag: a silent notification alerts only once.
        fun setSilent(silent: Boolean) = apply { builder.setOnlyAlertOnce(silent) }

        fun build(): Notification = builder.build()
    }
}
