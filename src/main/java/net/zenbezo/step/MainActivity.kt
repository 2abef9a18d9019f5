/*
 * Runs the setup screen for a paced stepping workout. It loads the last-used tempo, set, count and
 * rest values into edit fields, and lets the user pick an audio file and a count volume. It then
 * starts or stops StepExerciseService with those values as intent extras. Progress comes back as
 * UPDATE_STEP_INFO broadcasts, which the receiver shows in the status text. When the completion
 * message arrives, the receiver adds the reported set number to a per-date total in a separate
 * preferences file.
 */
package net.zenbezo.step

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MainActivity : AppCompatActivity() {

    private lateinit var statusText: TextView
    private lateinit var editBpm: EditText
    private lateinit var editSets: EditText
    private lateinit var editPhaseCount: EditText // 各フェーズの回数
    private lateinit var editRestSeconds: EditText // インターバル
    private lateinit var radioLocal: RadioButton // 端末内の曲を使うかどうか
    /**
     * Preferences file for the form fields only; daily totals go to a different file in
     * saveRecord.
     */
    private val PREFS_NAME = "StepAppPrefs"  // 保存データの名前
    /**
     * Held only in memory, so a chosen track is forgotten when the activity is recreated and must
     * be picked again.
     */
    private var selectedBgmUri: Uri? = null // ユーザーが選んだ楽曲のアドレス
    private var countVolume: Float = 0.6f // カウント音量（初期値：スライダーと同じ60%）
    // 進捗を受け取るための受信機
    private val stepUpdateReceiver = object : BroadcastReceiver() {
        // Runs on the main thread for each status broadcast; statusText is already bound by then
        // because registration happens in onPostCreate, after onCreate.
        override fun onReceive(context: Context?, intent: Intent?) {
            val text = intent?.getStringExtra("STATUS_TEXT") ?: ""
            // Missing extras fall back to set 1 and an empty line, so a bare broadcast still
            // renders.
            val currentSet = intent?.getIntExtra("CURRENT_SET", 1) ?: 1

            // テキスト表示と色設定
            // --- 黒で固定する ---
            statusText.setTextColor(android.graphics.Color.BLACK)
            statusText.text = "第 $currentSet セット\n$text"

            // Exact string match, so only the completion message saves; each such broadcast adds
            // to the total again.
            if (text == "お疲れ様でした！") {
                    saveRecord(currentSet )  // 記録に保存
            }

        }
    }

    // ファイル選択のランチャーを準備
    private val filePickerLauncher: ActivityResultLauncher<String> = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            selectedBgmUri = uri
            Toast.makeText(this, "曲を選択しました", Toast.LENGTH_SHORT).show()
    }
    }
    /**
     * Views must be bound before loadSettings writes into them and before listeners are attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // --- 1. 権限チェック（ 通知 ＋ 身体活動） ---
        checkPermissions()
        // --- 2. 部品の紐付け ---
        statusText = findViewById(R.id.statusText)
        editBpm = findViewById(R.id.editBpm)
        editSets = findViewById(R.id.editSets)
        editPhaseCount = findViewById(R.id.editPhaseCount)
        editRestSeconds = findViewById(R.id.editInterval)
        radioLocal = findViewById<RadioButton>(R.id.radioLocal)
        val textViewVolume = findViewById<TextView>(R.id.textView) // 説明文
        val seekBar = findViewById<SeekBar>(R.id.seek_bar)
        val btnSelectFile = findViewById<Button>(R.id.btnSelectFile)

        val startButton = findViewById<Button>(R.id.startButton)
        val stopButton = findViewById<Button>(R.id.stopButton)

        // --- ボタン ---
        val showButton = findViewById<Button>(R.id.show)
        val musicButton = findViewById<Button>(R.id.JpopButton)

        // --- スライダーの初期設定 ---
        // 真ん中に寄せる（最大6段階の4番目を選択状態にする）
        seekBar.max = 5
        // The listener is attached below, so this does not fire it: the label is set here and
        // countVolume starts at the same 60%.
        seekBar.progress = 3
        textViewVolume.text = "音楽を聞きながらステップする時のボリューム調整\nvolume 60%"

        // リスナーを設定して、動かしたときの音量を取得
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                val volumeStr: String
                // Worked example: moving the thumb to 2 sets countVolume to 0.4 and the label to
                // 40%; the steps are not evenly spaced below 40%.
                countVolume = when (progress) {
                    0 -> { volumeStr = "10%"; 0.1f } // 段階ごとの音量
                    1 -> { volumeStr = "20%"; 0.2f }
                    2 -> { volumeStr = "40%"; 0.4f }
                    3 -> { volumeStr = "60%"; 0.6f }
                    4 -> { volumeStr = "80%"; 0.8f }
                    5 -> { volumeStr = "100%"; 1.0f }
                    else -> { volumeStr = "80%"; 0.8f }
                }

                // --- ここで画面の文字を書き直す ---
                // 現在の音量（例：60%）を画面に表示
                textViewVolume.text = "音楽を聞きながらステップする時のボリューム調整\nvolume ${volumeStr}"

                // Fires on every change, including each step of a drag, so one intent per step
                // goes to the service class.
                sendVolumeToService(countVolume)
            }

            // 何もしない場合
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        // --- 3. データの読み込み ---
        loadSettings()
        // --- 4. ボタン設定 ---


        // --- 楽曲選択ボタンを押したとき ---
        btnSelectFile.setOnClickListener {
            // 音楽ファイル（すべてのオーディオ）を選ぶ画面を出す
            filePickerLauncher.launch("audio/*")
        }
        startButton.setOnClickListener { startExercise() }
        stopButton.setOnClickListener { stopExercise() }

        // 「記録」ボタン設定 記録を開いてMainActivityを一時停止
        showButton.setOnClickListener {
            val intent = Intent(this, RecordActivity::class.java)
            startActivity(intent)
        }
        // 「jpop」ボタン設定
        musicButton.setOnClickListener {
            val intent = Intent(this, Music::class.java)
            startActivity(intent)
        }

    }

    /**
     * Asks only for permissions not yet granted; the notification permission exists from API 33,
     * so older devices request just activity recognition, and if everything is granted no dialog
     * appears.
     */
    private fun checkPermissions() {
        val permissionsToRequest = mutableListOf<String>()
        // 1. ACTIVITY_RECOGNITION - 歩数計用
        permissionsToRequest.add(Manifest.permission.ACTIVITY_RECOGNITION)
        // 2. POST_NOTIFICATIONS (Android 13以上) - 通知用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionsToRequest.add(Manifest.permission.POST_NOTIFICATIONS)
        }

        // 実際にリクエストを飛ばす
        val finalPermissions = permissionsToRequest.filter {
            ContextCompat.checkSelfPermission(
                this,
                it
            ) != PackageManager.PERMISSION_GRANTED
        }.toTypedArray()
        if (finalPermissions.isNotEmpty()) {
            ActivityCompat.requestPermissions(
                this,
                finalPermissions,
                100
            )
        }
    }

    /**
     * Validation covers only the rest field: a value under 12 resets the field to 12 and returns
     * before saving or starting. Blank or non-numeric rest text parses as 12 here and passes, and
     * the REST extra below then falls back to 30.
     */
    private fun startExercise()  {
        // トレーニング開始
        val intervalCheck = editRestSeconds.text.toString().toIntOrNull() ?: 12 // 入力欄の文字を読み取る。数字にできなければ12にする

        if (intervalCheck < 12) {
            Toast.makeText(this, "休憩秒数は12秒以上にしてください", Toast.LENGTH_SHORT).show()
            editRestSeconds.setText("12")
            return // 開始しない
        }
        // Saved before the service starts, so the raw text as typed, even if not numeric, is what
        // loads next time.
        saveSettings()

        val intent = Intent(this, StepExerciseService::class.java).apply {
            // Each field falls back to the same default loadSettings uses when its text is not an
            // integer; for example, an empty BPM field sends 120.
            putExtra("RPM", editBpm.text.toString().toIntOrNull() ?: 120)
            putExtra("STEPS", editPhaseCount.text.toString().toIntOrNull() ?: 20)
            putExtra("SETS", editSets.text.toString().toIntOrNull() ?: 2)
            putExtra("REST", editRestSeconds.text.toString().toIntOrNull() ?: 30)
            putExtra("VOLUME", countVolume)

            // 端末内の曲が選ばれていて、かつURIが選択されている場合のみ載せる
            if (radioLocal.isChecked && selectedBgmUri != null) {
                putExtra("BGM_URI", selectedBgmUri.toString())
            }
            // 選択されていても未選択の場合→カウントだけ流れる（音楽はなし）
        }


        // フォアグラウンドサービスとして開始する
        startForegroundService(intent)
        // Placeholder until the first status broadcast overwrites it.
        statusText.text = "準備中..."
    }
    /**
     * Sends a fresh intent to the same service class carrying only a volume-only flag and the
     * level, unlike startExercise, which sends the full set of session extras.
     */
    private fun sendVolumeToService(volume: Float) {
        val intent = Intent(this, StepExerciseService::class.java).apply {
            putExtra("UPDATE_VOLUME_ONLY", true) // 「音量だけ変えて！」のフラグ
            putExtra("VOLUME", volume)
            }
            // すでに動いているサービスに「変更指示」を送る
            startService(intent)
    }

    /**
     * This method writes no record itself; only the completion broadcast handled by the receiver
     * adds to the daily total.
     */
    private fun stopExercise() {
        stopService(Intent(this, StepExerciseService::class.java))
        statusText.text = "停止しました"
    }
    /**
     * Read-modify-write on a date key: with 4 sets already stored for today and a completion at
     * set 2, the key ends at 6. The date is taken when the completion arrives, in the device
     * locale.
     */
    private fun saveRecord(actualCompletedSets: Int) {
        // 記録を保存
        val recordPrefs = getSharedPreferences("StepAppRecords", Context.MODE_PRIVATE)
        val sdf = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
        val todayDate = sdf.format(Date())

        // すでに今日の記録があれば足して、なければ今回分を新規登録
        val currentTotal = recordPrefs.getInt(todayDate, 0)
        recordPrefs.edit().putInt(todayDate, currentTotal + actualCompletedSets).apply()
    }

    /**
     * Both newer branches pass RECEIVER_NOT_EXPORTED, so other apps cannot deliver to this
     * receiver; older versions register without the flag.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        val filter = IntentFilter("UPDATE_STEP_INFO")
        // --- バージョンに合わせて受信設定をする ---
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Android 14以上の場合
            registerReceiver(stepUpdateReceiver, filter, RECEIVER_NOT_EXPORTED)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13以上の場合
            registerReceiver(stepUpdateReceiver, filter, RECEIVER_NOT_EXPORTED)
        } else {
            // それ以下のバージョン
            registerReceiver(stepUpdateReceiver, filter)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
       // The receiver is registered once after onCreate and kept while the screen is stopped, so
       // the completion of a session that runs on in the background is still recorded.
       try { // もし登録されていなかったときのエラー(IllegalArgumentException）を安全に防ぐ
            unregisterReceiver(stepUpdateReceiver)
        } catch (e: Exception) {

        }
    }
    /**
     * Stores the text as typed rather than parsed numbers, under the same keys loadSettings reads;
     * apply writes asynchronously.
     */
    private fun saveSettings() {
        val prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        prefs.edit().apply {
            putString("bpm", editBpm.text.toString())         // 文字として保存
            putString("sets", editSets.text.toString())
            putString("phaseCount", editPhaseCount.text.toString())
            putString("restSeconds", editRestSeconds.text.toString())
            apply()
        }
    }
    /**
     * Defaults of 120, 2, 20 and 30 apply on first launch and match the fallbacks in
     * startExercise. This runs only from onCreate, so returning to a screen that was not recreated
     * keeps whatever is in the fields.
     */
    private fun loadSettings() {
        val prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)

        editBpm.setText(prefs.getString("bpm", "120"))
        editSets.setText(prefs.getString("sets", "2"))
        editPhaseCount.setText(prefs.getString("phaseCount", "20"))
        editRestSeconds.setText(prefs.getString("restSeconds", "30"))
    }
}
