/*
 * Fills a grid with one reused cell per PackItem. Each cover loads through
 * ImageGridAdapter.showImage, which tags the cell with the cover path so that a late bitmap
 * reaches the right cell.
 */
package com.sollanex.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.List;

/** A grid cell per image folder: its cover, name and count. No folders (null) is an empty grid. */
public class PackAdapter extends BaseAdapter {
    private final MainActivity activity;
    private final List<PackItem> folders;
    private final GridView gridView;

    public PackAdapter(MainActivity activity, List<PackItem> folders, GridView gridView) {
        this.activity = activity;
        this.folders = folders;
        this.gridView = gridView;
    }

    @Override
    public int getCount() {
        // A null list reports 0 here, so the grid has no positions to ask getItem or getView for.
        return folders == null ? 0 : folders.size();
    }

    @Override
    public Object getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.pack_grid_item, parent, false);
        }
        PackItem folder = folders.get(position);
        // The folder's identifier holds the cover image's path, so it goes where showImage expects
        // a path.
        ImageGridAdapter.showImage(gridView, convertView.findViewById(R.id.pack_cover),
                folder.getIdentifier());
        ((TextView) convertView.findViewById(R.id.pack_name)).setText(folder.getName());
        ((TextView) convertView.findViewById(R.id.pack_count)).setText(String.valueOf(folder.getCount()));
        return convertView;
    }
}
