/*
 * ViewPager whose swiping can be switched off. When the shared flag is false, both touch methods
 * return false, so the pager neither handles nor intercepts touches.
 */
package com.talvaFen.view.helper;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SplViewPager extends ViewPager {

    /**
     * The flag is static, so setPagingEnabled affects every pager at once, and constructing a new
     * pager resets it to true.
     */
    public static boolean isEnabled;

    public SplViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        isEnabled = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (isEnabled)
            return super.onTouchEvent(event);

        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        if (isEnabled)
            return super.onInterceptTouchEvent(event);

        return false;
    }

    public static void setPagingEnabled(boolean enable) {
        isEnabled = enable;
    }

}
