/*
 * Custom dislike dialog for the ad SDK. At construction it flattens the ad's DislikeInfo filter
 * words into one list. It shows them as centered text rows in a TTDislikeListView. On a tap it
 * dismisses itself and passes the chosen FilterWord to the registered DislikeCallback.
 * getTTDislikeListViewIds returns the same view id that onCreate looks up, so the base class and
 * the adapter work on the same list view.
 */
package app.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.dislike.TTDislikeListView;

import java.util.ArrayList;
import java.util.List;

public class DislikeDialog extends TTDislikeDialogAbstract {

    final DislikeInfo dislikeInfo;
    final List<FilterWord> filterWords;

    private DislikeCallback listener;

    public DislikeDialog(@NonNull Context context, DislikeInfo dislikeInfo) {
        super(context);
        this.dislikeInfo = dislikeInfo;
        // dislikeInfo must be non-null here. The flattened list is built once and never rebuilt,
        // so later changes to the ad's filter words are not shown.
        this.filterWords = flattenWords(dislikeInfo.getFilterWords());
    }

    /**
     * Depth-first recursion that replaces each word having second options with its leaf options,
     * and drops the parent itself. For example, [A(options B, C), D] becomes [B, C, D]. A null
     * list becomes an empty list.
     */
    private List<FilterWord> flattenWords(List<FilterWord> filterWords) {
        List<FilterWord> words = new ArrayList<>();
        if (filterWords != null) {
            for (FilterWord word : filterWords) {
                if (word.hasSecondOptions()) {
                    words.addAll(flattenWords(word.getOptions()));
                } else {
                    words.add(word);
                }
            }
        }
        return words;
    }

    public void setListener(DislikeCallback listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return 2131427394;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // Supplies no custom layout parameters for the dialog window.
        return null;
    }

    @Override
    public int[] getTTDislikeListViewIds() {
        return new int[]{2131230990};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TTDislikeListView lv = findViewById(2131230990);
        lv.setAdapter(new FilterWordAdapter());
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // The dialog is dismissed before the listener runs, so the dialog closes even when
                // no listener is set.
                DislikeDialog.this.dismiss();
                if (listener != null) {
                    FilterWord filterWord = null;
                    // If the lookup or cast throws, the listener still gets called, with a null
                    // word.
                    try {
                        filterWord = (FilterWord) adapterView.getAdapter().getItem(pos);
                    } catch (Throwable ignore) {
                    }
                    listener.onSelected(filterWord);
                }
            }
        });
    }

    class FilterWordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return filterWords == null ? 0 : filterWords.size();
        }

        @Override
        public Object getItem(int i) {
            return filterWords == null ? null : filterWords.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            FilterWord word = (FilterWord) getItem(i);

            // Each call builds a fresh TextView instead of reusing the passed-in view, with fixed
            // 40 px padding and black centered text.
            TextView textView = new TextView(getContext());
            textView.setPadding(40, 40, 40, 40);
            textView.setTextColor(Color.BLACK);
            textView.setGravity(Gravity.CENTER);
            textView.setText(word.getName());
            return textView;
        }
    }


    /**
     * Receives the tapped word, or null when it could not be read from the adapter.
     */
    public interface DislikeCallback {
        void onSelected(FilterWord filterWord);
    }
}
