/*
 * Binds the VideoModel list given to the constructor. Each row shows the cover through Glide with
 * a placeholder image, the title in the title view and the author in the time view.
 */
package sysavo.com.lqssn.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import sysavo.com.lqssn.R;
import sysavo.com.lqssn.entity.VideoModel;

public class VideoAdapter extends BaseQuickAdapter<VideoModel,BaseViewHolder> {
    public VideoAdapter(List<VideoModel> data) {
        super(2131427410, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoModel item) {

        Glide.with(getContext()).load(item.img).placeholder(2131492880)
                .into((ImageView) helper.findView(2131230942));

        helper.setText(R.id.title, item.title);
        helper.setText(R.id.time, item.author);
    }
}
