/*
 * Robolectric test for the dislike dialog. The dialog is given a supplier of filter words, shows
 * them in a list, and reports the tapped word and closes. A word with options is replaced in the
 * list by those options.
 */
package sysavo.com.lqssn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.database.DataSetObserver;
import android.os.Looper;
import android.widget.ListView;

import com.bytedance.sdk.openadsdk.FilterWord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ads.DislikeDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsPlumbingTest {

    @Test
    public void dislikeDialogFlattensTheWordsAndReportsTheTappedOne() {
        FilterWord b = new FilterWord("B");
        FilterWord b2 = new FilterWord("B2");
        b.addOption(new FilterWord("B1"));
        b.addOption(b2);
        List<FilterWord> words = Arrays.asList(new FilterWord("A"), b, new FilterWord("C"));
        // The supplier returns A, then B with options B1 and B2, then C.
        DislikeDialog dialog = new DislikeDialog(RuntimeEnvironment.getApplication(), () -> words);
        List<FilterWord> picked = new ArrayList<>();
        dialog.setListener(picked::add);
        dialog.show();

        ListView list = dialog.findViewById(2131230990);
        int[] changes = {0};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        // One second of main-looper time passes, so any posted refresh would run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The list's data was not changed again after the dialog was shown.
        assertEquals(0, changes[0]);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add(((FilterWord) list.getAdapter().getItem(i)).getName());
        }
        assertEquals(Arrays.asList("A", "B1", "B2", "C"), shown);
        // Position 2 of the flattened list A, B1, B2, C is B2.
        list.performItemClick(null, 2, 2);
        assertFalse(dialog.isShowing());
        assertSame(b2, picked.get(0));
    }
}
