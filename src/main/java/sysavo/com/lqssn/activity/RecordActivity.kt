/*
 * Drives a one-screen audio recorder. After the audio and storage permission request, the record
 * button moves recordState from 0 to 3 and then to -1. Half a second after the stop, the recording
 * is finished and, if its file exists, loaded into the single MediaPlayer for playback. Playback
 * progress comes from a 50 ms ScheduledThreadPoolExecutor whose ticks are posted to
 * progressHandler on the main thread, which moves the seek bar and rewinds at the end. The
 * timerRunning flag is shared by startTimer, stopTimer and the handler and decides whether ticks
 * are applied.
 */
package sysavo.com.lqssn.activity

import android.Manifest
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.Chronometer
import android.widget.SeekBar
import android.widget.TextView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.quexin.pickmedialib.FileUtils
import com.quexin.pickmedialib.MediaUtils
import com.quexin.pickmedialib.permission.PermissionUtils
import java.io.File
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import sysavo.com.lqssn.App
import sysavo.com.lqssn.R
import app.ads.AdActivity
import sysavo.com.lqssn.util.RecordUtils

class RecordActivity : AdActivity() {
    /**
     * True while ticks should be applied; startTimer and stopTimer both check it first, so
     * repeated calls do nothing.
     */
    private var timerRunning = false
    /**
     * Null until the first startTimer, and rebuilt on each start because a shut-down executor
     * cannot schedule again.
     */
    private var timerExecutor: ScheduledThreadPoolExecutor? = null
    /**
     * Set while the user drags the seek bar, so progressHandler leaves the thumb alone.
     */
    private var seeking = false
    /**
     * Makes onPrepared fill the time labels and seek bar range once per recording; reset clears
     * it.
     */
    private var prepared = false
    /**
     * Offset in milliseconds added to seek bar progress to get the player position, and the point
     * playback rewinds to.
     */
    private var playStartPosition = 0
    /**
     * Player duration in milliseconds, copied in onPrepared; a tick at or past it ends playback.
     */
    private var duration = 0
    private lateinit var recordUtils: RecordUtils
    /** 录音状态: 未录制(0)|录制中(3)|录制结束(-1) */
    private var recordState = 0
    /**
     * File handed to the recorder at start; stopRecording checks that it exists before offering
     * playback.
     */
    private var recordFile: File? = null
    /** View 缓存，避免重复 findViewById */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Shown on screen and joined to getRecordDir to give the playback path; a new name is made on
     * init and on reset.
     */
    private var fileName = ""
    /**
     * One player for the activity's whole life, reset before each new recording is loaded and
     * released in onDestroy.
     */
    private val player = MediaPlayer()

    /**
     * Runs on the main thread for each timer tick. Seek bar progress is relative to
     * playStartPosition; once playback completes, stops with the screen or reaches duration, it
     * rewinds to playStartPosition, the bar returns to 0 and the ticks stop until the next play.
     */
    private val progressHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // Skipped while the user drags, so a tick does not move the thumb away from the
            // finger, and once the timer has stopped.
            if (seeking || !timerRunning) return
            val pos = player.currentPosition
            // Example with playStartPosition 0: duration 5000 and position 1200 set progress 1200;
            // at 5000, or once the player has stopped, the else branch rewinds.
            if (player.isPlaying && pos < duration) {
                findViewCached<SeekBar>(R.id.seekBar).progress = pos - playStartPosition
            } else {
                if (player.isPlaying) player.pause()
                player.seekTo(playStartPosition)
                findViewCached<QMUIAlphaImageButton>(R.id.playButton).setImageResource(2131492892)
                findViewCached<SeekBar>(R.id.seekBar).progress = 0
                // Passing true keeps no new executor, so the next play builds one in startTimer.
                stopTimer(true)
            }
        }
    }

    override fun getLayoutId(): Int = 2131427369

    private fun startTimer() {
        if (timerRunning) return
        timerRunning = true
        // timerRunning must already be true here, or stopTimer returns early and no executor is
        // built for the !! below. stopTimer sets it back to false, so it is set again while the new
        // executor runs; pause, the end of playback and onDestroy shut it down.
        stopTimer(false)
        timerRunning = true
        // Fires at once, then every 50 ms; each tick only posts a message, so views are touched
        // only on the main thread.
        timerExecutor!!.scheduleAtFixedRate({ progressHandler.sendEmptyMessage(0) }, 0, 50, TimeUnit.MILLISECONDS)
    }

    private fun stopTimer(release: Boolean) {
        if (!timerRunning) return
        timerRunning = false
        try {
            timerExecutor?.shutdown()
            timerExecutor = null
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // With release false a fresh executor replaces the old one for startTimer to use; with
            // true none is kept.
            if (!release) timerExecutor = ScheduledThreadPoolExecutor(2)
        }
    }

    override fun initViews() {
        // Swipe-back is turned off when the content's first child is a SwipeBackLayout, so a swipe
        // does not close the screen.
        if ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) is SwipeBackLayout) {
            ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) as SwipeBackLayout).setEnableSwipeBack(false)
        }

        findViewCached<QMUITopBarLayout>(R.id.topBar).setTitle("录音")
        findViewCached<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton()
            .setOnClickListener { onBackClicked() }

        recordUtils = RecordUtils()
        fileName = recordUtils.setRecordFileName()
        findViewCached<TextView>(R.id.recordName).text = fileName

        findViewCached<TextView>(R.id.recordButton).setOnClickListener {
            // toggleRecording is the permission callback, so every press of the record button goes
            // through the audio and storage request first.
            PermissionUtils.requestPermissions(mActivity, App.getContext().getString(2131689634), {
                toggleRecording()
            }, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        findViewCached<TextView>(R.id.saveButton).setOnClickListener {
            // Only state -1, a finished recording, reaches the success tip, and the screen closes
            // 800 ms after it.
            if (recordState == 0) {
                showNormalTip(findViewCached<QMUITopBarLayout>(R.id.topBar), "暂无录音文件")
                return@setOnClickListener
            }
            if (recordState == 3) {
                showNormalTip(findViewCached<QMUITopBarLayout>(R.id.topBar), "当前正在录音，请先停止录音")
                return@setOnClickListener
            }
            showSuccess(findViewCached<QMUITopBarLayout>(R.id.topBar), "录音已保存，可在我的作品查看")
            findViewCached<QMUITopBarLayout>(R.id.topBar).postDelayed({
                finish()
            }, 800)
        }

        findViewCached<TextView>(R.id.resetButton).setOnClickListener {
            // Returns to the state before any recording: it hides playback, clears prepared so the
            // next onPrepared refills the labels, deletes the file and picks a new name.
            recordState = 0
            setControlsVisible(false)
            if (player.isPlaying) player.pause()
            prepared = false
            findViewCached<TextView>(R.id.currentTime).text = "00:00"
            findViewCached<TextView>(R.id.totalTime).text = "00:00"
            FileUtils.deleteFile(recordUtils.getRecordFilePath())
            fileName = recordUtils.setRecordFileName()
            findViewCached<TextView>(R.id.recordName).text = fileName
            recordUtils.resetRecorder()
            findViewCached<Chronometer>(R.id.chronometer).stop()
            findViewCached<Chronometer>(R.id.chronometer).base = SystemClock.elapsedRealtime()
            findViewCached<TextView>(R.id.recordButton).text = "开始录制"
        }
    }

    private fun setSeekBarListener() {
        findViewCached<QMUIAlphaImageButton>(R.id.playButton).setOnClickListener { onPlayClicked() }

        findViewCached<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Called for ticks and drags alike, so the current-time label follows both.
                findViewCached<TextView>(R.id.currentTime).text = MediaUtils.formatTime(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                seeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seeking = false
                // The end of a drag maps thumb progress back to player time and clears seeking, so
                // ticks resume.
                player.seekTo(findViewCached<SeekBar>(R.id.seekBar).progress + playStartPosition)
            }
        })
    }

    private fun onPlayClicked() {
        // Toggles between play and pause; the tick timer runs only while playing.
        if (player.isPlaying) {
            findViewCached<QMUIAlphaImageButton>(R.id.playButton).setImageResource(2131492892)
            player.pause()
            stopTimer(true)
        } else {
            findViewCached<QMUIAlphaImageButton>(R.id.playButton).setImageResource(2131492891)
            player.start()
            startTimer()
        }
    }

    private fun preparePlayer() {
        // reset lets the same player take a new file after a reset and a new recording; prepare
        // blocks until the file is ready and throws if it cannot be read.
        player.reset()
        player.setDataSource(recordUtils.getRecordDir() + "/" + fileName)
        player.isLooping = false
        player.prepare()
        player.setOnPreparedListener { onPrepared() }
        player.setOnCompletionListener { onCompletion() }
    }

    private fun onPrepared() {
        // The guard means labels and the seek bar range are set only once, until reset clears
        // prepared.
        if (!prepared) {
            val totalTimeStr = MediaUtils.formatTime(player.duration)
            findViewCached<TextView>(R.id.currentTime).text = "00:00"
            findViewCached<TextView>(R.id.totalTime).text = totalTimeStr
            findViewCached<SeekBar>(R.id.seekBar).max = player.duration
            findViewCached<SeekBar>(R.id.seekBar).progress = 0
            duration = player.duration
            prepared = true
        }
    }

    private fun onCompletion() {
        // Only swaps the icon; the handler's next tick sees that playback has stopped and rewinds.
        findViewCached<QMUIAlphaImageButton>(R.id.playButton).setImageResource(2131492892)
    }

    private fun toggleRecording() {
        // State 0 starts a recording and 3 schedules the stop; in -1 the button does nothing until
        // reset.
        if (recordState == 0) {
            recordState = 3
            val file = FileUtils.getFile(recordUtils.getRecordFilePath())
            recordFile = file
            recordUtils.startRecord(file)
            findViewCached<Chronometer>(R.id.chronometer).base = SystemClock.elapsedRealtime()
            findViewCached<Chronometer>(R.id.chronometer).start()
            findViewCached<TextView>(R.id.recordButton).text = "暂停录制"
            setControlsVisible(false)
        } else if (recordState == 3) {
            recordState = -1
            // The stop runs 500 ms later; the state is already -1 in between, so a second press is
            // ignored.
            findViewCached<QMUITopBarLayout>(R.id.topBar).postDelayed({
                // onDestroy has already stopped the recorder and released the player.
                if (!isDestroyed) stopRecording()
            }, 500)
        }
    }

    private fun stopRecording() {
        findViewCached<Chronometer>(R.id.chronometer).stop()
        findViewCached<TextView>(R.id.recordButton).text = "录制结束"
        recordUtils.stopRecord()

        val f = recordFile
        // A missing file means nothing was recorded, and the playback controls stay hidden.
        if (f != null && f.exists()) {
            MediaUtils.scanFile(mContext, f.absolutePath)

            setControlsVisible(true)
            // Play and seek listeners are attached here, once a recording exists; a later
            // recording sets them again, replacing the old ones.
            preparePlayer()
            setSeekBarListener()
        } else {
            // No recording exists, so save answers as before any recording.
            recordState = 0
            showErrorTip(findViewCached<QMUITopBarLayout>(R.id.topBar), "录音保存失败")
        }
    }

    private fun setControlsVisible(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        findViewCached<View>(R.id.playLayout).visibility = visibility
    }

    override fun doOnBackPressed() {
        // Back, whether from the top bar or this override, is refused while recording (state 3).
        if (recordState == 3) {
            showNormalTip(findViewCached<QMUITopBarLayout>(R.id.topBar), "当前正在录音，请先停止录音")
        } else {
            super.doOnBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a recording still running, the tick executor and the player.
        recordUtils.stopRecord()
        stopTimer(true)
        player.release()
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewCached(id: Int): T {
        // Each view that is found is kept by id for later calls; a lookup that finds nothing is
        // not stored, so it is tried again next time.
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) viewCache[id] = view
        }
        return view as T
    }

    private fun onBackClicked() {
        doOnBackPressed()
    }
}
