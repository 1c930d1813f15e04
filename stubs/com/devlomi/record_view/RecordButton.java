// Replacement for the unserved com.devlomi record-view library: the button to press and hold;
// it hands its touches to the RecordView it is given.
package com.devlomi.record_view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The button never animates; the library's RecordButton also scales up while held and back down on
 * release.
 */
public class RecordButton extends AppCompatImageView {
    private RecordView recordView;

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRecordView(RecordView recordView) {
        this.recordView = recordView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recordView == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                recordView.onActionDown(event.getRawX());
                return true;
            case MotionEvent.ACTION_MOVE:
                recordView.onActionMove(event.getRawX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                recordView.onActionUp();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
