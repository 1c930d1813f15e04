// Stand-in for WebRTC's ContextUtils, which ships inside the commercial SIP SDK: holds the
// application context that the SDK stand-in is created with.
package org.webrtc;

import android.content.Context;

public class ContextUtils {
    private static Context applicationContext;

    public static void initialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
