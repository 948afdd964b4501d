/*
 * RecyclerView adapter that shows image paths through Glide and lets a tap unselect an image in
 * the hosting WebActivity. bindImage stores each path as a keyed view tag. The click listener
 * reads that tag back, removes the path from the activity's imageUrls, tells the page script to
 * unselect it, and refreshes the counter. The context must be a WebActivity, because createHolder
 * casts it.
 */
package com.sollanex.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.json.JSONObject;

import java.util.ArrayList;

public class SelectedImageAdapter extends RecyclerView.Adapter<SelectedImageAdapter.SelectedImageHolder> {
    private Context context;
    private ArrayList<String> items;
    public SelectedImageAdapter(Context context,ArrayList<String> items) {
        this.context = context;
        this.items = items;
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(SelectedImageHolder holder, int position) {
        bindImage(holder, position);
    }

    @Override
    public SelectedImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(SelectedImageHolder holder) {
        clearImage(holder);

    }
    /**
     * Cancels any pending Glide load for the view and releases its image, then runs the base
     * recycle hook. onViewRecycled delegates here.
     */
    public void clearImage(SelectedImageHolder holder) {
        if(holder != null){
            com.bumptech.glide.Glide.with(context).clear(holder.imageView);
        }
        super.onViewRecycled(holder);
    }

    public void bindImage(final SelectedImageHolder holder, int position) {
        final String path = items.get(position);
        // A null or empty path leaves the holder unbound.
        if (holder == null || path == null || path.equals("") ) {
            return;
        }
        holder.imageView.setTag(null);

        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().centerCrop().placeholder(R.drawable.image_placeholder);
        com.bumptech.glide.Glide.with(context).load(path).apply(options).into(holder.imageView);
        // The click listener in createHolder reads the path back from this keyed tag.
        holder.imageView.setTag(R.id.item_image, path);
    }

    public SelectedImageHolder createHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context,R.layout.photo_view_item,null);
        SelectedImageHolder holder = new SelectedImageHolder(view);
        final WebActivity activity = (WebActivity) context;
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // JSONObject.quote escapes the tagged path into a JavaScript string literal for
                // the page's unselect function.
                activity.imageUrls.remove(v.getTag(R.id.item_image));
                activity.webView.evaluateScript(activity.webView, "___unselectImg(" + JSONObject.quote(String.valueOf(v.getTag(R.id.item_image))) + ");");
                activity.updateCounter();

                // Rebinds every row after the removal.
                notifyDataSetChanged();
            }
        });
        return holder;
    }
    public static class SelectedImageHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public SelectedImageHolder(View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.item_image);
        }
    }
}
