/*
 * Lets the user trim and set the volume of several audio files passed in the launching intent,
 * then mixes them into one MP3 file. Each file gets a row with a preview MediaPlayer, a crop range
 * and a volume bar, and all three write into that file's MergeModel. Tapping mix checks the ranges
 * and shows an ad. When the ad closes, restartMix starts an ffmpeg chain: convertSegment trims one
 * file at a time to a temp MP3, and each ChangeSubscriber starts the next file. After the last
 * file, mixTracks combines the temp files with amix, saves the result and deletes the temp files.
 */
package sysavo.com.lqssn.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.quexin.pickmedialib.FileUtils
import com.quexin.pickmedialib.MediaModel
import com.quexin.pickmedialib.MediaUtils
import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber
import sysavo.com.lqssn.App
import sysavo.com.lqssn.R
import app.ads.AdActivity
import sysavo.com.lqssn.entity.MergeModel
import sysavo.com.lqssn.view.CropView
import java.io.IOException
import kotlin.concurrent.thread

@SuppressLint("SetTextI18n")
class MixActivity : AdActivity() {

    /**
     * Holds the subscriber of the ffmpeg step now running and is replaced at every step, so
     * onDestroy disposes only the latest one.
     */
    private var subscriber: RxFFmpegSubscriber?=null
    private var selectedMedia = ArrayList<MediaModel>()
    /**
     * One model per picked file, in intent order; an index here matches the row's child index in
     * the container and the temp file number.
     */
    private val mergeList = ArrayList<MergeModel>()
    /**
     * Temp outputs in the order convertSegment made them; mixTracks passes them to ffmpeg as
     * inputs in this order and deletes them when the mix finishes.
     */
    private val tempPaths = ArrayList<String>()

    override fun getLayoutId(): Int {
        return R.layout.activity_mix
    }

    override fun initViews() {
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("混音")
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener { finish() }
        // Swipe-back is switched off by finding a SwipeBackLayout as the first child of the
        // content view.
        val view = findViewById<View>(android.R.id.content)
        if (view is ViewGroup) {
            val layout = view.getChildAt(0)
            if (layout is SwipeBackLayout) {
                layout.setEnableSwipeBack(false)
            }
        }
        findViewById<TextView>(R.id.tvMix).text="混合音频"
        loadMediaFromIntent()
    }

    override fun onAdClosed() {
        super.onAdClosed()
        // Mixing starts only once the ad has closed; the post runs restartMix on the UI thread
        // after this callback returns.
        findViewById<QMUITopBarLayout>(R.id.topBar).post { restartMix() }
    }

    /** 预裁剪各片段 */
    private fun convertSegment(i: Int) {
        // Each index gets its own temp file, for example index 2 writes "temp2.mp3" in the app
        // temp directory; the path is recorded before ffmpeg runs.
        val outFile=App.getInstance().getTempPath()+"/temp"+i+".mp3"
        tempPaths.add(outFile)
        val model=mergeList[i]
        val command=RxFFmpegCommandList().apply {
            append("-i")
            append(model.mediaModel.path)
            append("-ss")
            // Times are in milliseconds and go to ffmpeg in seconds with the fraction kept. For
            // example, startTime 2500 and endTime 7800 give "-ss 2.5" and "-t 5.3"
            // ((7800-2500)/1000.0).
            append((model.startTime/1000.0).toString())
            append("-t")
            append(((model.endTime-model.startTime)/1000.0).toString())
            // The volume filter scales the samples by the factor from the row's seek bar, so
            // progress 50 gives "volume=0.5".
            append("-af")
            append("volume=${model.volume}")
            append(outFile)
        }
        // The subscriber carries the index so that its onFinish knows which segment comes next.
        subscriber=ChangeSubscriber(i,this)
        RxFFmpegInvoke.getInstance().runCommandRxJava(command.build()).subscribeWith(subscriber)
    }

    private fun loadMediaFromIntent() {
        // The "List" extra is required, and !! throws if it is missing; an empty list closes the
        // screen.
        selectedMedia = intent.getParcelableArrayListExtra("List")!!
        if (selectedMedia.isEmpty()) {
            finish()
            return
        }
        mergeList.clear()
        for (m in selectedMedia) mergeList.add(MergeModel(m))
        buildSegmentRows()
        findViewById<TextView>(R.id.tvMix).setOnClickListener {
            var ok = true
            for (model in mergeList) {
                // Mixing is refused until every segment is at least one second long.
                if (model.endTime - model.startTime < 1000) {
                    ok = false
                }
            }
            if (ok) {
                // The work goes on in onAdClosed rather than here.
                showAd()
            } else {
                showNormalTip(findViewById(R.id.topBar), "裁剪时长最短1秒钟")
            }
        }
    }

    /** 混合各文件 */
    private fun mixTracks() {
        // The mixed file gets a new name in the app save directory.
        val output = App.getInstance().getSavePath() + "/" + FileUtils.createFileName() + ".mp3"
        val command=RxFFmpegCommandList().apply {
            for (path in tempPaths){
                append("-i")
                append(path)
            }
            append("-filter_complex")
            // With "longest" the mix lasts as long as the longest trimmed input; with "shortest"
            // it ends when the shortest input ends.
            val durationMode=if (findViewById<RadioButton>(R.id.rbLongest).isChecked)"longest" else "shortest"
            // For example, three segments with rbLongest checked give
            // "amix=inputs=3:duration=longest".
            append("amix=inputs=${tempPaths.size}:duration=$durationMode")
            append("-f")
            append("mp3")
            append(output)
        }
        subscriber = object : RxFFmpegSubscriber() {
            override fun onCancel() {
                println("Mix-onCancel")
            }

            override fun onError(message: String) {
                hideLoading()
                showErrorTip(
                    findViewById(R.id.topBar),
                    "音频有误或已被处理过！"
                )
            }

            override fun onFinish() {
                // The temp files are deleted off the main thread, and the toast and finish go back
                // to the UI thread.
                thread {
                    for (path in tempPaths){
                        FileUtils.deleteFile(path)
                    }
                    runOnUiThread {
                        hideLoading()
                        MediaUtils.scanFile(mContext,output)
                        val toast = Toast.makeText(this@MixActivity, "已保存", Toast.LENGTH_SHORT)
                        toast.show()
                        finish()
                    }
                }
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                println("Mix-progress: $progress")
            }
        }
        RxFFmpegInvoke.getInstance().runCommandRxJava(command.build()).subscribeWith(subscriber)
    }

    /**
     * Builds one row per MergeModel: it prepares a preview player, links the crop view to the
     * model's start and end times and the seek bar to its volume, and keeps only one preview
     * playing at a time.
     */
    private fun buildSegmentRows() {
        findViewById<LinearLayout>(R.id.container).removeAllViews()
        mergeList.forEach { model ->
            val view = LayoutInflater.from(this)
                .inflate(R.layout.item_media_list, findViewById(R.id.container), false)
            // initView is deferred with post instead of being called while the row is still being
            // inflated.
            view.findViewById<CropView>(R.id.cropView).post { view.findViewById<CropView>(R.id.cropView).initView() }
            view.findViewById<TextView>(R.id.tvName).text = model.mediaModel.name
            // prepare is synchronous; on an IOException only an error tip is shown, and the player
            // is still stored on the model.
            val player=MediaPlayer().apply {
                try {
                    setDataSource(model.mediaModel.path)
                    isLooping=false
                    prepare()
                } catch (e: IOException) {
                    showErrorTip(findViewById(R.id.topBar), "音频加载失败")
                }
            }
            player.setOnPreparedListener {
                // The isPrepared flag keeps the crop setup and the end-time default to one run per
                // model.
                if (!model.isPrepared) {
                    val time = MediaUtils.formatTime(it.duration)
                    view.findViewById<TextView>(R.id.tvStart).text = "00:00"
                    view.findViewById<TextView>(R.id.tvDuration).text = time
                    view.findViewById<TextView>(R.id.tvTotal).text = time
                    // The crop callback gives start and end in milliseconds; a new start also
                    // seeks the preview there, so playback begins at the trimmed start.
                    view.findViewById<CropView>(R.id.cropView).setDuration(it.duration) { s, e ->
                        if (model.startTime != s) {
                            model.startTime = s
                            model.mediaPlayer?.seekTo(model.startTime)
                        }
                        if (model.endTime != e) {
                            model.endTime = e
                        }
                        view.findViewById<TextView>(R.id.tvStart).text = MediaUtils.formatTime(s)
                        view.findViewById<TextView>(R.id.tvDuration).text =
                            MediaUtils.formatTime(e - s)
                        view.findViewById<TextView>(R.id.tvTotal).text = time
                    }
                    // An untouched row covers the whole file, so it passes the one-second check
                    // only if the file itself is at least 1000 ms long.
                    model.endTime = it.duration
                    model.isPrepared = true
                }
            }
            player.setOnCompletionListener {
                view.findViewById<QMUIAlphaImageButton>(R.id.btnPlay).setImageResource(R.drawable.ic_play)
            }
            model.mediaPlayer=player
            view.findViewById<QMUIAlphaImageButton>(R.id.btnPlay).setOnClickListener {
                // Other rows that are playing are paused and their icons reset, and each is found
                // by its index in the container.
                mergeList.forEachIndexed { i, m ->
                    if (m != model) {
                        m.mediaPlayer?.let {
                            if (it.isPlaying) {
                                it.pause()
                                findViewById<LinearLayout>(R.id.container).getChildAt(i)
                                    .findViewById<QMUIAlphaImageButton>(R.id.btnPlay)
                                    .setImageResource(R.drawable.ic_play)
                            }
                        }
                    }
                }
                val current = model.mediaPlayer
                // Pressing the button again on a playing row pauses it; otherwise playback starts
                // or resumes.
                if (current != null && current.isPlaying) {
                    current.pause()
                    view.findViewById<QMUIAlphaImageButton>(R.id.btnPlay)
                        .setImageResource(R.drawable.ic_play)
                } else {
                    current?.start()
                    view.findViewById<QMUIAlphaImageButton>(R.id.btnPlay)
                        .setImageResource(R.drawable.ic_pause)
                }
            }
            view.findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(
                VolumeChangeListener(
                    model, view
                )
            )
            findViewById<LinearLayout>(R.id.container).addView(view)
        }
    }

    /**
     * The list is cleared first so that a repeated mix does not pass stale paths from an earlier
     * run to amix.
     */
    private fun restartMix() {
        showLoading("混合中")
        tempPaths.clear()
        convertSegment(0)
    }

    /**
     * Chains the trim steps: on finish it starts the next segment or, after the last one, the mix.
     */
    class ChangeSubscriber(private val position:Int,private val activity:MixActivity) : RxFFmpegSubscriber() {
        override fun onCancel() {
            println("Mix-change-onCancel")
        }

        /**
         * On an error the chain stops here, and neither later segments nor mixTracks are run.
         */
        override fun onError(message: String) {
            activity.hideLoading()
            activity.showErrorTip(activity.findViewById(R.id.topBar), "音频有误或已被处理过！")
        }

        override fun onFinish() {
            val i=position+1
            // With three files, finishing index 2 gives i = 3, which is not below the size of 3,
            // so mixing starts.
            if (i>=activity.mergeList.size){
                activity.mixTracks()
            }else{
                activity.convertSegment(i)
            }
        }

        override fun onProgress(progress: Int, progressTime: Long) {
            println("Mix-change-progress: $progress")
        }

    }

    /**
     * Maps seek bar progress to a volume factor, so 150 becomes 1.5 and the label shows "150%".
     */
    class VolumeChangeListener(private val model:MergeModel,private val view:View) : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            model.volume=progress/100f
            view.findViewById<TextView>(R.id.tvVolume).text=
                "$progress%"
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {
        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {
        }

    }

    companion object {
        /**
         * Starts the screen with the picked files under the "List" extra, which
         * loadMediaFromIntent reads.
         */
        fun start(context: Context?, list: ArrayList<MediaModel>){
            val intent = Intent(context, MixActivity::class.java)
            intent.putParcelableArrayListExtra("List", list)
            context?.startActivity(intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the ffmpeg step that is still running, so that its callbacks do not touch the
        // closed screen.
        subscriber?.dispose()
        // The preview players are released with the screen.
        mergeList.forEach { it.mediaPlayer?.release() }
    }

    override fun onPause() {
        super.onPause()
        // Pauses any playing preview when the screen leaves the foreground and resets its icon,
        // found by the row index.
        mergeList.forEachIndexed { index, mergeModel ->
            mergeModel.mediaPlayer?.let {
                if (it.isPlaying) {
                    it.pause()
                    findViewById<LinearLayout>(R.id.container).getChildAt(index)
                        .findViewById<QMUIAlphaImageButton>(R.id.btnPlay)
                        .setImageResource(R.drawable.ic_play)
                }
            }
        }
    }

}
