/*
 * Drives MainActivity through its fields, buttons and slider, and checks what it hands on: service
 * intent extras, settings and day records in SharedPreferences, toasts, status text and the
 * permission request. Each test starts on a freshly set-up screen, with storage that Robolectric
 * has cleared. One test reopens the activity to read back the saved settings, and another stops it
 * to show that session broadcasts still arrive.
 */
package net.zenbezo.step

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The controller is kept beside the activity so a test can drive its lifecycle, as the record
     * test does with pause and stop.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val main = controller.get()

    private fun field(id: Int) = main.findViewById<EditText>(id)

    /**
     * Arguments follow the order of the fields on screen, not the order of the intent extras. They
     * are strings so a test can feed text that does not parse.
     */
    private fun fill(bpm: String, sets: String, phaseCount: String, rest: String) {
        field(R.id.editBpm).setText(bpm)
        field(R.id.editSets).setText(sets)
        field(R.id.editPhaseCount).setText(phaseCount)
        field(R.id.editInterval).setText(rest)
    }

    private fun click(id: Int) = main.findViewById<Button>(id).performClick()

    @Test
    fun opensWithDefaultsAndAsksForMissingPermissions() {
        assertEquals(listOf("120", "2", "20", "30"),
            listOf(R.id.editBpm, R.id.editSets, R.id.editPhaseCount, R.id.editInterval).map { field(it).text.toString() })
        // Robolectric grants no permission by default, so both are missing and are asked for in
        // one request, in this order.
        assertEquals(listOf(Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.POST_NOTIFICATIONS),
            shadowOf(main).lastRequestedPermission.requestedPermissions.toList())
        assertTrue(main.findViewById<TextView>(R.id.textView).text.endsWith("volume 60%"))
    }

    @Test
    fun startSavesSettingsAndStartsServiceWithThem() {
        fill("100", "3", "10", "15")
        click(R.id.startButton)

        val intent = shadowOf(main).nextStartedService
        assertEquals(StepExerciseService::class.java.name, intent.component!!.className)
        // Fields map to extras by meaning, not by order: BPM 100 goes out as RPM, phase count 10
        // as STEPS, sets 3 as SETS and rest 15 as REST.
        assertEquals(listOf(100, 10, 3, 15), listOf("RPM", "STEPS", "SETS", "REST").map { intent.getIntExtra(it, 0) })
        assertEquals(0.6f, intent.getFloatExtra("VOLUME", 0f))
        assertFalse(intent.hasExtra("BGM_URI"))
        assertEquals("準備中...", main.findViewById<TextView>(R.id.statusText).text.toString())

        // A new activity reads the fields back from storage, which shows that the click saved them
        // as well as starting the service.
        val reopened = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("100", reopened.findViewById<EditText>(R.id.editBpm).text.toString())
        assertEquals("15", reopened.findViewById<EditText>(R.id.editInterval).text.toString())
    }

    @Test
    fun restUnderTwelveSecondsIsRefusedAndReset() {
        fill("100", "3", "10", "11")
        click(R.id.startButton)

        assertEquals("休憩秒数は12秒以上にしてください", ShadowToast.getTextOfLatestToast())
        assertEquals("12", field(R.id.editInterval).text.toString())
        // The refusal comes before both the service start and the save: no service intent is
        // queued and no bpm key exists.
        assertNull(shadowOf(main).nextStartedService)
        assertFalse(main.getSharedPreferences("StepAppPrefs", Context.MODE_PRIVATE).contains("bpm"))
    }

    @Test
    fun fieldsThatDoNotParseFallBackToDefaults() {
        // None of these parses as an Int. The empty text, x and abc do not, and 99999999999 is
        // above Int.MAX_VALUE of 2147483647. So each field falls back to its default: BPM 120,
        // sets 2, phase count 20 and rest 30, listed below in extra order.
        fill("", "x", "99999999999", "abc")
        click(R.id.startButton)

        val intent = shadowOf(main).nextStartedService
        assertEquals(listOf(120, 20, 2, 30), listOf("RPM", "STEPS", "SETS", "REST").map { intent.getIntExtra(it, 0) })
    }

    @Test
    fun finishedSessionAddsItsSetsToTodaysRecord() {
        val today = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(Date())
        val records = main.getSharedPreferences("StepAppRecords", Context.MODE_PRIVATE)
        records.edit().putInt(today, 3).commit()
        // The session runs on while the screen is locked or the app is left.
        controller.pause().stop()

        // Only the finishing status counts. The 3 sets already stored plus CURRENT_SET 2 give 5,
        // so the step status sent first must add nothing, or the total would be 7.
        for (status in listOf("2 / 20 歩", "お疲れ様でした！")) {
            main.sendBroadcast(Intent("UPDATE_STEP_INFO").setPackage(main.packageName)
                .putExtra("STATUS_TEXT", status).putExtra("CURRENT_SET", 2))
            shadowOf(Looper.getMainLooper()).idle()
        }

        assertEquals("第 2 セット\nお疲れ様でした！", main.findViewById<TextView>(R.id.statusText).text.toString())
        assertEquals(5, records.getInt(today, 0))
    }

    @Test
    fun stopStopsServiceAndSaysSo() {
        click(R.id.startButton)
        click(R.id.stopButton)

        assertEquals(StepExerciseService::class.java.name, shadowOf(main).nextStoppedService.component!!.className)
        assertEquals("停止しました", main.findViewById<TextView>(R.id.statusText).text.toString())
    }

    @Test
    fun volumeSliderShowsLevelAndSendsVolumeOnly() {
        // Setting the progress from code triggers the activity's listener just as a drag does.
        // Position 4 shows 80% and sends 0.8f.
        main.findViewById<SeekBar>(R.id.seek_bar).progress = 4

        assertTrue(main.findViewById<TextView>(R.id.textView).text.endsWith("volume 80%"))
        val intent = shadowOf(main).nextStartedService
        assertTrue(intent.getBooleanExtra("UPDATE_VOLUME_ONLY", false))
        assertEquals(0.8f, intent.getFloatExtra("VOLUME", 0f))
    }

    @Test
    fun pickedMusicIsPassedOnOnlyWithLocalChecked() {
        click(R.id.btnSelectFile)
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        assertEquals("audio/*", request.intent.type)
        // The picker result comes back through onActivityResult, which AppCompatActivity hands to
        // the callback registered for it.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.parse(BGM_URI)))
        assertEquals("曲を選択しました", ShadowToast.getTextOfLatestToast())

        click(R.id.startButton)
        assertFalse(shadowOf(main).nextStartedService.hasExtra("BGM_URI"))
        main.findViewById<RadioButton>(R.id.radioLocal).isChecked = true
        click(R.id.startButton)
        assertEquals(BGM_URI, shadowOf(main).nextStartedService.getStringExtra("BGM_URI"))
    }
}
