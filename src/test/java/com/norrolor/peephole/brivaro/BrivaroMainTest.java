/*
 * Robolectric tests of the peephole home screen, covering the battery readout, the visitor list,
 * paging ten records at a time, picking a day, and storing visitor records in the app's database.
 * Each test logs in, registers a peephole on the fake server with a fresh serial, and seeds events
 * at fixed seconds past midnight through `at` and `visitor`. It then opens the peephole and waits
 * on the list's adapter or on the database rows read back by `stored`. Checking both the list and
 * `stored` tells whether a record was only shown or also persisted.
 */
package com.norrolor.peephole.brivaro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrolor.HnActivity;
import com.norrolor.R;
import com.norrolor.ScreensTest;
import com.norrolor.peephole.brivaro.database.BrivaroDb;
import com.norrolor.sub_activity.t1.EventDetailedActivity;
import com.norrolor.widget.MySampleDate;
import com.ralsanix.T1Event;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

public class BrivaroMainTest extends ScreensTest {

    /**
     * Works on a clone, so the caller's calendar keeps its own time. It returns epoch seconds, and
     * the division drops the leftover milliseconds. For example, at(today, 0, 0, 30) is thirty
     * seconds past today's midnight.
     */
    private static long at(Calendar day, int hour, int minute, int second) {
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, second);
        return c.getTimeInMillis() / 1000;
    }

    /**
     * Every record seeded here uses event code 42304 and takes an optional picture file. The
     * returned record id is what the tests later look for in the list and in the database.
     */
    private static int visitor(int peephole, long time, String picture) {
        return server.addEvent(peephole, 0, 42304, 0, 0, time, picture, null);
    }

    @Test
    public void homeShowsBatteryAndTodaysVisitorsAndAReadVisitorOpensItsPictures() throws Exception {
        HnActivity hn = loggedIn();
        // The nanoTime suffix gives each test a serial of its own, so devices from earlier tests
        // never match.
        int id = server.addDevice(MySampleDate.get().getStringValue("LoginAccount"), 2, "PH" + System.nanoTime());
        server.device(id).addProperty("batteryLevel", 42);
        server.device(id).addProperty("alarmEnable", 1);
        Calendar today = Calendar.getInstance();
        // Three events are seeded at 00:00:30, 00:00:20 and 00:00:10. Only the first has a
        // picture, and only the first two use the visitor code.
        int seen = visitor(id, at(today, 0, 0, 30), server.putFile("visitor" + id + ".jpg", new byte[]{1}));
        visitor(id, at(today, 0, 0, 20), null);
        server.addEvent(id, 0, 43001, 0, 4, at(today, 0, 0, 10), null, null);

        BrivaroMainActivity main = openPeephole(hn);
        ListView visitors = main.findViewById(R.id.brivaro_Main_VisitorRecordListView);
        // The count of 2 means the 43001 event seeded at 00:00:10 is expected to stay out of the
        // visitor list.
        waitFor(() -> visitors.getAdapter().getCount() == 2);
        assertEquals("42%", ((TextView) main.findViewById(R.id.brivaro_MainBatteryValueTv)).getText().toString());
        // The battery image is expected to be the PIR-open mipmap once alarmEnable is 1 on the
        // server record.
        assertEquals(R.mipmap.brivaro_pir_open, shadowOf(((ImageView) main.findViewById(R.id.brivaroRemainingCapacityBattery)).getDrawable()).getCreatedFromResId());

        // Waiting for both rows to be stored before tapping means the read flag set later has a
        // database row to land on.
        waitFor(() -> stored(id, today).size() == 2);
        // Row 0 is the newest record, the one at 00:00:30 with the picture, so the detail screen
        // should carry `seen`.
        visitors.performItemClick(null, 0, 0);
        Intent detail = started(main, EventDetailedActivity.class);
        assertEquals(seen, ((T1Event) detail.getSerializableExtra("event")).getEventRecordId());
        // Opening the detail is expected to mark that record as read in the database, not only in
        // the list.
        waitFor(() -> stored(id, today).stream().anyMatch(e -> e.getEventRecordId() == seen && e.isHasRead()));
        back(main, main);
        // Each check lays out the list rows again, because after going back the first row must be
        // redrawn before its icon can show the checked picture.
        waitFor(() -> {
            shadowOf(visitors).populateItems();
            ImageView mark = visitors.getChildAt(0).findViewById(R.id.brivaro_VisitorRecord_ItemImage);
            return shadowOf(mark.getDrawable()).getCreatedFromResId() == R.mipmap.message_pic_checked;
        });
    }

    @Test
    public void visitorsComeTenAPageForTheDayPicked() throws Exception {
        HnActivity hn = loggedIn();
        int id = server.addDevice(MySampleDate.get().getStringValue("LoginAccount"), 2, "PH" + System.nanoTime());
        Calendar today = Calendar.getInstance();
        // Twelve records at seconds 0 to 11 today: one more page than the first ten.
        for (int i = 0; i < 12; i++)
            visitor(id, at(today, 0, 0, i), null);
        Calendar other = (Calendar) today.clone();
        // The other day is yesterday, or tomorrow when today is the first day of the year, so it
        // always stays in the same year. On day 1 it becomes day 2.
        other.add(Calendar.DAY_OF_YEAR, today.get(Calendar.DAY_OF_YEAR) > 1 ? -1 : 1);
        int early = visitor(id, at(other, 0, 0, 30), null);

        BrivaroMainActivity main = openPeephole(hn);
        ListView visitors = main.findViewById(R.id.brivaro_Main_VisitorRecordListView);
        pagesOnTo(visitors, 12);

        main.findViewById(R.id.brivaroVisitorRecordsSearch).performClick();
        pick(other);
        // After picking the other day, the list holds only that day's single record, in place of
        // today's twelve.
        waitFor(() -> visitors.getAdapter().getCount() == 1);
        assertEquals(early, ((T1Event) visitors.getAdapter().getItem(0)).getEventRecordId());
    }

    @Test
    public void aDayPickedInAnEarlierYearPagesOnInThatYear() throws Exception {
        HnActivity hn = loggedIn();
        int id = server.addDevice(MySampleDate.get().getStringValue("LoginAccount"), 2, "PH" + System.nanoTime());
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        // Eleven records a year back, so the picked day must page past ten within that earlier
        // year.
        for (int i = 0; i < 11; i++)
            visitor(id, at(lastYear, 0, 0, i), null);

        BrivaroMainActivity main = showDay(hn, lastYear);
        pagesOnTo(main.findViewById(R.id.brivaro_Main_VisitorRecordListView), 11);
    }

    @Test
    public void aDayOfAnEarlierYearLoadedAgainIsStoredOnce() throws Exception {
        HnActivity hn = loggedIn();
        int id = server.addDevice(MySampleDate.get().getStringValue("LoginAccount"), 2, "PH" + System.nanoTime());
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        visitor(id, at(lastYear, 0, 0, 30), null);

        BrivaroMainActivity main = showDay(hn, lastYear);
        waitFor(() -> stored(id, lastYear).size() == 1);
        // This record is added on the server after the first load, so only a second load of the
        // same day can bring it in.
        int earlier = visitor(id, at(lastYear, 0, 0, 10), null);
        tapAgain(main.findViewById(R.id.brivaroVisitorRecordsSearch));
        pick(lastYear);
        waitFor(() -> stored(id, lastYear).stream().anyMatch(e -> e.getEventRecordId() == earlier));
        // Two rows, not three, show that the record already stored was not written again when the
        // day was reloaded.
        assertEquals(2, stored(id, lastYear).size());
    }

    /** Opens the peephole, whose today is empty, and picks the day in its records' date picker. */
    private BrivaroMainActivity showDay(HnActivity hn, Calendar day) {
        BrivaroMainActivity main = openPeephole(hn);
        // Today has no records, so the empty-state view appearing marks the first load as done
        // before the date picker is used.
        waitFor(() -> main.findViewById(R.id.noAlarmRecords).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.brivaroVisitorRecordsSearch).performClick();
        pick(day);
        return main;
    }

    /** The first page of ten, then the list's rows shown until the next page brings it to count. */
    private static void pagesOnTo(ListView visitors, int count) {
        // The first page must hold exactly ten rows. Later checks lay out the rows again and pass
        // only when the count equals `count` exactly, so a count that overshoots keeps the wait
        // from passing.
        waitFor(() -> visitors.getAdapter().getCount() == 10);
        waitFor(() -> {
            if (visitors.getAdapter().getCount() == count)
                return true;
            shadowOf(visitors).populateItems();
            return false;
        });
    }

    /** Picks the day in the records' date picker. */
    private static void pick(Calendar day) {
        // Calendar.MONTH counts from 0, so +1 hands the picker months 1 to 12. March, stored as 2,
        // is passed as 3.
        pick(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
    }

    /** The visitor records kept in the app's database for the peephole and day. */
    private static List<T1Event> stored(int peephole, Calendar day) {
        // The database is keyed by the server's numeric userId and the peephole id, both passed as
        // strings.
        String user = String.valueOf(server.device(peephole).get("userId").getAsInt());
        return BrivaroDb.getInstance(RuntimeEnvironment.getApplication()).queryVisitRecordByCalender(user, String.valueOf(peephole), day);
    }
}
