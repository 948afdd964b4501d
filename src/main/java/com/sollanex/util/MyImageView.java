/*
 * An ImageView that, after each measure pass, hands its measured width and height to a listener
 * set with setOnMeasureListener; without a listener it measures as a plain ImageView.
 */
package com.sollanex.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyImageView extends ImageView {

    private OnMeasureListener measureListener;

    public MyImageView(Context context, AttributeSet attr) {super(context, attr);}

    public MyImageView(Context context, AttributeSet attr, int defStyle) {super(context, attr, defStyle);}

    public void setOnMeasureListener(OnMeasureListener measureListener) {this.measureListener = measureListener;}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super.onMeasure, so the measured sizes are the new ones. Since onMeasure can
        // run several times per layout, the listener can be called several times too.
        if (measureListener != null) {measureListener.onMeasured(getMeasuredWidth(), getMeasuredHeight());}
    }

    public interface OnMeasureListener {
        public void onMeasured(int width, int height);
    }

}
