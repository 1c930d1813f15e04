/*
 * Drives TimeTracker on Robolectric's paused main looper. idleFor moves its clock, so ticks fire
 * as simulated seconds pass, and the listener records each formatted text.
 */
package com.talvaFen.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimeTrackerTest {

    @Test
    public void ticksReportTheCallDurationEachSecondAndStopResetsIt() {
        TimeTracker tracker = new TimeTracker();
        List<String> seen = new ArrayList<>();
        tracker.setDurationListener(seen::add);

        tracker.startTimer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three seconds give "00:00:03", in hh:mm:ss.
        assertEquals("00:00:03", seen.get(seen.size() - 1));

        tracker.stopTimer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two more seconds after the stop add nothing, so the three ticks all came before it.
        assertEquals(3, seen.size());
        assertEquals(0, tracker.getTime_counter());
        // 3725 s is 1 h, 2 min and 5 s.
        assertEquals("01:02:05", tracker.ConvertSecondToHHMMString(3725));
    }

    @Test
    public void aSecondStartKeepsOneCountAndAStopBeforeTheFirstTickEndsIt() {
        TimeTracker tracker = new TimeTracker();
        List<String> seen = new ArrayList<>();
        tracker.setDurationListener(seen::add);

        tracker.startTimer();
        tracker.startTimer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Starting twice still gives one tick per second, not two.
        assertEquals(Arrays.asList("00:00:01", "00:00:02"), seen);

        tracker.stopTimer();
        tracker.startTimer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        tracker.stopTimer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A stop before the first second leaves no tick, so only the two earlier ones remain.
        assertEquals(2, seen.size());
    }
}
