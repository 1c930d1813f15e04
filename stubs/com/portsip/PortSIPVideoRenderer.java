// Stand-in for the commercial SIP SDK's video view (not served): a plain SurfaceView that keeps
// its scaling and mirror settings; no video is drawn.
package com.portsip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class PortSIPVideoRenderer extends SurfaceView {
    public enum ScalingType {
        SCALE_ASPECT_FIT,
        SCALE_ASPECT_FILL,
        SCALE_ASPECT_BALANCED
    }

    private ScalingType scalingType = ScalingType.SCALE_ASPECT_BALANCED;
    private boolean mirror;

    public PortSIPVideoRenderer(Context context) {
        super(context);
    }

    public PortSIPVideoRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScalingType(ScalingType scalingType) {
        this.scalingType = scalingType;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void release() {
    }
}
