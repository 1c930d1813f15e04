/*
 * Robolectric tests of the tabbed main screen, each built with setup(), which runs the whole start
 * in one call. A start with nothing saved must launch LoginActivity. A saved logged-in account
 * must leave the application online, and each bottom tab must move the pager to its page. The
 * settings tab must store the logging switch at once, and each settings button must launch a
 * screen that can itself be built and shown. The badges on tabs 2 and 1 must count unread messages
 * and missed calls, and opening tab 1 must clear its badge.
 */
package com.talvaFen.view.activity;

import static com.talvaFen.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Switch;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.talvaFen.R;
import com.talvaFen.TestSupport;
import com.talvaFen.database.MessageData;
import com.talvaFen.database.Recent;
import com.talvaFen.database.RecentIMDBController;
import com.talvaFen.ui.MyApplication;
import com.talvaFen.util.SharedData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TabbarActivityTest {

    /**
     * Finds the library's notification view inside the tab item at this position and returns its
     * text; the last test expects an empty string once a badge is cleared.
     */
    static String badge(AHBottomNavigation navigation, int position) {
        return ((TextView) navigation.getViewAtPosition(position)
                .findViewById(com.aurelhubert.ahbottomnavigation.R.id.bottom_navigation_notification)).getText().toString();
    }

    @Test
    public void aLoggedOutStartOpensTheLoginScreen() {
        TabbarActivity tabs = Robolectric.buildActivity(TabbarActivity.class).setup().get();
        // getNextStartedActivity hands back an intent the activity has started, so this shows the
        // start went straight to the login screen.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLoggedInStartRegistersAndEachTabOpens() {
        // The account is marked logged in and saved before the activity is built, since setup()
        // runs the whole start at once and later changes would come too late.
        SharedData data = TestSupport.saveAccount("alice");
        data.setLoggedin(true);
        data.save();
        TabbarActivity tabs = Robolectric.buildActivity(TabbarActivity.class).setup().get();
        // Going online is the registration the test name refers to.
        assertTrue(MyApplication.getInstance().isOnline());

        AHBottomNavigation navigation = tabs.findViewById(R.id.bottom_navigation);
        ViewPager pager = tabs.findViewById(R.id.viewpager);
        // Indexed by tab position, each entry is a view found only on that tab's page: dial pad,
        // recents segments, chat button and SIP traces button.
        int[] pages = {R.id.phonedialpad, R.id.segmentedButtonGroup, R.id.btn_chat, R.id.btn_siptraces};
        // Counting down means every click moves to a different tab than the one before, with tab 0
        // coming last, after tab 1.
        for (int i = 3; i >= 0; i--) {
            navigation.getViewAtPosition(i).performClick();
            idle();
            assertEquals(i, pager.getCurrentItem());
            // isShown is true only if the view and all of its parents are visible, so it proves
            // the page is on screen rather than merely inflated.
            assertTrue(tabs.findViewById(pages[i]).isShown());
        }
    }

    @Test
    public void theSettingsTabSavesLoggingAndOpensEachSettingsScreen() {
        TabbarActivity tabs = Robolectric.buildActivity(TabbarActivity.class).setup().get();
        // Nobody is logged in here, so the start queues the login intent; taking it now means the
        // loop below reads only the intents the settings buttons start.
        shadowOf(tabs).getNextStartedActivity();
        AHBottomNavigation navigation = tabs.findViewById(R.id.bottom_navigation);
        // Position 3 is the settings tab.
        navigation.getViewAtPosition(3).performClick();
        idle();

        ((Switch) tabs.findViewById(R.id.switch_logging)).setChecked(true);
        // A new SharedData reads the stored value back, showing the switch saved it with no
        // further step.
        assertTrue(new SharedData(tabs).getEnableLogging());

        // buttons and screens are parallel arrays: the button at index i must start the screen at
        // index i.
        int[] buttons = {R.id.btn_account, R.id.btn_preferneces, R.id.btn_codecs, R.id.btn_about, R.id.btn_siptraces};
        Class<?>[] screens = {AccountActivity.class, PreferenceActivity.class, CodecActivity.class, AboutActivity.class,
                SIPtraceActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            tabs.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(tabs).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Each screen is built from the very intent that was started, which checks that it can
            // start with only what the button gave it. asSubclass turns the Class<?> into an
            // Activity class.
            assertTrue(Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get()
                    .getWindow().getDecorView().isShown());
        }
    }

    @Test
    public void badgesCountUnreadMessagesAndMissedCallsAndRecentsReadsTheCalls() {
        // This first activity only serves for logging in. The badges are read from a second one,
        // built after the data below exist.
        TabbarActivity login = Robolectric.buildActivity(TabbarActivity.class).setup().get();
        TestSupport.login(login);
        RecentIMDBController db = RecentIMDBController.getInstance();
        // A single conversation with bob holds two messages with different stamps, which should
        // show as "2" on tab 2.
        Recent bob = new Recent();
        bob.setSipURL("bob");
        bob.setNote("hi");
        bob.setDate("2");
        db.addOrUpdateRecent(bob);
        for (String stamp : new String[]{"1", "2"}) {
            MessageData msg = new MessageData();
            msg.setRecentMessages(bob);
            msg.setTimeStamp(stamp);
            db.addOrUpdateMessage(msg);
        }
        MyApplication app = MyApplication.getInstance();
        // carol's incoming call is reported to the app and then rejected, which should count as
        // one missed call and show "1" on tab 1.
        long call = TestSupport.sdk().takeIncomingCall("carol", false);
        app.onIncomingCall(call, "carol", false);
        app.rejectSessionCall(app.findLineBySessionId(call));

        ActivityController<TabbarActivity> controller = Robolectric.buildActivity(TabbarActivity.class).setup();
        AHBottomNavigation navigation = controller.get().findViewById(R.id.bottom_navigation);
        idle();
        assertEquals("2", badge(navigation, 2));
        assertEquals("1", badge(navigation, 1));

        // Opening recents must mark the calls as seen: the badge text becomes empty and the unread
        // call count becomes 0.
        navigation.getViewAtPosition(1).performClick();
        idle();
        assertEquals("", badge(navigation, 1));
        assertEquals(0, db.getUnreadCallHistory());
    }
}
