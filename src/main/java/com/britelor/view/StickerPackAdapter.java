/*
 * Binds packs to pack-list rows. Each row gets the title, the publisher, up to columnCount sticker
 * previews that Glide loads from the pack's folder, and either an add button or an added mark.
 * Tapping add passes the pack to the OnPackClickListener. setPacks swaps the list without
 * notifying, so the caller must refresh the view afterwards.
 */
package com.britelor.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

public class StickerPackAdapter extends RecyclerView.Adapter<ImageUrlAdapter> {
    public interface OnPackClickListener {
        void onAddButtonClicked(StickerPack pack);
    }

    private List<StickerPack> packs;
    private final OnPackClickListener listener;
    /**
     * Starts at 1, so each row shows a single preview until the screen sets the count.
     */
    private int columnCount = 1;

    public StickerPackAdapter(List<StickerPack> packs, OnPackClickListener listener) {
        this.packs = packs;
        this.listener = listener;
    }

    public void setPacks(List<StickerPack> packs) {
        this.packs = packs;
    }

    /** The number of sticker previews a row shows. */
    public void setColumnCount(int columnCount) {
        // Rows are rebound only when the count actually changes, so repeated calls with the same
        // value cost nothing.
        if (this.columnCount != columnCount) {
            this.columnCount = columnCount;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return packs.size();
    }

    @Override
    public ImageUrlAdapter onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageUrlAdapter(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sticker_pack_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageUrlAdapter holder, int position) {
        final StickerPack pack = packs.get(position);
        Context context = holder.itemView.getContext();
        holder.titleView.setText(pack.name);
        holder.publisherView.setText(pack.getPublisher());

        // Rows are recycled, so the previous pack's previews are removed before the new ones are
        // added.
        holder.imageRow.removeAllViews();
        int size = context.getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);
        File packDir = context.getFileStreamPath(pack.identifier);
        // Shows min(columnCount, sticker count) previews: with a count of 4 and a pack of 3
        // stickers, the row gets 3.
        for (int i = 0; i < Math.min(columnCount, pack.getStickers().size()); i++) {
            ImageView preview = new ImageView(context);
            holder.imageRow.addView(preview, new LinearLayout.LayoutParams(size, size));
            Glide.with(context).load(new File(packDir, pack.getStickers().get(i).getImageFile())).into(preview);
        }

        holder.addButton.setVisibility(pack.getStatus() ? View.GONE : View.VISIBLE);
        holder.addedView.setVisibility(pack.getStatus() ? View.VISIBLE : View.GONE);
        holder.addButton.setOnClickListener(v -> listener.onAddButtonClicked(pack));
    }
}
