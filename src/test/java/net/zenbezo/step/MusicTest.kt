/*
 * Opens the song list from the main screen's JpopButton and checks its first link. The link opens
 * the video in the YouTube app, or in any viewer when that app cannot be started, and the screen
 * closes after a link or its back button.
 */
package net.zenbezo.step

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.text.Spanned
import android.text.style.URLSpan
import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MusicTest {
    private fun openSongs() = openFromMain(R.id.JpopButton, Music::class.java)

    private fun clickFirstLink(music: Music): Intent {
        val list = music.findViewById<TextView>(R.id.music_list)
        (list.text as Spanned).getSpans(0, list.text.length, URLSpan::class.java).first().onClick(list)
        return shadowOf(music).nextStartedActivity
    }

    @Test
    fun linkOpensInYouTubeAppAndBackCloses() {
        val music = openSongs()
        val intent = clickFirstLink(music)

        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://youtu.be/lkHlnWFnA0c", intent.dataString)
        assertEquals("com.google.android.youtube", intent.`package`)
        assertTrue(music.isFinishing)
        val other = openSongs()
        other.findViewById<Button>(R.id.btnBack2).performClick()
        assertTrue(other.isFinishing)
    }

    @Test
    fun linkWithoutYouTubeAppFallsBackToAnyViewer() {
        val music = openSongs()
        // With activity checks on, Robolectric fails to start any intent that no activity
        // resolves. So the intent bound to the YouTube package fails, and only the plain viewer
        // added here can take the link.
        shadowOf(music.application).checkActivities(true)
        val viewer = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "viewer"; name = "Viewer" } }
        shadowOf(music.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/lkHlnWFnA0c")), viewer)

        val intent = clickFirstLink(music)
        assertEquals("https://youtu.be/lkHlnWFnA0c", intent.dataString)
        assertNull(intent.`package`)
    }
}
