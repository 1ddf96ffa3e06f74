/*
 * Lets the user trim, set the volume of and preview several audio items passed in by intent, then
 * joins them into one new mp3. _init turns the intent list into MergeModel entries, and
 * _reloadLayout builds one row per entry. Each row has a crop bar, a play button and a volume
 * slider, and these write straight into that entry. After the ad closes, startMerge_at runs one
 * ffmpeg cut per entry in list order, writing temp files. _FinishMerge then concatenates them,
 * deletes the temps and finishes. mModel_List, the rows in mergeContainer and tempFiles all share
 * the same index order.
 */
package sysavo.com.lqssn.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.SeekBar
import android.widget.Toast

import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.quexin.pickmedialib.FileUtils
import com.quexin.pickmedialib.MediaModel
import com.quexin.pickmedialib.MediaUtils

import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber

import kotlinx.android.synthetic.main.activity_merge.*
import kotlinx.android.synthetic.main.item_merge.view.*

import sysavo.com.lqssn.App
import sysavo.com.lqssn.R
import app.ads.AdActivity
import sysavo.com.lqssn.entity.MergeModel

import java.io.IOException
import kotlin.concurrent.thread

@SuppressLint("SetTextI18n")
class MergeActivity : AdActivity() {

    companion object Launcher {
        /**
         * Puts the list under the key "List", which _init reads back. With a null context the
         * intent is built but nothing is started.
         */
        fun start(context: Context?, list: ArrayList<MediaModel>) {
            val intent = Intent(context, MergeActivity::class.java)
            intent.putParcelableArrayListExtra("List", list)
            context?.apply { startActivity(intent) }
        }
    }

    /**
     * Replaced in _init by the list from the intent, and used only to build mModel_List.
     */
    private var media_List = ArrayList<MediaModel>()
    /**
     * Holds the subscriber of the most recent ffmpeg run, the cut or the concat, so that onDestroy
     * can dispose it.
     */
    private var _disposable: RxFFmpegSubscriber? = null

    // 临时音频文件名称表
    private val tempFiles = ArrayList<String>()

    // 封装的实体
    private val mModel_List = ArrayList<MergeModel>()

    override fun getLayoutId(): Int {
        return R.layout.activity_merge
    }

    override fun initViews() {
        topBar.setTitle("音乐合并")
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        // Looks up the first child of the window content view and turns off swipe-back when it is
        // a SwipeBackLayout, so a sideways drag on a crop bar cannot close the screen.
        if ((findViewById<View>(Window.ID_ANDROID_CONTENT) as? ViewGroup)?.getChildAt(0) is SwipeBackLayout) ((findViewById<View>(
            Window.ID_ANDROID_CONTENT
        ) as? ViewGroup)?.getChildAt(0) as SwipeBackLayout).setEnableSwipeBack(
            false
        )

        _init()
    }

    private fun _init() {
        //传递参数接收
        media_List = intent.getParcelableArrayListExtra<MediaModel>("List")
        //数据加载
        if (media_List.isEmpty()) {
            // An empty list closes the screen, and the return stops any rows or listeners being
            // set up.
            finish()
            return
        }
        mModel_List.clear()
        // One model per picked item, kept in the same order. That order decides the row order and
        // the order the segments are joined in.
        for (e in media_List) mModel_List.add(MergeModel(e))
        _reloadLayout()

        //合并按钮关联监听
        mergeButton.setOnClickListener {
            // Stays true only if every span is at least 1000 ms. For example, spans of 1500 and
            // 800 give false, so the tip is shown.
            var isLimit = true
            for (model in mModel_List) {
                val longEnough = if (model.endTime - model.startTime < 1000)
                    false
                else true
                isLimit = isLimit && longEnough
            }
            if (isLimit) {
                // The merge is not started here; onAdClosed starts it.
                showAd()
            } else showNormalTip(topBar, "裁剪时长最短1秒钟")
        }

    }

    override fun onAdClosed() {
        super.onAdClosed()
        //启动合并
        topBar.post {
            showLoading("合并中")
            // Clearing first means names from an earlier run that failed are not concatenated
            // again.
            tempFiles.clear()
            startMerge_at(0)
        }
    }

    /**
     * Cuts entry index into temp<index>.mp3 in the cache path; index must be below
     * mModel_List.size. A rerun overwrites the same names.
     */
    private fun startMerge_at(index: Int) {
        val mergefile = App.getInstance().getCachePath() + "/temp" + index + ".mp3"

        val mergeModel = mModel_List[index]
        val commandlist = RxFFmpegCommandList()
        commandlist.append("-i")
        commandlist.append(mergeModel.mediaModel.path)
        commandlist.append("-ss")
        // startTime is in milliseconds and goes to ffmpeg in seconds with the milliseconds kept.
        // For example, 2500 ms becomes "2.5". Because -ss comes after -i, ffmpeg applies it to the
        // output, decoding up to that point.
        commandlist.append((mergeModel.startTime / 1000.0).toString())
        commandlist.append("-t")
        // The span is in seconds too. For example, a start of 1500 and an end of 4200 give "2.7".
        // A span of at least 1000 ms gives a -t of at least 1.
        commandlist.append(((mergeModel.endTime - mergeModel.startTime) / 1000.0).toString())
        commandlist.append("-af")
        // The volume is the factor set by the slider, for example progress 50 gives "volume=0.5".
        commandlist.append("volume=${mergeModel.volume}")
        commandlist.append(mergefile)

        // The next segment starts only from this onFinish, so the segments are processed one at a
        // time. tempFiles ends up in the same order as mModel_List.
        _disposable = object : RxFFmpegSubscriber() {
            override fun onFinish() {
                //缓存临时音频文件
                tempFiles.add(mergefile)
                val next = index + 1
                if (next < mModel_List.size) {
                    startMerge_at(next)
                } else {
                    //所有临时文件处理完成
                    _FinishMerge()
                }
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                println("Merge-change-progress: $progress")
            }

            override fun onCancel() {
                println("Merge-change-onCancel")
            }

            override fun onError(message: String?) {
                // An error ends the chain: later segments and the concat are not run.
                hideLoading()
                showErrorTip(topBar, "音频有误或已被处理过！")
            }
        }
        RxFFmpegInvoke.getInstance().runCommandRxJava(commandlist.build()).subscribe(_disposable)
    }

    //合并完成
    private fun _FinishMerge() {
        //多段音频文件拼接
        val outAbsolutePath = App.getInstance().getSavePath() + "/" + FileUtils.createFileName() + ".mp3"
        val commandList = RxFFmpegCommandList()
        commandList.append("-i")
        var inputFilesStr = StringBuffer()
        // Builds an ffmpeg concat-protocol input. For example, temps /c/temp0.mp3 and /c/temp1.mp3
        // give "concat:/c/temp0.mp3|/c/temp1.mp3". -acodec copy then joins them without
        // re-encoding, which relies on every temp being an mp3 made by the same cut command.
        inputFilesStr.append("concat:")
        for (file in tempFiles) {
            inputFilesStr.append(file)
            inputFilesStr.append("|")
        }
        // Drops the trailing "|". tempFiles has at least one entry by now, because _FinishMerge is
        // reached only after an onFinish has added a file.
        val substring = inputFilesStr.substring(0, inputFilesStr.length - 1)
        commandList.append(substring)
        commandList.append("-acodec")
        commandList.append("copy")
        commandList.append(outAbsolutePath)


        _disposable = object : RxFFmpegSubscriber() {
            override fun onFinish() {
                //删除临时文件
                thread {
                    // Deletes the temps off the UI thread, then goes back to it for saveAndFinish,
                    // which touches views and finishes the activity.
                    tempFiles.forEach { FileUtils.deleteFile(it) }
                    runOnUiThread {
                        saveAndFinish(outAbsolutePath)
                    }
                }
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                println("Merge-progress: $progress")
            }

            override fun onCancel() {
                println("Merge-onCancel")
            }

            override fun onError(message: String?) {
                // The temps are deleted in the background while the error is shown at once.
                thread {
                    tempFiles.forEach { FileUtils.deleteFile(it) }
                }
                hideLoading()
                showErrorTip(topBar, "音频有误或已被处理过！")
            }
        }
        RxFFmpegInvoke.getInstance().runCommandRxJava(commandList.build()).subscribe(_disposable)
    }

    //重装view
    private fun _reloadLayout() {
        // Rows are added in list order, so child i of mergeContainer belongs to mModel_List[i].
        // The play-button loop and onPause depend on that when they reset icons by index.
        mergeContainer.removeAllViews()
        for (model in mModel_List) {
            //视图加载
            val layout = LayoutInflater.from(this)
                .inflate(R.layout.item_merge, mergeContainer, false)
            //视图矫正
            layout.cropView.post {
                // Deferred with post, so the crop bar is set up on a later UI-thread pass than the
                // inflate.
                with(layout) {
                    //裁剪条涂抹
                    cropView.initView()
                }
            }
            //展示标题
            layout.titleText.text = model.mediaModel.name

            //声音播放显示控制
            val mp = MediaPlayer()
            try {
                // prepare() is synchronous. On IOException only a tip is shown, and the player is
                // still attached to the model.
                mp.setDataSource(model.mediaModel.path)
                mp.setLooping(false)
                mp.prepare()
            } catch (e: IOException) {
                showErrorTip(topBar, "音频加载失败")
            }
            mp.setOnPreparedListener { p ->
                //一次播放自动全选（界面更新）
                if (!model.isPrepared) {
                    //进度条赋值时长，起始为0
                    val duration_str = MediaUtils.formatDuration(p.duration)
                    with(layout) {
                        startTimeText.text = "00:00"
                        durationText.text = duration_str
                        totalTimeText.text = duration_str
                        cropView.setDuration(p.duration) { start, end ->
                            if (model.startTime != start) {
                                model.startTime = start
                                model.mediaPlayer?.seekTo(model.startTime)
                            }
                            if (model.endTime != end) model.endTime = end
                            startTimeText.text = MediaUtils.formatDuration(start)
                            durationText.text = MediaUtils.formatDuration(end - start)
                            totalTimeText.text = duration_str
                        }
                    }
                    //end赋值总时长,标记
                    model.endTime = p.duration
                    model.isPrepared = true
                }
            }
            //播放完毕时停止播放
            mp.setOnCompletionListener {
                // Playback is not stopped here; it has already ended, so only the icon goes back
                // to play.
                layout.playButton.setImageResource(R.mipmap.icon_play)
            }
            //播放按钮控制
            model.mediaPlayer = mp
            with(layout) {
                //播放暂停控制
                playButton.setOnClickListener { _ ->
                    //暂停其他音频，界面同步
                    for ((i, m) in mModel_List.withIndex())
                        // Before toggling this row, any other playing preview is paused and its
                        // row icon, found by the same index, is reset. This way only one preview
                        // plays at a time.
                        if (m != model) m.mediaPlayer?.run {
                            if (this.isPlaying) {
                                //停止音频
                                this.pause()
                                //更新界面
                                mergeContainer.getChildAt(i).playButton.setImageResource(R.mipmap.icon_play)
                            }
                        }
                    //播放当前音频

                    if (model.mediaPlayer?.isPlaying == true) {
                        //暂停播放
                        model.mediaPlayer?.pause()
                        playButton.setImageResource(R.mipmap.icon_play)
                    } else {
                        //继续播放
                        model.mediaPlayer?.start()
                        playButton.setImageResource(R.mipmap.icon_pause)
                    }
                }
                //声音控制
                volumeSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    // Maps slider progress to the ffmpeg volume factor, for example 150 becomes
                    // 1.5, and shows the raw progress as a percent.
                    override fun onProgressChanged(
                        seekBar: SeekBar?,
                        progress: Int,
                        fromUser: Boolean
                    ) {
                        //通知实体模型
                        model.volume = progress / 100F
                        //通知界面
                        volumeText.text = "$progress" + "%"
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar?) {

                    }
                })
            }

            //内容添加
            mergeContainer.addView(layout)
        }
    }

    //保存并结束
    private fun saveAndFinish(outAbsolutePath: String) {
        // Called on the UI thread once the temps are gone. It passes the new file to
        // MediaUtils.scanFile, confirms with a toast and closes.
        hideLoading()
        MediaUtils.scanFile(mContext, outAbsolutePath)
        Toast.makeText(this, "已保存", Toast.LENGTH_SHORT).show()
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels whichever ffmpeg job, cut or concat, was started last. The preview
        // players are released.
        _disposable?.let {
            it.dispose()
        }
        // Each preview player is released, including those that failed to load.
        for (m in mModel_List) m.mediaPlayer?.release()
    }

    //activity暂停时暂停播放
    override fun onPause() {
        super.onPause()
        //暂停所有音频，界面同步
        for ((i, m) in mModel_List.withIndex())
            m.mediaPlayer?.run {
                if (this.isPlaying) {
                    //停止音频
                    this.pause()
                    //更新界面
                    mergeContainer.getChildAt(i).playButton.setImageResource(R.mipmap.icon_play)
                }
            }
    }
}
