/*
 * Filters the files under assets/sound by keyword when the screen opens and lists the matches.
 * Each match becomes an AudioModel whose path is relative to the assets folder. Tapping one wraps
 * it in a LocalMediaModel and opens the player with the type passed to start.
 */
package sysavo.com.lqssn.activity;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.ads.AdActivity;
import sysavo.com.lqssn.R;
import sysavo.com.lqssn.adapter.SearchAdapter;
import sysavo.com.lqssn.entity.AudioModel;
import sysavo.com.lqssn.entity.LocalMediaModel;

/**
 * Lists the sounds bundled in assets/sound whose title holds the keyword; choosing one plays it.
 */
public class SearchActivity extends AdActivity {
    private static final String SOUND_DIR = "sound";

    public static void start(Context context, String keyword, int type) {
        context.startActivity(new Intent(context, SearchActivity.class)
                .putExtra("keyword", keyword)
                .putExtra("type", type));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initViews() {
        String keyword = getIntent().getStringExtra("keyword");
        // Without a type extra, 1 is passed on to the player.
        int type = getIntent().getIntExtra("type", 1);
        QMUITopBarLayout topBar = findViewById(R.id.topBar);
        topBar.setTitle(keyword);
        topBar.addLeftBackImageButton().setOnClickListener(v -> finish());

        SearchAdapter adapter = new SearchAdapter().setSelectListener(audio -> {
            // The listener can report null, and then nothing opens.
            if (audio != null) {
                LocalMediaModel model = new LocalMediaModel();
                model.setName(audio.getTitle());
                model.setPath(audio.getPath());
                AudioPlayActivity.Companion.start2(this, model, type);
            }
        });
        RecyclerView rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);
        // Set before the list, so an empty result shows the empty layout.
        adapter.setEmptyView(R.layout.layout_empty);
        adapter.setList(findSounds(keyword));
    }

    private List<AudioModel> findSounds(String keyword) {
        List<AudioModel> sounds = new ArrayList<>();
        try {
            for (String file : getAssets().list(SOUND_DIR)) {
                // The title drops the last extension: rain.mp3 gives rain.
                String title = file.substring(0, file.lastIndexOf('.'));
                // A plain, case-sensitive substring match; an empty keyword matches every file.
                if (title.contains(keyword)) {
                    sounds.add(new AudioModel(title, "内置音效", null, SOUND_DIR + "/" + file));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sounds;
    }
}
