/*
 * Shows each local media item's name in the title view and its duration in the time view, starting
 * with no data and with no click handling of its own.
 */
package sysavo.com.lqssn.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import sysavo.com.lqssn.R;
import sysavo.com.lqssn.entity.LocalMediaModel;

public class VideoAddAdapter extends BaseQuickAdapter<LocalMediaModel,BaseViewHolder> {
    public VideoAddAdapter() {
        super(2131427411);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, LocalMediaModel item) {
        helper.setText(R.id.title, item.getName());
        helper.setText(R.id.time, item.getDuration());
    }
}
