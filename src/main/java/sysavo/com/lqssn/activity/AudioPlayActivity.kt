/*
 * Plays one audio clip, lets the user pick a start and end range on a crop view, and exports that
 * range to an MP3 with ffmpeg. initViews reads the model and type from the intent and posts
 * preparePlayer. preparePlayer loads the source from a file path when type is 2, or from an app
 * asset otherwise, and wires the play, seek and save controls. CropView reports range changes
 * through onCropChanged into startPosition and endPosition, and playback ticks, seeking and export
 * all measure from those two fields. Saving needs a span of at least one second and shows an ad,
 * and onAdClosed then runs the export.
 */
package sysavo.com.lqssn.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import b.c.a.i0
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.quexin.pickmedialib.MediaUtils
import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber
import java.io.File
import java.io.IOException
import java.util.LinkedHashMap
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.startActivity
import sysavo.com.lqssn.App
import sysavo.com.lqssn.R
import app.ads.AdActivity
import sysavo.com.lqssn.entity.LocalMediaModel
import sysavo.com.lqssn.view.CropView

@SuppressLint("SetTextI18n")
class AudioPlayActivity : AdActivity(), CropView.OnCropChangeListener {
    /**
     * One player for the whole screen: preparePlayer resets it before loading and onDestroy
     * releases it.
     */
    private val player = MediaPlayer()
    /**
     * Crop start in milliseconds from the beginning of the audio. Seek bar progress counts from
     * here, not from zero.
     */
    private var startPosition = 0
    /**
     * Crop end in milliseconds. It is set to the full duration once the player is prepared, then
     * follows CropView.
     */
    private var endPosition = 0
    private lateinit var mMediaModel: LocalMediaModel
    /**
     * Makes the prepared-listener setup run at most once.
     */
    private var prepared = false
    /**
     * True while the user drags the seek bar, between onStartTrackingTouch and
     * onStopTrackingTouch.
     */
    private var seeking = false
    /**
     * Read from the intent, or -1 when absent. Only 2 treats the model path as a file path; every
     * other value treats it as an asset name.
     */
    private var type = 0
    /**
     * Saved in onPause and sought to in onResume. It stays 0 until the first pause.
     */
    private var resumePosition = 0
    private var timerRunning = false
    /**
     * Null until stopTimer(false) creates it. Each new executor has two threads.
     */
    private var executor: ScheduledThreadPoolExecutor? = null
    /**
     * Kept so onDestroy can dispose of a running export.
     */
    private var exportSubscriber: RxFFmpegSubscriber? = null

    // Views already looked up, by id
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Caches only views that were found. A missing id returns null and is looked up again on the
     * next call.
     */
    fun getViewById(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    /**
     * Sets timerRunning before calling stopTimer so that call does not return early and creates
     * the executor, which starts out null. Without this the executor!! below would throw on the
     * first play. stopTimer clears timerRunning, so it is set again for the new executor, which
     * pause, the crop end and onDestroy then shut down.
     */
    private fun startTimer() {
        if (timerRunning) return
        timerRunning = true
        stopTimer(false)
        timerRunning = true
        // The first tick runs at once, then one every 50 ms on an executor thread. The task only
        // posts a message, so views are changed on the main thread.
        executor!!.scheduleAtFixedRate({ updateProgress() }, 0, 50, TimeUnit.MILLISECONDS)
    }

    private fun updateProgress() {
        handler.sendEmptyMessage(0)
    }

    /**
     * With releaseOnly true it shuts the executor down and leaves it null. With false it also
     * builds a fresh executor in finally. It returns early when no timer runs, so a second call
     * does nothing.
     */
    private fun stopTimer(releaseOnly: Boolean) {
        if (!timerRunning) return
        timerRunning = false
        try {
            executor?.shutdown()
            executor = null
            // The return still passes through finally, which skips building a new executor because
            // releaseOnly is true.
            if (releaseOnly) return
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (!releaseOnly) {
                executor = ScheduledThreadPoolExecutor(2)
            }
        }
    }


    /**
     * Bound to the main looper, so the ticks posted from the executor update views on the UI
     * thread.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // Skips updates while the user drags, so a tick does not move the thumb under their
            // finger, and a tick left queued after the timer stopped.
            if (seeking || !timerRunning) return
            val currentPosition = player.currentPosition
            // With start 3000, end 8000 and current 5200, the label shows 5200 and the bar
            // progress becomes 2200.
            if (player.isPlaying && currentPosition < endPosition) {
                (getViewById(R.id.tvPlayTime) as TextView).text = "播放：" + MediaUtils.formatTime(currentPosition)
                (getViewById(R.id.seekBar) as SeekBar).progress = currentPosition - startPosition
            } else {
                // Taken at the crop end, and when playback completed or stopped with the screen. It
                // rewinds to startPosition, resets the play button and labels, and stops the ticks
                // until the next play.
                if (player.isPlaying) {
                    player.pause()
                }
                // Rewinding here makes the next press of play start at the crop start.
                player.seekTo(startPosition)
                (getViewById(R.id.qibPlay) as QMUIAlphaImageButton).setImageResource(R.mipmap.video_play)
                (getViewById(R.id.tvPlayTime) as TextView).text = "播放：" + MediaUtils.formatTime(startPosition)
                (getViewById(R.id.seekBar) as SeekBar).progress = 0
                // No new executor is made here. The next play goes through startTimer, which makes
                // one.
                stopTimer(true)
            }
        }
    }


    override fun getLayoutId(): Int = R.layout.activity_audio_play

    companion object {
        /**
         * Does nothing for a null context. The model and type extras are the ones initViews reads.
         */
        fun start2(
            context: Context?,
            model: LocalMediaModel,
            type: Int
        ) {
            if (context != null) {
                context.startActivity<AudioPlayActivity>("model" to model, "type" to type)
            }
        }
    }

    override fun initViews() {
        (getViewById(R.id.topBar) as QMUITopBarLayout).setTitle("播放");
        (getViewById(R.id.topBar) as QMUITopBarLayout).addLeftBackImageButton().setOnClickListener {
            finish()
        }
        // A null model closes the screen before mMediaModel or type is set.
        val model = intent.getSerializableExtra("model") as LocalMediaModel?
        if (model == null) {
            finish()
            return
        }
        type = intent.getIntExtra("type", -1)
        mMediaModel = model
        // The loading view stays up until the prepared setup or a load error hides it.
        showLoading("正在加载，请稍等")
        (getViewById(R.id.topBar) as QMUITopBarLayout).post {  Thread { mActivity.runOnUiThread { preparePlayer() } }.start() }

        // Turns off swipe-back when the content's first child is a SwipeBackLayout, so a sideways
        // drag does not close the screen.
        if ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) is SwipeBackLayout) {
            ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) as SwipeBackLayout).setEnableSwipeBack(
                false
            )
        }
        (getViewById(R.id.cropView) as CropView).setCropMusicResource(R.mipmap.music_tu)
        (getViewById(R.id.cropView) as CropView).post {
            (getViewById(R.id.cropView) as CropView).initView()
        }

        showBannerAd(getViewById(R.id.bannerView) as FrameLayout, findViewById(R.id.shoot_button))
    }

    /**
     * Posted on the top bar so the export starts on the main thread after pending layout work.
     * Type 2 exports the file directly, and other types copy the asset first.
     */
    override fun onAdClosed() {
        super.onAdClosed()
        (getViewById(R.id.topBar) as QMUITopBarLayout).post {
            if (type == 2) {
                exportClip()
            } else {
                // ffmpeg cannot read an app asset, so the sound is copied to the cache folder first.
                val input = File(cacheDir, File(mMediaModel.path).name)
                // The copy takes the asset's file name in the cache folder and overwrites an
                // earlier copy of the same name.
                assets.open(mMediaModel.path).use { source -> input.outputStream().use { source.copyTo(it) } }
                exportClip(input.path)
            }
        }
    }

    /**
     * The input defaults to the model path, which is used as is for type 2.
     */
    private fun exportClip(inputPath: String = mMediaModel.path) {
        showLoading("正在导出")
        // The output is named after the model, in the folder App returns, with an .mp3 ending.
        val savePath = App.getInstance().getSavePath()+ "/" + mMediaModel .name+ ".mp3"

        val commandList = RxFFmpegCommandList()
        commandList.append("-i")
        commandList.append(inputPath)
        commandList.append("-ss")
        // Seconds with the milliseconds kept. Start 2500 and end 7900 give "-ss 2.5 -t 5.4".
        commandList.append((startPosition / 1000.0).toString())
        commandList.append("-t")
        commandList.append(((endPosition - startPosition) / 1000.0).toString())
        // Drops any video stream and encodes the kept audio as MP3.
        commandList.append("-vn")
        commandList.append("-acodec")
        commandList.append("mp3")
        commandList.append(savePath)

        exportSubscriber = object : RxFFmpegSubscriber() {
            override fun onError(message: String?) {
                hideLoading()
                showErrorTip((getViewById(R.id.topBar) as QMUITopBarLayout), "音频有误或已被处理过！")
            }

            override fun onCancel() {
                System.out.println("Audio-onCancel")
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                System.out.println("Audio-progress: $progress")
            }

            override fun onFinish() {
                hideLoading()
                MediaUtils.refreshMedia(mContext, savePath)
                // "/storage/emulated/0/Music/a.mp3" is shown as "Music/a.mp3". A path with any
                // other prefix is shown as an empty string.
                val path = if (savePath.startsWith("/storage/emulated/0/")) savePath.replace("/storage/emulated/0/", "") else ""
                QMUIDialog.MessageDialogBuilder(mActivity)
                    .setMessage("已保存，保存路径：$path")
                    .addAction("OK") { dialog, _ -> finish();dialog.dismiss() }
                    .show()
                Log.d("89757", "onFinish: $savePath")
            }
        }

        // Runs the built argument list and reports to exportSubscriber. Its callbacks hide the
        // loading view on error or finish.
        RxFFmpegInvoke.getInstance()
            .runCommandRxJava(commandList.build())
            .subscribe(exportSubscriber)
    }

    /**
     * start and end are the crop bounds in milliseconds from CropView. The player only seeks
     * when the start moved. The seek bar max becomes the span, for example 8000 - 3000 = 5000.
     */
    override fun onCropChanged(start: Int, end: Int) {
        if (startPosition != start) {
            startPosition = start
            player.seekTo(startPosition)
        }
        if (endPosition != end) {
            endPosition = end
        }
        (getViewById(R.id.tvCropTime) as TextView).text = MediaUtils.formatTime(endPosition - startPosition)
        (getViewById(R.id.tvSelectedTime) as TextView).text = "已选：" + (getViewById(R.id.tvCropTime) as TextView).text
        (getViewById(R.id.tvPlayTime) as TextView).text = "播放：" + MediaUtils.formatTime(startPosition)
        (getViewById(R.id.seekBar) as SeekBar).max = endPosition - startPosition
    }

    override fun onDestroy() {
        super.onDestroy()
        // Shuts the tick executor without making a new one, cancels a running export and releases
        // the player.
        stopTimer(true)
        exportSubscriber?.dispose()
        player.release()
    }

    /**
     * Stores the position before pausing so onResume can return to it. The timer is not stopped,
     * so its next tick finds the player paused and resets the controls to the crop start.
     */
    override fun onPause() {
        if (player.isPlaying) {
            (getViewById(R.id.qibPlay) as QMUIAlphaImageButton).setImageResource(R.mipmap.video_play)
            resumePosition = player.currentPosition
            player.pause()
        }
        super.onPause()
    }

    /**
     * Before any pause resumePosition is 0, so the first resume seeks to the beginning.
     */
    override fun onResume() {
        super.onResume()
        player.seekTo(resumePosition)
    }

    /**
     * Runs on the UI thread through runOnUiThread, and prepare() blocks until the source is ready.
     */
    private fun preparePlayer() {
        player.reset()
        try {
            if (type == 2) {
                player.setDataSource(mMediaModel.path)
            } else {
                // An asset is opened as a descriptor with its offset and length. use closes the
                // descriptor once setDataSource has it.
                mContext.assets.openFd(mMediaModel.path).use { af -> player.setDataSource(af.fileDescriptor, af.startOffset, af.length) }
            }
            player.isLooping = false
            player.prepare()
        } catch (e: IOException) {
            hideLoading()
            showErrorTip((getViewById(R.id.topBar) as QMUITopBarLayout), "音频加载失败")
        }
        // Fills the labels with the full duration, gives CropView the duration with this screen as
        // its listener, and sets endPosition so the whole clip is selected until the crop moves.
        player.setOnPreparedListener(){
                if (!prepared) {
                    val duration = MediaUtils.formatTime(player.duration)
                    (getViewById(R.id.tvSelectedTime) as TextView).text = "已选：$duration"

                    (getViewById(R.id.tvPlayTime) as TextView).text = "播放：00:00:00"
                    (getViewById(R.id.tvTotalTime) as TextView).text = "全部：$duration"
                    (getViewById(R.id.tvProgressTime) as TextView).text = "00:00:00"
                    (getViewById(R.id.tvCropTime) as TextView).text = duration
                    (getViewById(R.id.seekBar) as SeekBar).max = player.duration
                    (getViewById(R.id.seekBar) as SeekBar).progress = 0
                    (getViewById(R.id.cropView) as CropView).setDuration(player.duration,this)
                    endPosition = player.duration
                    prepared = true
                    hideLoading()
                }
        }
        // Only the icon changes here. The next tick sees the player stopped and rewinds and resets
        // the rest.
        player.setOnCompletionListener {
            (getViewById(R.id.qibPlay) as QMUIAlphaImageButton).setImageResource(R.mipmap.video_play)
        }

        (getViewById(R.id.tvName) as TextView).text = mMediaModel.name




        (getViewById(R.id.qibPlay) as QMUIAlphaImageButton).setOnClickListener {
            // Pausing stops the ticks without a new executor. Playing starts from wherever the
            // player sits, which is the crop start after a rewind or a crop change.
            if (player.isPlaying) {
                (getViewById(R.id.qibPlay) as QMUIAlphaImageButton).setImageResource(R.mipmap.video_play)
                player.pause()
                stopTimer(true)
            } else {
                (getViewById(R.id.qibPlay) as QMUIAlphaImageButton).setImageResource(R.mipmap.video_stop)
                player.start()
                startTimer()
            }
        }
        (getViewById(R.id.seekBar) as SeekBar).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            // Progress is relative to the crop start. With start 3000, progress 2200 shows 2.2
            // seconds, not the absolute 5.2.
            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                (getViewById(R.id.tvProgressTime) as TextView).text = MediaUtils.formatTime(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                seeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                seeking = false
                // Turns relative progress back into an absolute position: 3000 + 2200 seeks to
                // 5200.
                player.seekTo(startPosition + (getViewById(R.id.seekBar) as SeekBar).progress)
            }
        })

        (getViewById(R.id.qibSave) as QMUIAlphaImageButton).setOnClickListener {
            // A crop from 3000 to 3800 spans 800 ms and is refused.
            if (endPosition - startPosition < 1000) {
                showNormalTip(
                    (getViewById(R.id.topBar) as QMUITopBarLayout),
                    "裁剪时长最短1秒钟"
                )
                return@setOnClickListener
            }
            // When i0.f returns true the ad is shown. Otherwise a dialog is shown, and its confirm
            // action calls i0.o.
            if (i0.f(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                QMUIDialog.MessageDialogBuilder(mActivity).show().dismiss()
                showAd()
            } else {
                QMUIDialog.MessageDialogBuilder(mActivity)
                    .setTitle("提示：")
                    .setMessage("未授予储存权限，无法获取本地资源,存储权限用于保存下载的音频。")
                    .addAction("取消") { dialog, _ -> dialog.dismiss() }
                    .addAction("确定") { dialog: QMUIDialog, _: Int ->
                        i0.o(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        dialog.dismiss()
                    }
                    .show()
            }
        }

    }
}
