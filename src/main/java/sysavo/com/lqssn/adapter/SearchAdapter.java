/*
 * Lists search results as AudioModel rows with a cover, title, nickname and a two-digit rank, and
 * tracks at most one selected row. Selection toggles as a tap on the selected row clears it and
 * reports null, while a tap on another row moves it and reports that item. setSelectListener
 * returns the adapter so calls can be chained.
 */
package sysavo.com.lqssn.adapter;

import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import sysavo.com.lqssn.R;
import sysavo.com.lqssn.entity.AudioModel;

public class SearchAdapter extends BaseQuickAdapter<AudioModel,BaseViewHolder> {
    private int selectedPosition = -1;
    private SearchSelectListener listener;

    public SearchAdapter() {
        super(2131427409);
    }

    @Override
    protected void convert(BaseViewHolder helper, AudioModel item) {
        Glide.with(getContext()).load(item.getImg()).placeholder(2131492881)
                .into((ImageView) helper.findView(2131230942));

        helper.setText(R.id.title, item.getTitle());
        helper.setText(R.id.time, item.getNickname());

        // The rank comes from the holder's adapter position plus one, while selection below uses
        // the item's index in the data.
        int position = helper.getAdapterPosition()+1;

        // Pads ranks below 10 with a zero, so position 3 shows "03" and position 12 shows "12".
        helper.setText(2131231285, position<10?"0"+position:""+position);

        ImageView select = helper.getView(2131231084);

        int p = getItemPosition(item);
        select.setImageResource(selectedPosition==p?2131492865: 2131492866);

        helper.itemView.setOnClickListener(v->{
            Log.d("89757", "适配器: "+0);
            Log.d("89757", "适配器: "+selectedPosition+"="+p);
            // A tap on the already selected row deselects it. A tap elsewhere saves the old index
            // in p1 so that row and the new one are both redrawn.
            if (selectedPosition==p){
                selectedPosition = -1;
                Log.d("89757", "适配器: "+"00");
                notifyItemChanged(p);
                if (listener!=null){
                    Log.d("89757", "适配器: "+"000");
                    listener.onSelect(null);
                }
            } else {
                Log.d("89757", "适配器: "+"01");
                int p1 = selectedPosition;
                selectedPosition = p;
                notifyItemChanged(p1);
                notifyItemChanged(selectedPosition);
                if (listener!=null){
                    Log.d("89757", "适配器: "+"010");
                    listener.onSelect(item);
                }
            }
        });
    }

    public interface SearchSelectListener{ void onSelect(AudioModel audioModel); }

    public SearchAdapter setSelectListener(SearchSelectListener listener){
        this.listener = listener;
        return this;
    }

}
