/*
 * Binds a list of ImagesList items to card views in a RecyclerView. Each card shows the item's
 * name and loads its image through Universal Image Loader, with a progress spinner shown while it
 * loads. The adapter keeps the list it is given by reference and exposes it through getItems, so
 * the owning screen can change it in place and then call notifyDataSetChanged. Clicks on every
 * card go to the adapter's single onClick, which reads the item back from the card's tag and
 * passes it to the Listener.
 */
package com.velbedex.camoskinsforpe.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.velbedex.camoskinsforpe.R;
import com.velbedex.camoskinsforpe.model.ImagesList;

import java.util.ArrayList;
import java.util.List;

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.ViewHolder> implements View.OnClickListener {
    /**
     * Never null: a null list passed to the constructor is replaced by a new empty ArrayList, so
     * getItemCount and getItems always have a list to work on.
     */
    private List<ImagesList> imageItems;
    private Activity mAct;
    private Listener mListener;
    /**
     * Built once and shared by every bind: a stub while loading, separate drawables for an empty
     * uri and for an error, memory and disk caching, EXIF orientation, and RGB_565, which uses 2
     * bytes per pixel instead of ARGB_8888's 4.
     */
    private final DisplayImageOptions options;

    public interface Listener {
        void onItemClicked(ImagesList imagesList);
    }

    public CardAdapter(List<ImagesList> imageItems, Listener listener, Activity act) {
        this.imageItems = imageItems == null ? new ArrayList<>() : imageItems;
        this.mListener = listener;
        this.mAct = act;
        this.options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_stub).showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_error).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getItemCount() {
        return this.imageItems.size();
    }

    /**
     * Returns the live backing list, not a copy; a caller that adds or clears items must notify
     * the adapter itself.
     */
    public List<ImagesList> getItems() {
        return this.imageItems;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ImagesList imageItem = this.imageItems.get(position);
        holder.tvDescription.setText(imageItem.name);
        // Holders are recycled, so each bind starts the load for this position's image again; the
        // callbacks toggle only this holder's spinner.
        ImageLoader.getInstance().displayImage(imageItem.image, holder.imgView, this.options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // The spinner shows while the image loads.
                holder.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // The spinner hides on failure as well as on success.
                holder.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                holder.progressBar.setVisibility(View.GONE);
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
            }
        });
        // The click handler and tag are set only when a listener exists, because onClick calls it
        // without a null check. They are set on every bind, so a recycled card carries the tag of
        // the item it now shows.
        if (this.mListener != null) {
            holder.cardView.setOnClickListener(this);
            holder.cardView.setTag(imageItem);
        }
    }

    @Override
    public void onClick(View v) {
        // Only cards get this adapter as their click listener; the tag is the item stored at bind
        // time.
        if (v instanceof CardView) {
            ImagesList imageItem = (ImagesList) v.getTag();
            this.mListener.onItemClicked(imageItem);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_card_item, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Looks up the card's child views once per inflated layout, so later binds reuse them instead
     * of searching the layout again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        ImageView imgView;
        ProgressBar progressBar;
        TextView tvDescription;

        ViewHolder(View itemView) {
            super(itemView);
            this.imgView = (ImageView) itemView.findViewById(R.id.img_view);
            this.tvDescription = (TextView) itemView.findViewById(R.id.tv_desc);
            this.cardView = (CardView) itemView.findViewById(R.id.card_view);
            this.progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }
}
