/*
 * Holds the views of one pack-list row, looked up once when the row is created, so
 * StickerPackAdapter can rebind them without searching the layout again.
 */
package com.britelor.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** One row of the pack list. */
public class ImageUrlAdapter extends RecyclerView.ViewHolder {
    final TextView titleView;
    final TextView publisherView;
    /** The sticker previews; its width decides how many of them the row shows. */
    final LinearLayout imageRow;
    /**
     * addButton and addedView take turns: StickerPackAdapter makes exactly one of them visible,
     * from the pack's status.
     */
    final View addButton;
    final View addedView;

    public ImageUrlAdapter(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.sticker_pack_title);
        publisherView = itemView.findViewById(R.id.sticker_pack_publisher);
        imageRow = itemView.findViewById(R.id.sticker_packs_list_item_image_list);
        addButton = itemView.findViewById(R.id.add_button);
        addedView = itemView.findViewById(R.id.already_added);
    }
}
