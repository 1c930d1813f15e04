/*
 * Lets a row be dragged sideways. Horizontal movement past the touch slop is taken from the
 * children. The last child then follows the finger between closed (0) and fully open (minus the
 * first child's width), and on release it animates to the nearer end. The start x, start offset
 * and dragging flag are reset on each down and read by both touch methods.
 */
package com.talvaFen.view.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A row whose main view (the last child) slides left to reveal the views behind it (the first
 * child, laid at the end). Released past half way it stays open; close() slides it back.
 */
public class SwipeRevealLayout extends FrameLayout {
    private final int touchSlop;
    private float downX;
    private float startTranslation;
    private boolean dragging;

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private View mainView() {
        return getChildAt(getChildCount() - 1);
    }

    private int revealWidth() {
        // With a single child there is nothing to reveal, so open() and dragging leave the row at
        // 0.
        return getChildCount() > 1 ? getChildAt(0).getWidth() : 0;
    }

    public void open(boolean animate) {
        slideTo(-revealWidth(), animate);
    }

    public void close(boolean animate) {
        slideTo(0, animate);
    }

    public boolean isOpened() {
        // Any nonzero offset counts, including a row part way through a drag or animation.
        return mainView() != null && mainView().getTranslationX() != 0;
    }

    private void slideTo(float x, boolean animate) {
        View main = mainView();
        if (main == null) {
            return;
        }
        if (animate) {
            main.animate().translationX(x).setDuration(200).start();
        } else {
            main.setTranslationX(x);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                startTranslation = mainView() == null ? 0 : mainView().getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the move passes the slop, returning true takes the gesture from the
                // children, and later events go to onTouchEvent.
                dragging = Math.abs(event.getX() - downX) > touchSlop;
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View main = mainView();
        if (main == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                startTranslation = main.getTranslationX();
                return true;
            case MotionEvent.ACTION_MOVE:
                float x = startTranslation + event.getX() - downX;
                // Clamped to the reveal width: with a 200 px back view, a 250 px drag left stops
                // at -200 and any drag right stops at 0.
                main.setTranslationX(Math.max(-revealWidth(), Math.min(0, x)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // More than half shown opens: with a 200 px back view, 101 px opens and 100 px
                // closes.
                if (-main.getTranslationX() > revealWidth() / 2f) {
                    open(true);
                } else {
                    close(true);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
