/*
 * RecyclerView adapter for a ShowImageActivity. Paths load through Glide with centre crop and a
 * placeholder. A tap passes the tapped path, kept as a keyed view tag, to the activity's
 * removeImage. This adapter never calls notify itself, so refreshing after a removal is left to
 * the activity.
 */
package com.sollanex.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

public class ShowImageAdapter extends RecyclerView.Adapter<ShowImageAdapter.ShowImageHolder> {
    private Context context;
    private ArrayList<String> images;
    public ShowImageAdapter(Context context,ArrayList<String> images) {
        this.context = context;
        this.images = images;
    }
    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public void onBindViewHolder(ShowImageHolder holder, int position) {
        bindImage(holder, position);
    }

    @Override
    public ShowImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(ShowImageHolder holder) {
        clearImage(holder);
    }
    /**
     * Cancels Glide's request for the view so a recycled holder does not receive a late image,
     * then runs the base hook.
     */
    public void clearImage(ShowImageHolder holder) {
        if(holder != null){
            com.bumptech.glide.Glide.with(context).clear(holder.imageView);
        }
        super.onViewRecycled(holder);
    }

    public void bindImage(final ShowImageHolder holder, int position) {
        final String path = images.get(position);
        if (holder == null || path == null || path.equals("") ) {
            return;
        }
        holder.imageView.setTag(null);

        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().centerCrop().placeholder(R.drawable.image_placeholder);

        com.bumptech.glide.Glide.with(context).load(path).apply(options).into(holder.imageView);
        // The click listener reads the path back from this keyed tag.
        holder.imageView.setTag(R.id.item_image, path);
    }

    public ShowImageHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the item layout's root layout params are not applied here.
        View view = View.inflate(context,R.layout.photo_view_item,null);
        ShowImageHolder holder = new ShowImageHolder(view);
        // The context must be a ShowImageActivity, or this cast throws ClassCastException.
        final ShowImageActivity activity = (ShowImageActivity) context;
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.removeImage(v.getTag(R.id.item_image).toString());
            }
        });
        return holder;
    }
    public static class ShowImageHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ShowImageHolder(View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.item_image);
        }
    }
}
