/*
 * Checks the record screen opened from the main screen's show button. Day records in
 * SharedPreferences are listed newest first, a confirmed delete empties both storage and list, and
 * with nothing stored one line says so.
 */
package net.zenbezo.step

import android.app.AlertDialog
import android.content.Context
import android.os.Looper
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class RecordActivityTest {
    private fun openRecords() = openFromMain(R.id.show, RecordActivity::class.java)

    private fun lines(records: RecordActivity) = records.findViewById<LinearLayout>(R.id.recordContainer).let { container ->
        (0 until container.childCount).mapNotNull { (container.getChildAt(it) as? TextView)?.text?.toString() }
    }

    @Test
    fun listsNewestFirstAndDeletesAllAfterAsking() {
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("StepAppRecords", Context.MODE_PRIVATE)
        // The later day is stored second yet listed first. Each line is the key, a colon, two
        // spaces, the set count and a suffix.
        prefs.edit().putInt("2026/11/30", 2).putInt("2026/12/17", 4).commit()
        val records = openRecords()
        assertEquals(listOf("2026/12/17 :  4 セット完了", "2026/11/30 :  2 セット完了"), lines(records))

        records.findViewById<Button>(R.id.btnDelete).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling the main looper lets any work posted by the dialog's click run before the storage
        // and the list are checked.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(prefs.all.isEmpty())
        assertEquals(listOf("まだ記録がありません"), lines(records))
        records.findViewById<Button>(R.id.btnBack).performClick()
        assertTrue(records.isFinishing)
    }

    @Test
    fun noRecordsSaysSo() {
        assertEquals(listOf("まだ記録がありません"), lines(openRecords()))
    }
}
