/*
 * Robolectric tests for three list adapters, each run in a real RecyclerView laid out at a fixed
 * size. show builds a bare activity, attaches the adapter and lays the list out so rows are bound.
 * layout runs again after each click so the adapter's rebinding shows. The music test reads the
 * selection mark from the drawable resource the row's image was created from, and checks that the
 * listener reports the tapped item and then null.
 */
package sysavo.com.lqssn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sysavo.com.lqssn.adapter.CheckAdapter;
import sysavo.com.lqssn.adapter.MusicAdapter;
import sysavo.com.lqssn.adapter.VideoAdapter;
import sysavo.com.lqssn.entity.AudioModel;
import sysavo.com.lqssn.entity.VideoModel;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    private static RecyclerView show(RecyclerView.Adapter<?> adapter) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The theme is applied before the RecyclerView takes this context, so the item layouts can
        // resolve its attributes.
        activity.setTheme(R.style.AppTheme);
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(adapter);
        layout(rv);
        return rv;
    }

    private static void layout(RecyclerView rv) {
        // Without a measure and layout pass no view holders exist, and
        // findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
    }

    private static int mark(RecyclerView rv, int row) {
        // The row's image is looked up by its raw resource id, and the shadow tells which drawable
        // resource it was made from.
        ImageView select = rv.findViewHolderForAdapterPosition(row).itemView.findViewById(2131231084);
        return shadowOf(select.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tappingAMusicRowMarksItAndTappingAgainClearsIt() {
        MusicAdapter adapter = new MusicAdapter();
        adapter.setList(Arrays.asList(new AudioModel("a", "x", null, "a.mp3"), new AudioModel("b", "y", null, "b.mp3")));
        List<AudioModel> reported = new ArrayList<>();
        adapter.setListener(reported::add);
        RecyclerView rv = show(adapter);
        // Before any tap, row 0 already has the drawable that a second tap restores.
        assertEquals(2131492866, mark(rv, 0));

        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Lays out again so the rows rebound after the click are in place.
        layout(rv);
        assertEquals(2131492866, mark(rv, 0));
        assertEquals(2131492865, mark(rv, 1));

        // A second tap on the same row clears its mark.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        layout(rv);
        assertEquals(2131492866, mark(rv, 1));
        // The listener got the item on the first tap and null on the second.
        assertEquals(Arrays.asList(adapter.getItem(1), null), reported);
    }

    @Test
    public void checkRowsShowTheirTextWithTheFirstSelected() {
        CheckAdapter adapter = new CheckAdapter();
        adapter.setList(Arrays.asList("x", "y"));
        RecyclerView rv = show(adapter);
        TextView first = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title);
        assertEquals("x", first.getText().toString());
        // With no tap yet, the first row is already selected.
        assertTrue(first.isSelected());
        assertFalse(rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.title).isSelected());
    }

    @Test
    public void videoRowShowsTitleAndAuthor() {
        VideoModel video = new VideoModel();
        video.title = "标题";
        video.author = "作者";
        RecyclerView rv = show(new VideoAdapter(Arrays.asList(video)));
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("标题", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // The author is shown in the view with id time.
        assertEquals("作者", ((TextView) row.findViewById(R.id.time)).getText().toString());
    }
}
