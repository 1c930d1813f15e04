/*
 * Checks DateTimeHelper's formats against dates built by at, which uses GregorianCalendar: months
 * are zero-based (Calendar.MARCH) and the default time zone applies. The expected strings show a
 * long details date, a 12-hour details time, and a day/month/year short date for an older day; a
 * time on the current day shows as a clock time instead. Durations read m:ss under an hour and
 * h:mm:ss from an hour on: 5 s gives "0:05", 12 min 30 s gives "12:30", and 1 h 1 s gives
 * "1:00:01".
 */
package com.talvaFen.view.helper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/** Runs under Robolectric for its fixed en-US locale. */
@RunWith(RobolectricTestRunner.class)
public class DateTimeHelperTest {
    private static Date at(int year, int month, int day, int hour, int minute, int second) {
        return new GregorianCalendar(year, month, day, hour, minute, second).getTime();
    }

    @Test
    public void callLogDatesTimesAndDurations() {
        Date start = at(2024, Calendar.MARCH, 5, 14, 7, 0);
        assertEquals("Tuesday, 05 Mar 2024", DateTimeHelper.getDetailsDate(start).toString());
        assertEquals("02:07 PM", DateTimeHelper.getDetailsTime(start).toString());
        assertEquals("05/03/24", DateTimeHelper.getCallDateTime(start).toString());

        assertEquals("0:05", DateTimeHelper.getCallDuration(start, at(2024, Calendar.MARCH, 5, 14, 7, 5)).toString());
        assertEquals("12:30", DateTimeHelper.getCallDuration(start, at(2024, Calendar.MARCH, 5, 14, 19, 30)).toString());
        assertEquals("1:00:01", DateTimeHelper.getCallDuration(start, at(2024, Calendar.MARCH, 5, 15, 7, 1)).toString());

        // Today at 00:01 (the seconds are left as they are) must show as "12:01 AM" rather than a
        // date.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 1);
        assertEquals("12:01 AM", DateTimeHelper.getCallDateTime(today.getTime()).toString());
    }
}
