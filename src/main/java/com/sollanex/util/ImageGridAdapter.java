/*
 * Backs the grid of image paths on ShowImageActivity and handles its taps. Each cell shows its
 * image through BitmapLoader, plus a mark when the path is in the activity's selectedImages, and a
 * tap calls addImage or removeImage there. PackAdapter also uses showImage for its folder covers.
 */
package com.sollanex.util;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.List;

/** The grid of all images: a tap picks an image into the strip, or drops it when already picked. */
public class ImageGridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private final ShowImageActivity activity;
    private final List<String> paths;
    private final GridView gridView;

    public ImageGridAdapter(ShowImageActivity activity, List<String> paths, GridView gridView) {
        this.activity = activity;
        this.paths = paths;
        this.gridView = gridView;
        // The adapter registers itself as the grid's click listener, so creating it is enough to
        // wire up taps.
        gridView.setOnItemClickListener(this);
    }

    /**
     * Shows the image at path in view, decoded for the view's measured size. The bitmap arrives
     * later and goes to the view that the grid still tags with that path.
     */
    static void showImage(final GridView gridView, MyImageView view, String path) {
        final Point size = new Point();
        // size is filled only when the view is measured; it is the same Point object handed to
        // loadBitmap below.
        view.setOnMeasureListener((width, height) -> size.set(width, height));
        // The tag records which path the view currently shows. A recycled cell gets the new path,
        // so a late bitmap for its old path finds no view and is dropped.
        view.setTag(path);
        Bitmap bitmap = BitmapLoader.getInstance().loadBitmap(path, size, (loaded, url) -> {
            ImageView cell = gridView.findViewWithTag(url);
            if (loaded != null && cell != null) {
                cell.setImageBitmap(loaded);
            }
        });
        // A bitmap that is returned at once is shown immediately; otherwise the placeholder stays
        // until the callback fills the tagged view.
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            view.setImageResource(R.drawable.image_placeholder);
        }
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are reused, so the image and the mark are reset on every call, not only for new
        // views.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.image_grid_item, parent, false);
        }
        String path = paths.get(position);
        showImage(gridView, convertView.findViewById(R.id.grid_image), path);
        convertView.findViewById(R.id.grid_mark)
                .setVisibility(activity.selectedImages.contains(path) ? View.VISIBLE : View.GONE);
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = paths.get(position);
        if (activity.selectedImages.contains(path)) {
            activity.removeImage(path);
        } else {
            activity.addImage(path);
            notifyDataSetChanged();
        }
    }
}
