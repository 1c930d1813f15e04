/*
 * Robolectric tests of two account settings screens, checking that typed names, the chosen
 * transport and the STUN fields land in SharedData once the main looper idles, with no save step.
 * A SharedData built after the edits is used to read the stored values.
 */
package com.talvaFen.view.activity;

import static com.talvaFen.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.talvaFen.R;
import com.talvaFen.util.SharedData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountSettingsScreensTest {

    @Test
    public void namesAreSavedAsTyped() {
        // setup() creates, starts and resumes the screen before any field is edited.
        NameInfoActivity activity = Robolectric.buildActivity(NameInfoActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_display_name)).setText("Alice");
        ((EditText) activity.findViewById(R.id.et_outbound_proxy)).setText("proxy.test:5070");
        // Idling runs work the edits posted to the main looper before the stored values are read.
        idle();

        SharedData data = new SharedData(activity);
        assertEquals("Alice", data.get_displayName());
        assertEquals("proxy.test:5070", data.get_outBoundProxy());
    }

    @Test
    public void transportAndStunAreSavedAsChosen() {
        TransportActivity activity = Robolectric.buildActivity(TransportActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.transport_list_view);
        // The item at position 2 of the list is the one the test expects to be stored as TCP.
        list.performItemClick(null, 2, 2);
        ((Switch) activity.findViewById(R.id.switch_enable_stun)).setChecked(true);
        // Switching STUN on reveals the section holding its server and port fields.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stun_section).getVisibility());
        ((EditText) activity.findViewById(R.id.et_stun_server)).setText("stun.test");
        ((EditText) activity.findViewById(R.id.et_stun_port)).setText("3479");
        idle();

        SharedData data = new SharedData(activity);
        assertEquals("TCP", data.get_transport());
        assertTrue(data.getEnablestun());
        assertEquals("stun.test", data.getStunserver());
        // The port text is stored as an integer.
        assertEquals(3479, data.getStunport());

        ((Switch) activity.findViewById(R.id.switch_enable_stun)).setChecked(false);
        // Opening the screen again with STUN off must keep the server and port already stored.
        Robolectric.buildActivity(TransportActivity.class).setup();   // opened again with STUN off
        idle();
        data = new SharedData(activity);
        assertEquals("stun.test", data.getStunserver());
        assertEquals(3479, data.getStunport());
    }
}
