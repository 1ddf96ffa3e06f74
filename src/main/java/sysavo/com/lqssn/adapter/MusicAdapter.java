/*
 * Lists AudioModel items with a cover, title and nickname, and tracks at most one selected row.
 * Tapping the selected row clears the selection and reports null to the listener. Tapping any
 * other row moves the selection there and reports that item.
 */
package sysavo.com.lqssn.adapter;

import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import sysavo.com.lqssn.R;
import sysavo.com.lqssn.entity.AudioModel;

public class MusicAdapter extends BaseQuickAdapter<AudioModel,BaseViewHolder> {
    /**
     * -1 means no row is selected.
     */
    private int selectedPosition = -1;
    private MusicSelectListener listener;

    public MusicAdapter() {
        super(2131427406);
    }

    @Override
    protected void convert(BaseViewHolder helper, AudioModel item) {
        Glide.with(getContext()).load(item.getImg()).placeholder(2131492881)
                .into((ImageView) helper.findView(2131230942));

        helper.setText(R.id.title, item.getTitle());
        helper.setText(R.id.time, item.getNickname());

        ImageView select = helper.getView(2131231084);

        // Captured by the click lambda below, so a tap acts on the index the item had when this
        // row was bound.
        int position = getItemPosition(item);

        // The icon shows the selected state only on the row whose index equals selectedPosition.
        select.setImageResource(selectedPosition==position?2131492865: 2131492866);

        helper.itemView.setOnClickListener(v->{
            Log.d("89757", "适配器: "+0);
            Log.d("89757", "适配器: "+selectedPosition+"="+position);
            if (selectedPosition==position){
                selectedPosition = -1;

                Log.d("89757", "适配器: "+"00");
                notifyItemChanged(position);
                if (listener!=null){
                    Log.d("89757", "适配器: "+"000");
                    listener.onSelect(null);
                }
            } else {
                Log.d("89757", "适配器: "+"01");
                // The old index is kept so both rows are rebound. For example, with row 2
                // selected, tapping row 5 sets selectedPosition to 5, refreshes rows 2 and 5, and
                // sends row 5's item to the listener. Tapping row 5 again resets it to -1 and
                // sends null.
                int p = selectedPosition;
                selectedPosition = position;
                notifyItemChanged(p);
                notifyItemChanged(selectedPosition);
                if (listener!=null){
                    Log.d("89757", "适配器: "+"010");
                    listener.onSelect(item);
                }
            }
        });
    }

    public void setListener(MusicSelectListener listener) {
        this.listener = listener;
    }

    public interface MusicSelectListener{ void onSelect(AudioModel audioModel); }
}
