/*
 * Banner adapter that shows each URL string as an image. onCreateHolder inflates the item layout,
 * ImageHolder keeps that layout's image view, and onBindView loads the URL into it with Glide.
 */
package sysavo.com.lqssn.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class MemeTitleAdapter extends BannerAdapter<String, MemeTitleAdapter.ImageHolder> {

    public MemeTitleAdapter (List<String> dataList) {
        super(dataList);
    }

    @Override
    public void onBindView(ImageHolder holder,  String data, int position, int size) {
        // Both the memory cache and the disk cache are skipped, so every bind fetches the image
        // again, and a new image served at the same URL shows up.
        Glide.with(holder.itemView).load(data)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(holder.imageView);

    }

    @Override
    public ImageHolder onCreateHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(LayoutInflater.from(parent.getContext()).inflate(2131427373, parent, false));
    }

    /**
     * Inner class holding the image view found once per inflated item, so binding needs no further
     * lookup.
     */
    class ImageHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public ImageHolder(@NonNull View view) {
            super(view);
            imageView = view.findViewById(2131230942);
        }
    }
}
