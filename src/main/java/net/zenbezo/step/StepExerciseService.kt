/*
 * Runs a guided stepping session as a foreground service, driving it with a chain of posts on a
 * main-thread Handler. onStartCommand reads the session settings from intent extras, resets the
 * counters, optionally starts looping background music and posts stepRunnable. On each run,
 * stepRunnable plays one left or right voice cue, advances the step and set counters kept in the
 * fields, and reschedules itself. Between sets it schedules the rest cues and the resume. Each
 * status change is broadcast to this app's package as UPDATE_STEP_INFO and mirrored into
 * notification 1. onDestroy clears every pending post and releases the music player.
 */
package net.zenbezo.step

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.net.Uri
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class StepExerciseService : Service() {
    /**
     * The same id is used to create the channel and to build every notification, so the
     * notification always lands on the low-importance channel.
     */
    private val CHANNEL_ID = "step_exercise_channel"

    override fun onCreate() {
        super.onCreate()
        // The channel must exist before startForeground posts a notification on it.
        makeNotificationChannel()
        val notification = createNotification("準備中...")
        try {
            // Id 1 matches the id used in sendUpdateToActivity, so later status updates replace
            // this foreground notification. A failure is only printed, and the service keeps
            // running without foreground status.
            startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_HEALTH)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private val handler = Handler(Looper.getMainLooper())
    private var currentStep = 0
    private var currentSet = 1
    private var targetStepsPerSet = 20
    private var totalSets = 3
    private var intervalMs = 500L
    private var restTime = 30
    private var restTimeMs = 3000L
    private var isResting = false
    /**
     * True makes the next stepRunnable run play the opening cues instead of a step.
     */
    private var isPreparing = true
    private var nextSetStartsRight = true
    private var bgmPlayer: ExoPlayer? = null
    /**
     * This is read only when a new voice player is created, so a change affects later cues and
     * never one already playing.
     */
    private var voiceVolume: Float = 0.5f

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A sticky restart delivers a null intent. The session's settings are lost, so the service
        // stops instead of staying in the foreground with no timer.
        if (intent == null) { stopSelf(); return START_STICKY }

        // A volume-only update changes the cue volume without resetting counters or restarting the
        // timer. A missing VOLUME extra keeps the current value.
        if (intent.getBooleanExtra("UPDATE_VOLUME_ONLY", false)) {
            voiceVolume = intent.getFloatExtra("VOLUME", voiceVolume)
            return START_STICKY
        }

        currentStep = 0
        currentSet = 1
        isPreparing = true
        isResting = false
        // Any missing extra falls back to 120 rpm, 20 steps per set, 3 sets and 30 seconds of
        // rest.
        val rpm = intent.getIntExtra("RPM", 120)
        targetStepsPerSet = intent.getIntExtra("STEPS", 20)
        totalSets = intent.getIntExtra("SETS", 3)
        restTime = intent.getIntExtra("REST", 30)
        val bgmUri: String? = intent.getStringExtra("BGM_URI")
        voiceVolume = intent.getFloatExtra("VOLUME", 0.5f)
        restTimeMs = restTime * 1000L // 秒をミリ秒に変換
        // An empty or absent URI leaves setupBgm doing nothing, so a player from an earlier start
        // keeps its current state.
        setupBgm(bgmUri)

        startStepTimer(rpm)

        return START_STICKY
    }

    private fun setupBgm(uriString: String?) {
        if (!uriString.isNullOrEmpty()) {
            // One player is reused across restarts, and setMediaItem replaces whatever track it
            // held before.
            if (bgmPlayer == null) {
                bgmPlayer = ExoPlayer.Builder(this).build().apply {
                    // The music loops at a fixed volume of 0.4, independent of voiceVolume.
                    repeatMode = Player.REPEAT_MODE_ALL
                    volume = 0.4f
                }
            }
            val mediaItem = MediaItem.fromUri(Uri.parse(uriString))
            bgmPlayer?.setMediaItem(mediaItem)
            bgmPlayer?.prepare()
            bgmPlayer?.play()
        }
    }

    private fun startStepTimer(rpm: Int) {
        // A non-positive rpm falls back to 120, which avoids a zero or negative divisor.
        val safeRpm = if (rpm <= 0) 120 else rpm
        // 120 rpm gives 60 / 120 × 1000 = 500 ms between cues, and 90 rpm gives 666.67, truncated
        // to 666 ms.
        intervalMs = (60.0 / safeRpm * 1000).toLong()
        // Dropping any pending run and cue keeps a restart from leaving two step chains, or the old
        // session's rest cues, running at once.
        handler.removeCallbacksAndMessages(null)
        handler.post(stepRunnable) // まず最初の「はじめ」を実行
    }

    private val stepRunnable: Runnable = object : Runnable {
        override fun run() {
            // 準備フェーズ（初回のみ）
            if (isPreparing) {
                // Cues play in this order: start at 0 s, pi2 at 1.5 s, and the first step at 6 s.
                // nextSetStartsRight is reset so the first set leads with the left foot.
                isPreparing = false
                playVoiceCommand(R.raw.start) // 「はじめ」を鳴らす
                handler.postDelayed({ playVoiceCommand(R.raw.pi2) }, 1500)
                nextSetStartsRight = true
                // 6秒後に最初のステップを開始する
                handler.postDelayed(this, 6000L)
                sendUpdateToActivity("まもなく左足から開始", currentSet)
                return
            }
            // This check runs before the rest check, so the increment after the last set ends the
            // session here with the end cue and stopSelf.
            if (currentSet > totalSets) {
                playVoiceCommand(R.raw.end)
                sendUpdateToActivity("お疲れ様でした！", totalSets)
                stopSelf()
                return
            }

            // Rest is over: the counter moves to the next set and the lead foot flips. The
            // immediate post makes the new set's first cue follow the rest without an extra
            // intervalMs wait.
            if (isResting) {
                isResting = false
                currentStep = 0
                currentSet++
                handler.post(this)
                nextSetStartsRight = !nextSetStartsRight
                return
            }

            // With nextSetStartsRight true, this set leads left: even steps (0, 2, ...) are left.
            // False swaps this, so the set leads with the right foot.
            val isLeft = if (nextSetStartsRight) (currentStep % 2 == 0) else (currentStep % 2 != 0)
            // Example: with nextSetStartsRight false, step 0 gives isLeft false, so R.raw.right
            // plays first.
            val voiceRes = if (isLeft) R.raw.left else R.raw.right
            playVoiceCommand(voiceRes)

            // The counter is advanced after the cue, so the status is 1-based. With 20 steps, the
            // 20th cue brings it to 20 and ends the set.
            currentStep++
            sendUpdateToActivity("$currentStep / $targetStepsPerSet 歩", currentSet)

            if (currentStep >= targetStepsPerSet) {
                // Rest is scheduled only between sets, so the final set goes straight to the end
                // branch.
                if (currentSet < totalSets) {
                    isResting = true
                    playVoiceCommand(R.raw.rest)
                    sendUpdateToActivity("休憩中...", currentSet)
                    // 休憩終了の7秒前に開始する足を案内する
                    handler.postDelayed({
                        // The flag still holds the finished set's value: true means that set led
                        // left. After the flip at resume, the next set leads right, so the
                        // right-foot cue plays. With a 30 s rest, this fires at 23 s, the
                        // countdown at 26 s and the resume at 30 s.
                        if (nextSetStartsRight) {
                            playVoiceCommand(R.raw.startright)
                            sendUpdateToActivity("もうすぐ右足から開始", currentSet)
                        } else {
                            playVoiceCommand(R.raw.startleft)
                            sendUpdateToActivity("もうすぐ左足から開始", currentSet)
                        }
                    }, restTimeMs - 7000)
                    // 休憩終了の4秒前にカウントダウンを入れる
                    handler.postDelayed({ playVoiceCommand(R.raw.countdown) }, restTimeMs - 4000)
                    // 指定秒数後に動作再開
                    handler.postDelayed(this, restTimeMs)
                } else {
                    // After the last set, the counter moves past totalSets and the immediate post
                    // reaches the end branch.
                    currentSet++
                    handler.post(this)
                }
            } else {
                // Only mid-set steps wait intervalMs, so the cue rate follows the requested rpm.
                handler.postDelayed(this, intervalMs)
            }
        }
    }

    private fun playVoiceCommand(resId: Int) {
        // A fresh player per cue lets cues overlap, and the listener below releases each player
        // once its playback ends.
        val player = ExoPlayer.Builder(this).build()
        player.volume = voiceVolume.coerceIn(0f, 1f)
        val attributes = AudioAttributes.Builder()
            .setUsage(C.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE)
            .setContentType(C.AUDIO_CONTENT_TYPE_SPEECH)
            .build()
        // Passing false means cues do not manage audio focus, so they do not pause the background
        // music.
        player.setAudioAttributes(attributes, false)
        // The raw resource is addressed by the app package and its numeric id through an
        // android.resource URI.
        val mediaItem = MediaItem.fromUri(Uri.parse("android.resource://$packageName/$resId"))
        player.setMediaItem(mediaItem)
        player.prepare()
        player.play()
        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                if (state == Player.STATE_ENDED) player.release()
            }
        })
    }

    private fun sendUpdateToActivity(status: String, set: Int) {
        val intent = Intent("UPDATE_STEP_INFO")
        // Setting the package limits delivery to receivers inside this app.
        intent.setPackage(this.packageName)
        intent.putExtra("STATUS_TEXT", status)
        intent.putExtra("CURRENT_SET", set)
        sendBroadcast(intent)
        val manager = getSystemService(NotificationManager::class.java)
        // Reusing id 1 rewrites the foreground notification, for example "第 2 セット: 5 / 20 歩".
        manager.notify(1, createNotification("第 $set セット: $status"))
    }

    private fun createNotification(content: String): Notification {
        // Ongoing and silent, so updates on every step neither sound nor let the user swipe the
        // notification away.
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("ステップ運動中")
            .setContentText(content)
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setOngoing(true)
            .setSilent(true)
            .build()
    }

    private fun makeNotificationChannel() {
        val channel = NotificationChannel(CHANNEL_ID, "運動タイマー通知", NotificationManager.IMPORTANCE_LOW)
        val manager = getSystemService(NotificationManager::class.java)
        manager?.createNotificationChannel(channel)
    }

    /**
     * Returning null means the service cannot be bound, so it is controlled only through start
     * intents.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        // Voice players release themselves, so only the step chain, its pending cues and the BGM
        // need stopping here.
        handler.removeCallbacksAndMessages(null)
        // The player is stopped before release, and the field is cleared so no later call can
        // reach the released instance.
        bgmPlayer?.stop()
        bgmPlayer?.release()
        bgmPlayer = null
        super.onDestroy()
    }
}
