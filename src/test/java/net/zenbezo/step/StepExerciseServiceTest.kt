/*
 * Runs whole exercise sessions on Robolectric's paused main looper. Each session starts from the
 * main screen's button, so the service is built from the intent the app itself sends; then the
 * looper clock is advanced. Every MediaPlayer created is collected, and cues are told apart from
 * background music by their android.resource URI. Statuses are read from the broadcasts the
 * application sent.
 */
package net.zenbezo.step

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StepExerciseServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val players = mutableListOf<MediaPlayer>()

    @Before
    fun listenForPlayers() {
        mediaInfoForPlayers()
        // The listener sees players in creation order, so the lists below follow the order in
        // which cues were played.
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
    }

    private fun idle(seconds: Double) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((seconds * 1000).toLong()))

    /**
     * A cue's URI ends in its resource id, which is turned back into the resource name, so a cue
     * reads as left or countdown.
     */
    private fun cues() = players.map { shadowOf(it).sourceUri }.filter { it?.scheme == "android.resource" }
        .map { app.resources.getResourceEntryName(it.lastPathSegment!!.toInt()) }

    /**
     * single fails unless exactly one player was created for the picked music.
     */
    private fun bgm() = players.single { shadowOf(it).sourceUri?.toString() == BGM_URI }

    private fun statuses() = shadowOf(app).broadcastIntents.map { it.getStringExtra("STATUS_TEXT") }

    /** Starts a session from the main screen's start button, as the user does, and builds the service from its intent. */
    private fun startSession(sets: String, steps: String, withMusic: Boolean = false): Pair<MainActivity, StepExerciseService> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<EditText>(R.id.editSets).setText(sets)
        main.findViewById<EditText>(R.id.editPhaseCount).setText(steps)
        main.findViewById<EditText>(R.id.editInterval).setText("12")
        if (withMusic) {
            main.findViewById<Button>(R.id.btnSelectFile).performClick()
            val request = shadowOf(main).nextStartedActivityForResult
            shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.parse(BGM_URI)))
            main.findViewById<RadioButton>(R.id.radioLocal).isChecked = true
        }
        main.findViewById<Button>(R.id.startButton).performClick()
        val intent = shadowOf(main).nextStartedService
        // Flags 0 and start id 1. The service is built from the intent rather than started through
        // the system.
        return main to Robolectric.buildService(StepExerciseService::class.java, intent).create().startCommand(0, 1).get()
    }

    @Test
    fun sessionCuesStepsRestsAndEnds() {
        val (main, service) = startSession(sets = "2", steps = "2")
        assertNotNull(shadowOf(service).lastForegroundNotification)
        // Six seconds in, the first step of set 1 has been cued, and notification 1 shows it.
        idle(6.0)
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(1)
        assertEquals("第 1 セット: 1 / 2 歩", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        idle(60.0)

        // The first set leads with the left foot; the rest announces the right foot, which leads the second.
        assertEquals(listOf("start", "pi2", "left", "right", "rest", "startright", "countdown", "right", "left", "end"), cues())
        assertEquals(listOf("まもなく左足から開始", "1 / 2 歩", "2 / 2 歩", "休憩中...", "もうすぐ右足から開始",
            "1 / 2 歩", "2 / 2 歩", "お疲れ様でした！"), statuses())
        assertEquals("第 2 セット\nお疲れ様でした！", main.findViewById<TextView>(R.id.statusText).text.toString())
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun thirdSetLeadsLeftAgainAndLastSetHasNoRest() {
        startSession(sets = "3", steps = "1")
        idle(60.0)

        // With one step per set, the leading foot swaps each set: left, right, left. A rest with
        // its next-foot cue sits between sets but not after the last one.
        assertEquals(listOf("start", "pi2", "left", "rest", "startright", "countdown", "right", "rest", "startleft",
            "countdown", "left", "end"), cues())
    }

    @Test
    fun musicLoopsUnderTheCuesUntilStopped() {
        // Stopped during the first rest, before its next-foot cue and countdown.
        val service = startSession(sets = "2", steps = "1", withMusic = true).second
        idle(7.0)

        assertTrue(bgm().isLooping && bgm().isPlaying)
        // Music plays at 0.4f. The last test shows it keeps that level when the cue volume
        // changes.
        assertEquals(0.4f, shadowOf(bgm()).leftVolume)
        // onDestroy is called directly. The counts taken now show that no cue or status is
        // produced after it, however long the clock then runs.
        service.onDestroy()
        val cuesAtStop = cues().size
        val statusesAtStop = statuses().size
        idle(60.0)
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(bgm()).state)
        assertEquals(cuesAtStop, cues().size)
        assertEquals(statusesAtStop, statuses().size)
    }

    @Test
    fun volumeOnlyIntentChangesCueVolumeAndNothingElse() {
        // Twenty steps keep the session running through the update, so any restart would show as a
        // second start cue.
        val service = startSession(sets = "1", steps = "20", withMusic = true).second
        idle(6.0)
        // Start id 2. The intent carries only the volume extras and no session settings.
        service.onStartCommand(Intent(app, StepExerciseService::class.java)
            .putExtra("UPDATE_VOLUME_ONLY", true).putExtra("VOLUME", 0.2f), 0, 2)
        idle(0.5)

        assertEquals(listOf("start", "pi2", "left", "right"), cues())
        assertEquals(0.2f, shadowOf(players.last()).leftVolume)
        assertEquals(0.4f, shadowOf(bgm()).leftVolume)
        assertFalse(statuses().contains("お疲れ様でした！"))
    }
}
