package com.talvaFen.view.ForwardMessage;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The chat list's layout manager. The list is rebound in place while messages arrive, so
 * predictive item animations are off.
 */
public class MyCustomLayoutManager extends LinearLayoutManager {
    public MyCustomLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
