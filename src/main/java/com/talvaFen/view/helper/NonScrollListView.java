/*
 * ListView that asks for its full content height when measured, so every row is laid out and the
 * list never needs to scroll itself.
 */
package com.talvaFen.view.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class NonScrollListView extends ListView {

    public NonScrollListView(Context context) {
        super(context);
    }

    public NonScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with an effectively unbounded height so every row is laid out and the list never scrolls
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // MeasureSpec keeps its mode in the top two bits, so Integer.MAX_VALUE >> 2 is used to
        // keep the size inside the remaining bits.
        super.onMeasure(widthMeasureSpec, expandSpec);

        ViewGroup.LayoutParams params = this.getLayoutParams();
        // Storing the measured height in the layout params assumes the view already has params, as
        // it does once it sits inside a parent.
        params.height = getMeasuredHeight();
    }
}
