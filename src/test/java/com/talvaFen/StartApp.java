/*
 * open() and follow() call each other until a screen starts nothing. The current field carries the
 * top screen's controller from one call to the next, so each new screen can move the one below
 * through its lifecycle. start() acts only on the screen this chain ends on.
 */
package com.talvaFen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.talvaFen.view.activity.ComposerActivity;

import fileserver.FileServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.time.Duration;

/**
 * The start command (see README): Robolectric plays the host. It sends the launcher intent, the
 * application is created from the manifest, each screen that starts another is followed, and the
 * screen reached is printed as text and drawn to target/start-screen.png.
 * -Dstart.login=user:password@server:port types that account into the login screen and presses
 * Login; -Dstart.tab=0..3 then presses that bottom item of the tab screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        URI files = URI.create(ComposerActivity.BASE_URL);
        // A local file server is made only when the base URL points at this machine; it is given
        // target/file-server and the URL's port.
        if (files.getHost().equals("127.0.0.1")) {
            System.out.println("== file server " + new FileServer(new File("target/file-server"), files.getPort()).baseUrl());
        }
        Context context = RuntimeEnvironment.getApplication();
        Activity screen = open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));

        String login = System.getProperty("start.login", "");
        // The login is typed only when the screen reached shows the login button, so a start that
        // lands elsewhere skips it.
        if (!login.isEmpty() && screen.findViewById(R.id.btn_login) != null) {
            String[] account = login.split("[:@]");
            int[] fields = {R.id.et_user_name, R.id.et_pass, R.id.et_sip_server, R.id.et_sip_port};
            for (int i = 0; i < fields.length; i++) {
                ((EditText) screen.findViewById(fields[i])).setText(account[i]);
            }
            screen.findViewById(R.id.btn_login).performClick();
            // Login may start the next screen, which is then opened and followed like the first.
            screen = follow(screen);
        }
        String tab = System.getProperty("start.tab", "");
        if (!tab.isEmpty() && screen.findViewById(R.id.bottom_navigation) != null) {
            ((AHBottomNavigation) screen.findViewById(R.id.bottom_navigation))
                    .getViewAtPosition(Integer.parseInt(tab)).performClick();
        }

        View root = screen.getWindow().getDecorView();
        // Sized from the decor view, which has been laid out by then. All frames draw into this
        // one bitmap, so the file holds the last.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // a second of display frames, so scrolls and animations settle
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(new Canvas(bitmap));
        }
        System.out.println("== " + screen.getClass().getSimpleName());
        print(root);
        File png = new File("target/start-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== drawn to " + png.getAbsolutePath());
    }

    /**
     * The controller of the top screen, kept between open calls so the next one can pause, stop or
     * destroy it.
     */
    private ActivityController<? extends Activity> current;

    private Activity open(Intent intent) throws ClassNotFoundException {
        // The started intent names its activity class, which is loaded by name and must be an
        // Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("== opens " + type.getSimpleName());
        ActivityController<? extends Activity> previous = current;
        if (previous != null) {
            previous.pause();   // as Android does, before the new screen is created
        }
        current = Robolectric.buildActivity(type, intent).create().start();
        if (previous != null) {
            // the screen below goes to the background, or away when the new one clears the task
            previous.stop();
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                previous.destroy();
            }
        }
        // Brings the new screen up to resumed and shown, then chains on to any screen it started
        // meanwhile.
        current.postCreate(null).resume().visible().topActivityResumed(true);
        return follow(current.get());
    }

    private Activity follow(Activity activity) throws ClassNotFoundException {
        // Runs the main looper's due tasks first, so a start posted there is also seen. Each
        // intent is taken off the started list, so it is followed once.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? activity : open(next);
    }

    private void print(View view) {
        // Views not shown, or clipped off screen, are skipped together with their whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Text is printed as is, and an empty field's hint in brackets; a TextView with neither
        // prints nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
            System.out.println("[" + ((TextView) view).getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
