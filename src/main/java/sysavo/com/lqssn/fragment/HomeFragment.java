/*
 * Home tab that combines a swipeable meme banner, a keyword search box, a grid of audio the user
 * has added, and the buttons qib_crop, qib_mix, qib_caption, qib_record and qib_add, which open
 * picker or recording flows. A tap does not act at once. It stores its target in one of the
 * pending fields and calls showAd(). handlePendingAction, posted from loadData, later runs the
 * first pending target it finds and then clears them all. Picked files come back through
 * onPickerResult, which routes by request code either to an editing screen or to AddMediaTask,
 * whose database save reloads the grid and broadcasts VideoAddRefreshEvent. Playback uses one
 * shared MediaPlayer that is prepared on a worker thread and released on pause or on
 * StopAudioEvent.
 */
package sysavo.com.lqssn.fragment;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.c.a.i0;

import butterknife.BindView;
import butterknife.OnClick;

import cc.shinichi.library.ImagePreview;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIKeyboardHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.quexin.pickmedialib.PickerMediaContract;
import com.quexin.pickmedialib.MediaModel;
import com.quexin.pickmedialib.PickerMediaParameter;
import com.quexin.pickmedialib.PickerMediaResult;
import com.quexin.pickmedialib.permission.PermissionUtils;
import com.youth.banner.Banner;

import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

import sysavo.com.lqssn.R;
import sysavo.com.lqssn.util.DownloadCallback;
import sysavo.com.lqssn.util.FileDownloader;
import sysavo.com.lqssn.util.MemeRepository;
import sysavo.com.lqssn.activity.AudioPlayActivity;
import sysavo.com.lqssn.activity.CropActivity;
import sysavo.com.lqssn.activity.MergeActivity;
import sysavo.com.lqssn.activity.MixActivity;
import sysavo.com.lqssn.activity.RecordActivity;
import sysavo.com.lqssn.activity.SearchActivity;
import app.ads.AdFragment;
import sysavo.com.lqssn.adapter.MemeTitleAdapter;
import sysavo.com.lqssn.adapter.VideoAddAdapter;
import sysavo.com.lqssn.decoration.GridSpaceItemDecoration;
import sysavo.com.lqssn.entity.AudioModel;
import sysavo.com.lqssn.entity.LocalMediaModel;
import sysavo.com.lqssn.entity.StopAudioEvent;
import sysavo.com.lqssn.entity.VideoAddRefreshEvent;

public class HomeFragment extends AdFragment {

    @BindView(R.id.banner)
    Banner banner;
    @BindView(R.id.qib_search)
    QMUIAlphaImageButton qibSearch;
    @BindView(R.id.search)
    EditText search;
    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.qib_add)
    QMUIAlphaImageButton qibAdd;
    @BindView(R.id.fl_feed)
    FrameLayout flFeed;

    private MemeTitleAdapter memeAdapter;
    private VideoAddAdapter videoAdapter;

    private String keyword;//搜索关键词
    private ActivityResultLauncher<PickerMediaParameter> pickerLauncher;

    private int pendingAction = -1; // -1=无, 1=播放, 2=下载
    private AudioModel currentAudio; // 保存当前操作的音频
    private LocalMediaModel pendingMedia; // 保存待播放的本地媒体
    private String pendingImageUrl; // 保存待预览的图片URL
    /**
     * Holds either a clicked view id (qib_crop, qib_mix, qib_caption, qib_record) or one of two
     * sentinels: 0 for search and 10 for add. App resource ids carry the 0x7f package prefix, so
     * they cannot equal 0 or 10.
     */
    private int pendingClickId = -1; // 保存待处理的点击事件ID

    /**
     * Created up front so the first releasePlayer call has an instance to release; playAudio swaps
     * in a fresh player on each call.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab1;
    }

    @Override
    protected void initViews() {
        // flFeed holds the feed ad, and it also anchors the error tips and the posted
        // handlePendingAction call.
        showFeedAd(flFeed);
        qibSearch.setOnClickListener(this::onSearchClick);
        search.setOnKeyListener(this::onSearchKey);
        // onBannerClick casts each clicked banner item to String, so the entries from
        // MemeRepository must be strings for the preview to open.
        memeAdapter = new MemeTitleAdapter(MemeRepository.getMemes());
        banner.setAdapter(memeAdapter);
        banner.setLoopTime(4000); // 每4秒切换一次
        banner.setBannerGalleryEffect(20, 10);
        // 点击图片后放大预览
        banner.setOnBannerListener(this::onBannerClick);
        rv.setLayoutManager(new GridLayoutManager(activity, 3));
        // The first argument, 3, matches the span count of the grid above. Both spacings are
        // converted from dp so they scale with screen density.
        rv.addItemDecoration(new GridSpaceItemDecoration(3, QMUIDisplayHelper.dp2px(activity, 16), QMUIDisplayHelper.dp2px(activity, 11)));
        videoAdapter = new VideoAddAdapter();
        rv.setAdapter(videoAdapter);
        videoAdapter.setOnItemClickListener(this::onVideoItemClick);
        // The adapter shows this layout while no media has been saved yet.
        videoAdapter.setEmptyView(R.layout.layout_empty);
        qibAdd.setOnClickListener(this::onAddClick);
        // Reads the saved rows synchronously on the UI thread during setup.
        loadLocalMedia();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // registerForActivityResult must be called before the fragment is created, and onAttach
        // meets that. The attach-time context is captured here and later used to start the result
        // screens.
        pickerLauncher = registerForActivityResult(new PickerMediaContract(), result -> onPickerResult(context, result));
    }

    // Banner的点击事件处理
    private void onBannerClick(Object item, int position) {
        // The URL waits in pendingImageUrl until handlePendingAction opens the preview.
        pendingImageUrl = (String) item;
        showAd();
    }

    @Override
    protected void loadData() {
        // Posting queues handlePendingAction behind the UI thread's current work instead of
        // running it inside loadData.
        flFeed.post(this::handlePendingAction);
    }

    // ==================== FileDownloader 下载实现 ====================

    // 开始下载媒体文件
    private void downloadMedia(String title, String url) {
        Toast.makeText(this.activity, "正在下载，请稍等...", Toast.LENGTH_SHORT).show();
        // FileDownloader reports back through the callback: onSuccess receives the saved path, and
        // onFailure carries no detail.
        FileDownloader.INSTANCE.download(this.activity, url, title, new DownloadCallback() {
            @Override
            public void onSuccess(String path) {
                String tip = "";
                // Shows the path relative to shared storage, e.g.
                // /storage/emulated/0/Download/a.mp3 becomes Download/a.mp3.
                if (path.contains("/storage/emulated/0/")) {
                    tip = path.replace("/storage/emulated/0/", "");
                }
                new QMUIDialog.MessageDialogBuilder(HomeFragment.this.activity)
                        .setMessage("下载完成，下载路径：" + tip)
                        .addAction("OK", (dialog, which) -> dialog.dismiss())
                        .show();
            }

            @Override
            public void onFailure() {
                HomeFragment.this.showErrorTip(HomeFragment.this.flFeed, "下载失败");
            }
        });
    }

    // ==================== 业务逻辑方法 ====================

    // 下载当前音频
    private void downloadCurrent() {
        // Handed to PermissionUtils as its callback, so it reads currentAudio at the moment it is
        // called, not when the request was made.
        downloadMedia(currentAudio.getTitle(), currentAudio.getPath());
    }

    // 处理待执行的操作
    private void handlePendingAction() {
        // Checks the pending fields in a fixed order: pendingAction, then pendingImageUrl, then
        // pendingClickId, then pendingMedia. Only the first one that is set runs, and the clearing
        // at the end drops the rest, so an image URL and a click id set together yield only the
        // preview.
        if (pendingAction != -1) {
            switch (pendingAction) {
                case 1: // 播放操作
                    // Stops and frees any current playback before loading new audio. The loading
                    // indicator shown next is hidden in playAudio, either when the audio is
                    // prepared or when loading fails.
                    releasePlayer();
                    if (currentAudio != null) {
                        showLoading("正在加载");
                        playAudio(currentAudio.getPath());
                    }
                    break;
                case 2: // 下载操作
                    // Downloads at once if i0.f returns true for either permission string.
                    // Otherwise it asks for write-storage permission and gives PermissionUtils
                    // downloadCurrent to call back.
                    if (i0.f(requireActivity(), "android.permission.MANAGE_EXTERNAL_STORAGE")
                            || i0.f(requireActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                        downloadMedia(currentAudio.getTitle(), currentAudio.getPath());
                    } else {
                        PermissionUtils.requestPermissions(this.requireActivity(), this.getString(R.string.permissionsStorage), this::downloadCurrent, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
                    }
                    break;
            }
        } else if (pendingImageUrl != null) {
            // 图片预览
            ImagePreview preview = ImagePreview.getInstance();
            // Configures the preview for the one pending URL, with a close button and
            // drag-to-close, then opens it.
            preview.setContext(this.requireContext());
            preview.setImage(pendingImageUrl);
            preview.setShowCloseButton(true);
            preview.setEnableDragClose(true);
            preview.start();
        } else if (pendingClickId != -1) {
            switch (pendingClickId) {
                // The request code set here picks the route in onPickerResult: code 1, with
                // exactly two audio files, goes to MergeActivity.
                case R.id.qib_crop: {
                    PickerMediaParameter parameter = new PickerMediaParameter();
                    parameter.audio();
                    parameter.min(2);
                    parameter.max(2);
                    parameter.requestCode(1);
                    pickerLauncher.launch(parameter);
                    break;
                }
                // Code 2, with two to five audio files, goes to MixActivity.
                case R.id.qib_mix: {
                    PickerMediaParameter parameter = new PickerMediaParameter();
                    parameter.audio();
                    parameter.min(2);
                    parameter.max(5);
                    parameter.requestCode(2);
                    pickerLauncher.launch(parameter);
                    break;
                }
                // Code 0 sets no count limits, and onPickerResult passes only the first picked
                // file to CropActivity.
                case R.id.qib_caption: {
                    PickerMediaParameter parameter = new PickerMediaParameter();
                    parameter.audio();
                    parameter.requestCode(0);
                    pickerLauncher.launch(parameter);
                    break;
                }
                // Sentinel 0 comes from onSearchClick or onSearchKey, which have already checked
                // that keyword is not empty.
                case 0:
                    // 跳转搜索页
                    SearchActivity.start(activity, keyword, 1);
                    break;
                case R.id.qib_record:
                    startActivity(new Intent(this.activity, RecordActivity.class));
                    break;
                // Sentinel 10, set by onAddClick, picks up to nine audio files, which AddMediaTask
                // then saves.
                case 10: {
                    PickerMediaParameter parameter = new PickerMediaParameter();
                    parameter.audio();
                    parameter.max(9);
                    parameter.requestCode(10);
                    pickerLauncher.launch(parameter);
                    break;
                }
            }
        } else if (pendingMedia != null) {
            // Opens the tapped local item in AudioPlayActivity with the host context.
            AudioPlayActivity.Companion.start2(hostContext, pendingMedia, 2);
        }
        // Each pending target runs once, so a later tap is not answered with an earlier action.
        pendingClickId = -1;
        pendingAction = -1;
        pendingMedia = null;
        pendingImageUrl = null;
    }

    // ==================== 事件处理 ====================

    // 点击搜索按钮
    private void onSearchClick(View v) {
        // The keyword is read at tap time and kept in the field, because the search screen opens
        // only later, in handlePendingAction.
        keyword = search.getText().toString();
        QMUIKeyboardHelper.hideKeyboard(search);
        if (TextUtils.isEmpty(keyword)) {
            showToast("未输入关键词");
        } else {
            pendingClickId = 0;
            showAd();
        }
    }

    // 键盘中点击搜索
    private boolean onSearchKey(View v, int keyCode, KeyEvent event) {
        // Acts only on ACTION_DOWN, so one Enter press, which sends both a down and an up event,
        // starts a single search.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            keyword = search.getText().toString();
            QMUIKeyboardHelper.hideKeyboard(search);
            if (TextUtils.isEmpty(keyword)) {
                showToast("未输入关键词");
            } else {
                pendingClickId = 0;
                showAd();
            }
        }
        // Returning false leaves the key event unconsumed, so the EditText and any other handlers
        // still receive it.
        return false;
    }


    // 点击列表项
    private void onVideoItemClick(BaseQuickAdapter adapter, View v, int position) {
        // The item is looked up now, and its play screen opens later from handlePendingAction.
        pendingMedia = videoAdapter.getItem(position);
        showAd();
    }

    // 点击添加
    private void onAddClick(View v) {
        pendingClickId = 10;
        showAd();
    }

    /**
     * A result that is not picked does nothing. Otherwise 10 saves the files to the database, 1
     * merges them, 0 crops the first file and 2 mixes them.
     */
    private void onPickerResult(Context context, PickerMediaResult result) {
        // 结果无效则返回
        if (!result.isPicked()) return;
        switch (result.getRequestCode()) {
            case 10:
                // A new task is created for each pick because an AsyncTask instance can execute
                // only once; the saving runs off the UI thread.
                new AddMediaTask(result.getRequestCode(), result.getResultData()).execute();
                break;
            case 1:
                MergeActivity.Launcher.start(context, result.getResultData());
                break;
            case 0:
                CropActivity.Companion.start(context, result.getResultData().get(0));
                break;
            case 2:
                MixActivity.Companion.start(context, result.getResultData());
                break;
        }
    }

    /**
     * Copies each picked MediaModel into a LocalMediaModel row in the background, then refreshes
     * the grid and notifies subscribers on the UI thread. mode carries the request code, and only
     * 10 saves anything.
     */
    private class AddMediaTask extends AsyncTask<Void, Void, Void> {
        private int mode;
        private List<MediaModel> items;

        public AddMediaTask(int mode, List<MediaModel> items) {
            this.mode = mode;
            this.items = items;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            //背景线程
            if (mode == 10) {
                // 执行添加操作
                for (MediaModel item : items) {
                    LocalMediaModel temp = new LocalMediaModel();
                    temp.setName(item.getName());
                    temp.setPath(item.getPath());
                    temp.setSize(item.getSize());
                    temp.setDuration(item.getDuration());
                    temp.setMimeType(item.getMimeType());
                    temp.setFlag(item.getFlag());
                    temp.setWidth(item.getWidth());
                    temp.setHeight(item.getHeight());
                    // Each save inserts a new row, so picking the same file twice stores it twice.
                    // The increasing ids are what loadLocalMedia sorts on.
                    temp.save();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            //UI线程
            activity.runOnUiThread(() ->
                    {
                        hideLoading();
                        showToast("添加完成");
                        // Reloads this grid directly. The VideoAddRefreshEvent posted next reaches
                        // every registered subscriber, including this fragment's refresh.
                        loadLocalMedia();
                        EventBus.getDefault().post(new VideoAddRefreshEvent());
                    }
            );
        }
    }


    @OnClick()
    public void onClick(View view) {
        // The tapped view's id becomes pendingClickId; the binding wires this method to
        // qib_caption, qib_crop, qib_mix and qib_record.
        pendingClickId = view.getId();
        showAd();
    }


    private void loadLocalMedia() {
        // Loads every saved row, highest id first, so the newest additions appear at the top. An
        // empty table leaves the empty view showing.
        videoAdapter.setList(LitePal.order("id desc").find(LocalMediaModel.class));
    }


    // ==================== 生命周期管理 ====================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy; without registration, the @Subscribe methods below
        // never receive events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stops and frees the player, so audio does not keep playing in the
        // background.
        releasePlayer(); // 停止播放
    }

    // ==================== 媒体播放功能 ====================

    // 在子线程中准备并播放音频
    private void playAudio(String path) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                releasePlayer();
                // Each call needs a new player, because the old one was just released and cannot
                // be reused.
                mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(path);
                    // prepareAsync returns at once, and playback starts in onPrepared. If
                    // setDataSource throws IOException, the error tip replaces the loading
                    // indicator on the UI thread.
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                    activity.runOnUiThread(() -> {
                        hideLoading();
                        showErrorTip(flFeed, "音频加载失败");
                    });
                }
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mediaPlayer.start();
                        hideLoading();
                    }
                });
            }
        }.start();
    }

    // 释放音频播放器
    private void releasePlayer() {
        Log.d("TAG", "fragmentAdClose: 3");
        try {
            // Calling isPlaying on a player that has already been released throws
            // IllegalStateException, for example when onPause is followed by another release. The
            // catch lets repeated release calls pass quietly.
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
            }
        } catch (IllegalStateException ignored) {
            // 播放器状态异常时忽略
        }
    }

    // 收到添加完成事件后刷新列表
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(VideoAddRefreshEvent message) {
        // Runs whenever any screen posts VideoAddRefreshEvent, including AddMediaTask here.
        loadLocalMedia();
    }
    // 停止
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void stopEvent(StopAudioEvent message) {
        // Lets another screen stop this fragment's playback by posting StopAudioEvent; MAIN mode
        // runs it on the UI thread.
        releasePlayer();
    }
}
