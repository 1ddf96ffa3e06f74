/*
 * Plays an audio file, lets the user choose a time range on a CropView, and exports that range as
 * an MP3 through RxFFmpeg. The MediaPlayer loads the MediaModel from the intent, or one picked
 * later. Once it is prepared, the seek bar and crop view are sized to the full duration, and
 * onCropChanged then keeps startTime, endTime and the bar's range in step with the selection.
 * While playing, a scheduled executor ticks every 50 ms into a main-looper handler, which moves
 * the bar or rewinds once endTime is passed. Tapping crop goes through onAdClosed to startCrop,
 * which runs ffmpeg behind a modal dialog and closes the screen on success.
 */
package sysavo.com.lqssn.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.quexin.pickmedialib.FileUtils
import com.quexin.pickmedialib.MediaModel
import com.quexin.pickmedialib.MediaUtils
import com.quexin.pickmedialib.PickerMediaContract
import com.quexin.pickmedialib.PickerMediaParameter
import com.quexin.pickmedialib.PickerMediaResult
import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber
import java.io.IOException
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.startActivity
import sysavo.com.lqssn.App
import sysavo.com.lqssn.R
import app.ads.AdActivity
import sysavo.com.lqssn.view.CropView

@SuppressLint("SetTextI18n")
class CropActivity : AdActivity(), CropView.OnCropChangeListener {

    /**
     * True only while the executor is ticking; the handler and resetExecutor both check it.
     */
    private var timerRunning = false
    /**
     * Created by resetExecutor(false) and shut down and nulled by resetExecutor(true).
     */
    private var executor: ScheduledThreadPoolExecutor? = null
    private lateinit var mediaModel: MediaModel
    /**
     * One player serves every picked file: prepareMediaPlayer resets it and onDestroy releases it.
     */
    private val player = MediaPlayer()
    /**
     * Makes onPlayerPrepared run its setup once per loaded file; it is cleared when a different
     * file is picked.
     */
    private var prepared = false
    /**
     * Bound to the main looper so that ticks sent from the executor thread can touch views.
     */
    private val handler:Handler= object : Handler(Looper.getMainLooper()){
        override fun handleMessage(msg: Message) {
            // Ticks are skipped while the user drags the seek bar, so the drag is not overwritten,
            // and once the timer has stopped.
            if(tracking || !timerRunning) return
            val currentPosition = player.currentPosition
            // When playback passes endTime, completes or stops with the screen, the player rewinds to
            // the selection start, resets the bar to 0 and the ticks stop until the next play.
            if (player.isPlaying && currentPosition < endTime) {
                findViewById<TextView>(R.id.tvPlayTime).text = "播放：" + MediaUtils.formatDuration(currentPosition)
                // The bar spans only the selection, so the absolute position is offset by
                // startTime; with startTime 2000 and position 5500 the bar shows 3500.
                findViewById<SeekBar>(R.id.seekBar).progress = currentPosition - startTime
            } else {
                // 播放到选区末尾或已暂停：回到选区起点
                if (player.isPlaying) player.pause()
                player.seekTo(startTime)
                findViewById<QMUIAlphaImageButton>(R.id.ibPlay).setImageResource(2131492892)
                findViewById<TextView>(R.id.tvPlayTime).text = "播放：" + MediaUtils.formatDuration(startTime)
                findViewById<SeekBar>(R.id.seekBar).progress = 0
                resetExecutor(true)
            }
        }
    }
    /**
     * Set in onPause only if the player was playing, and applied in onResume; otherwise the value
     * from the last such pause is reused.
     */
    private var savedPosition = 0

    override fun getLayoutId(): Int = 2131427358


    override fun initViews() {
        findViewById<QMUITopBarLayout>(R.id.topBar).apply {
            setTitle("音频制作")
            addLeftBackImageButton().setOnClickListener { onBackClick(it) }
        }
        // Without a "Model" extra the screen closes, and the return skips all player and listener
        // setup.
        mediaModel = intent.getParcelableExtra("Model") ?: run {
            finish()
            return
        }
        prepareMediaPlayer()

        // Swipe-back is turned off only when the content root's first child is a SwipeBackLayout.
        if ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) is SwipeBackLayout) {
            ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) as SwipeBackLayout)
                .setEnableSwipeBack(false)
        }

        // Deferred with post so initView runs on a later main-thread pass instead of inside
        // initViews.
        findViewById<CropView>(R.id.cropView).post{ initCropView() }

        // Registered once here; the same launcher is reused on every tap of the pick button.
        val pickMedia = registerForActivityResult(PickerMediaContract()) { result: PickerMediaResult -> onMediaPicked(result) }
        findViewById<View>(R.id.btnPickAudio).setOnClickListener { launchAudioPicker(pickMedia, it) }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun initCropView() {
        findViewById<CropView>(R.id.cropView).initView()
    }

    /**
     * Only the first picked item is used, and a file with the same path reloads nothing, so the
     * selection and playback position stay as they were.
     */
    private fun onMediaPicked(result: PickerMediaResult) {
        if (result.isPicked) {
            val mediaModel = result.resultData[0]
            if (this.mediaModel.path != mediaModel.path) {
                this.mediaModel = mediaModel
                prepared = false
                prepareMediaPlayer()
            }
        }
    }

    private fun launchAudioPicker(pickMedia: ActivityResultLauncher<PickerMediaParameter>, it: View) {
        val mediaType = PickerMediaParameter().apply {
            audio()
        }
        pickMedia.launch(mediaType)
    }


    private fun prepareMediaPlayer() {
        // reset returns the player to idle so a new data source can be set on a reused player.
        player.reset()
        try {
            player.setDataSource(mediaModel.path)
            player.isLooping = false
            player.prepare()
        } catch (e: IOException) {
            // On a load failure only a tip is shown; the listeners and views below are still wired
            // up.
            showErrorTip(findViewById<QMUITopBarLayout>(R.id.topBar), "音频加载失败")
        }
        player.setOnPreparedListener(::onPlayerPrepared)
        player.setOnCompletionListener(::onPlayerCompleted)
        findViewById<TextView>(R.id.tvName).text = mediaModel.name
        findViewById<QMUIAlphaImageButton>(R.id.ibPlay).setOnClickListener(::togglePlay)
        findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(object :SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // This shows the position within the selection, not the absolute time.
                findViewById<TextView>(R.id.tvProgress).text = MediaUtils.formatDuration(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                tracking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                tracking = false
                // Bar progress is relative, so startTime is added back before seeking.
                player.seekTo(seekBar.progress + startTime)
            }

        })
        findViewById<TextView>(R.id.tvCrop).setOnClickListener(::onCropClick)
    }

    /**
     * Absolute start of the selection in milliseconds.
     */
    private var startTime = 0

    /**
     * Absolute end of the selection in milliseconds; onPlayerPrepared first sets it to the full
     * duration.
     */
    private var endTime = 0
    private fun onPlayerPrepared(mPlayer: MediaPlayer) {
        if (prepared) return
        val duration = MediaUtils.formatDuration(player.duration)
        findViewById<TextView>(R.id.tvSelected).text = "已选：$duration"
        findViewById<TextView>(R.id.tvPlayTime).text = "播放：00:00"
        findViewById<TextView>(R.id.tvTotal).text = "全部：$duration"
        findViewById<TextView>(R.id.tvProgress).text = "00:00"
        findViewById<TextView>(R.id.tvCropDuration).text = duration
        // The full duration is only the first range; onCropChanged narrows it to the selection
        // length.
        findViewById<SeekBar>(R.id.seekBar).max = player.duration
        findViewById<SeekBar>(R.id.seekBar).progress = 0
        findViewById<CropView>(R.id.cropView).setDuration(player.duration, this)
        endTime = player.duration
        prepared = true
    }

    private fun onPlayerCompleted(it: MediaPlayer) {
        findViewById<QMUIAlphaImageButton>(R.id.ibPlay).setImageResource(2131492892)
    }

    private fun togglePlay(view: View) {
        if (player.isPlaying) {
            findViewById<QMUIAlphaImageButton>(R.id.ibPlay).setImageResource(2131492892)
            player.pause()
            // Pausing stops the ticks; startProgressUpdates restarts them on the next play.
            resetExecutor(true)
        } else {
            findViewById<QMUIAlphaImageButton>(R.id.ibPlay).setImageResource(2131492891)
            player.start()
            startProgressUpdates()
        }
    }

    private fun onCropClick(view: View) {
        // The crop must last at least one second.
        if (endTime - startTime < 1000) {
            showNormalTip(findViewById<QMUITopBarLayout>(R.id.topBar), "裁剪时长最短1秒钟")
            return
        }
        // onAdClosed is called directly here, so the crop always passes through it.
        onAdClosed()
    }

    override fun onAdClosed() {
        super.onAdClosed()
        // Posted so startCrop runs after the current callback returns.
        findViewById<QMUITopBarLayout>(R.id.topBar).post{ startCrop() }
    }


    private var tracking = false
    /**
     * The player seeks only when the start moved, so dragging just the end does not disturb
     * playback.
     */
    override fun onCropChanged(start: Int, end: Int) {
        if (startTime != start) {
            startTime = start
            player.seekTo(start)
        }
        if (endTime != end) endTime = end
        val sTime = findViewById<TextView>(R.id.tvCropDuration)
        sTime.text = MediaUtils.formatDuration(endTime - startTime)
        findViewById<TextView>(R.id.tvSelected).text = "已选：${sTime.text}"
        findViewById<TextView>(R.id.tvPlayTime).text = "播放：" + MediaUtils.formatDuration(startTime)
        // The bar's range becomes the selection length, matching the startTime offset used by the
        // handler and seek listener.
        findViewById<SeekBar>(R.id.seekBar).max = endTime - startTime
    }

    private fun startCrop() {
        // The dialog cannot be cancelled, so it stays up until ffmpeg reports an error or
        // finishes.
        val pd = Dialog(mContext, 2131755247).apply {
            setContentView(2131427393)
            findViewById<TextView>(R.id.tvTitle).text = "裁剪中"
            findViewById<TextView>(R.id.tvMessage).text = "请勿退出当前界面，以免裁剪失败！"
            setCanceledOnTouchOutside(false)
            setCancelable(false)
            show()
        }
        // Output goes to the app's save path under a generated name with an .mp3 extension.
        val save = "${App.getContext().savePath}/${FileUtils.createFileName()}.mp3"
        val commands = RxFFmpegCommandList().apply {
            append("-i")
            append(mediaModel.path)
            // 起始时间，单位秒  ss:start second
            append("-ss")
            // The milliseconds are kept. For example, a start of 12500 becomes "12.5", and a length
            // of 3800 becomes "3.8".
            append("${startTime / 1000.0}")
            // 截取时长，单位秒  t: time
            append("-t")
            append("${(endTime - startTime) / 1000.0}")
            append(save)
        }
        // Kept in a field so onDestroy can dispose of a crop that is still running.
        subscriber = object : RxFFmpegSubscriber() {
            override fun onError(message: String?) {
                runOnUiThread {
                    pd.dismiss()
                    showErrorTip(findViewById<QMUITopBarLayout>(R.id.topBar), "音频有误或已被处理过！")
                }
            }

            override fun onFinish() {
                // The subscriber callbacks wrap view work in runOnUiThread, and the media refresh
                // is done before the dialog closes.
                MediaUtils.refreshMedia(mContext, save)
                runOnUiThread {
                    pd.dismiss()
                    Toast.makeText(this@CropActivity, "已保存", Toast.LENGTH_SHORT).show()
                    finish()
                }
            }

            override fun onProgress(percentage: Int, progressTime: Long) {
                println("Crop-progress: $percentage")
                runOnUiThread { pd.findViewById<ProgressBar>(R.id.progressBar).progress = percentage }
            }

            override fun onCancel() {
                println("Crop-onCancel")
            }

        }.also { RxFFmpegInvoke.getInstance().runCommandRxJava(commands.build()).subscribe(it) }
    }

    private var subscriber: RxFFmpegSubscriber? = null

    /**
     * Stops the ticks, disposes of any ffmpeg run and releases the player, which cannot be used
     * afterwards.
     */
    override fun onDestroy() {
        super.onDestroy()
        resetExecutor(true)
        subscriber?.dispose()
        player.release()
    }

    /**
     * The position is stored before pausing so onResume can seek back to it.
     */
    override fun onPause() {
        if (player.isPlaying) {
            findViewById<QMUIAlphaImageButton>(R.id.ibPlay).setImageResource(2131492892)
            savedPosition = player.currentPosition
            player.pause()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        player.seekTo(savedPosition)
    }


    private fun startProgressUpdates() {
        // resetExecutor acts only while timerRunning is true, so the flag is set first. The call
        // then clears the flag, shuts the old executor and leaves a new one, so the flag is set
        // again while the new one runs; pause, the selection end and onDestroy shut it down.
        if (!timerRunning) {
            timerRunning = true
            resetExecutor(false)
            timerRunning = true
            // Fixed-rate ticks every 50 ms, starting at once; each tick only posts a message.
            executor!!.scheduleAtFixedRate({

                updateProgress()
            }, 0, 50, TimeUnit.MILLISECONDS)
        }
    }

    /**
     * Does nothing unless timerRunning is true. With releaseOnly true the executor is just shut
     * down; with false, the finally block creates a new two-thread executor even if the shutdown
     * threw.
     */
    private fun resetExecutor(releaseOnly: Boolean) {
        if (timerRunning) {
            timerRunning = false
            try {
                if (executor != null) {
                    executor!!.shutdown()
                    executor = null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                if (!releaseOnly) executor = ScheduledThreadPoolExecutor(2)
            }
        }
    }

    private fun updateProgress() {
        // Runs on the executor thread, so views are left to the main-looper handler.
        handler.sendEmptyMessage(0)
    }

    companion object {
        fun start(context: Context?, model: MediaModel) {
            // Passes the model under the "Model" key that initViews reads; a null context starts
            // nothing.
            context?.startActivity<CropActivity>("Model" to model)
        }
    }
}
