/*
 * Shows the saved exercise records as a scrollable list, newest key first, or a placeholder
 * message when none exist. Every entry in the private preferences file "StepAppRecords" becomes
 * one text row followed by a grey divider, all added to the layout's container. The back button
 * closes the screen. The delete button asks for confirmation, then clears the whole file and
 * redraws the container in place, so the screen shows the empty state without being reopened.
 */
package net.zenbezo.step

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import kotlin.comparisons.reverseOrder

class RecordActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_record)

        val container = findViewById<LinearLayout>(R.id.recordContainer)
        val btnBack = findViewById<Button>(R.id.btnBack)
        val btnDelete = findViewById<Button>(R.id.btnDelete)
        

        // Every key in this preferences file is treated as a record, and its value is printed
        // through string templating whatever its stored type.
        val prefs = getSharedPreferences("StepAppRecords", Context.MODE_PRIVATE)
        // Keys are compared as strings and sorted descending, so the key "9" comes before "10"
        // because '9' sorts above '1'.
        val records = prefs.all.toSortedMap(reverseOrder())

        // With no keys at all, only the centred placeholder is added and the loop below is
        // skipped.
        if (records.isEmpty()) {
            val emptyText = TextView(this).apply {
                text = "まだ記録がありません"
                textSize = 18f
                setPadding(0, 50, 0, 0)
                textAlignment = View.TEXT_ALIGNMENT_CENTER
            }
            container.addView(emptyText)
        } else {

            records.forEach { (date, sets) ->
                val item = TextView(this).apply {
                    text = "$date :  $sets セット完了"
                    textSize = 20f
                    setPadding(20, 30, 20, 30)
                    setTextColor(android.graphics.Color.BLACK)
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT)
                }
                container.addView(item)
                
                // A 2-pixel divider follows every row, including the last one.
                val line = View(this).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 2)
                    setBackgroundColor(android.graphics.Color.LTGRAY)
                }
                container.addView(line)
            }
        }

        btnBack.setOnClickListener {
            finish()
        }

        // The negative button has no listener, so cancelling only dismisses the dialog and leaves
        // data and views untouched.
        btnDelete.setOnClickListener {
            AlertDialog.Builder(this)
                .setTitle("記録の削除")
                .setMessage("すべての運動記録を削除します。\nよろしいですか？")
                .setPositiveButton("削除") { _, _ ->
                    // 1. データを消す
                    prefs.edit().clear().apply()
                    
                    // 2. 画面を即座に更新
                    container.removeAllViews()
                    
                    // The placeholder is rebuilt here because the container was just emptied, and
                    // this must match the one built when the screen opens.
                    val emptyText = TextView(this).apply {
                        text = "まだ記録がありません"
                        textSize = 18f
                        setPadding(0, 50, 0, 0)
                        textAlignment = View.TEXT_ALIGNMENT_CENTER
                    }
                    container.addView(emptyText)
                }
                .setNegativeButton("キャンセル", null)
                .show()
        }
    }
}
