/*
 * Robolectric tests cover the Messages tab and the screens reached from it: feed paging, reloading
 * the first page, the query dialog, and an event's picture and clip. Helpers build a host with one
 * fitting on the inherited test server and add alarm events with optional uploaded picture and
 * clip files. messages opens the tab and waits for its first page. Events are timed relative to
 * NOW, so their order and date range are fixed within a run. Results are read from list adapters,
 * started intents, the clipboard and files under the user's folder on external storage.
 */
package com.norrolor.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.widget.ListView;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.norrolor.AppTest;
import com.norrolor.HnActivity;
import com.norrolor.R;
import com.norrolor.activity.MessageActivity;
import com.norrolor.helper.UserManageHelper;
import com.norrolor.sub_activity.t1.EventDetailedActivity;
import com.norrolor.widget.MySampleDate;
import com.ralsanix.T1Event;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

public class MsgFragmentTest extends AppTest {
    /**
     * Picture bytes uploaded as the image file of events that need one; flag 0 is Base64.DEFAULT.
     */
    public static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==", 0);
    /**
     * Seconds since the epoch, taken once when the class loads and shared by every test.
     */
    static final long NOW = System.currentTimeMillis() / 1000;

    /** A host of the given type with one door fitting: {hostId, partId}. */
    public static int[] host(int type) {
        int host = server.addDevice(MySampleDate.get().getStringValue("LoginAccount"), type, SelfFragmentTest.code("LH1010"));
        // Adds the fitting to the new host and returns both ids, host first.
        return new int[]{host, server.addPart(host, SelfFragmentTest.code("0000").substring(0, 6) + "31" + SelfFragmentTest.code("").substring(4))};
    }

    static int alarm(int[] host, long time, String image, String video) {
        // Adds an event with fixed codes on the host's fitting at the given second, with optional
        // image and video references, and returns its record id.
        return server.addEvent(host[0], host[1], 41010, 3, 4, time, image, video);
    }

    /** The Messages tab's list, once its first page has come. */
    static ListView messages(HnActivity main, int firstPage) {
        // Taps the tab, waits for the fragment tagged Msg, then waits until the list holds at
        // least firstPage rows.
        main.findViewById(R.id.main_msg).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("Msg") != null);
        ListView list = main.getSupportFragmentManager().findFragmentByTag("Msg").getView().findViewById(R.id.all_message);
        waitFor(() -> list.getAdapter().getCount() >= firstPage);
        return list;
    }

    @Test
    public void theFeedPagesOpensMediaEventsAndCopiesIds() throws Exception {
        HnActivity main = loggedIn();
        int[] t1 = host(1);
        // Eleven alarms one minute apart, all older than the picture alarm added next, which
        // becomes row 0.
        for (int i = 1; i <= 11; i++)
            alarm(t1, NOW - i * 60, null, null);
        int withPicture = alarm(t1, NOW, server.putFile("feed.png", PNG), null);
        ListView list = messages(main, 10);
        // Requesting the last row's view starts loading the next page; the count then grows from
        // the first 10 to all 12.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        waitFor(() -> list.getAdapter().getCount() == 12);

        // Row 1 is an alarm without media and tapping it starts nothing; row 0 opens the detail
        // screen for the picture event.
        list.performItemClick(null, 1, 1);
        assertNull(shadowOf(main).peekNextStartedActivity());
        list.performItemClick(null, 0, 0);
        T1Event opened = (T1Event) nextStarted(main, EventDetailedActivity.class).getSerializableExtra("event");
        assertEquals(withPicture, opened.getEventRecordId());
        // A long press on row 0 copies its record id as text to the clipboard.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(String.valueOf(withPicture), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void showingTheTabAgainWhileAPageLoadsReloadsTheFirstPage() throws Exception {
        HnActivity main = loggedIn();
        int[] t1 = host(1);
        int newest = alarm(t1, NOW, null, null);
        for (int i = 1; i <= 11; i++)
            alarm(t1, NOW - i * 60, null, null);
        ListView list = messages(main, 10);
        // The next page starts loading here, and the tab is left and shown again before it
        // completes. Once requests finish, the list holds only the first page's 10 rows, starting
        // with the newest event.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        main.findViewById(R.id.main_self).performClick();
        main.findViewById(R.id.main_msg).performClick();
        requestsDone();
        assertEquals(10, list.getAdapter().getCount());
        assertEquals(newest, ((T1Event) list.getAdapter().getItem(0)).getEventRecordId());
    }

    @Test
    public void theFilterAsksForAlarmsOfOneDeviceTypeInTheDateRange() throws Exception {
        HnActivity main = loggedIn();
        int[] t1 = host(1), f1 = host(3);
        // Only this recent alarm on the type-1 host should pass the filter. The 40-day-old alarm,
        // the type-3 host's alarm and the 43001 event without a fitting should not.
        int wanted = alarm(t1, NOW - 60, null, null);
        alarm(t1, NOW - 40 * 86400, null, null);
        alarm(f1, NOW - 60, null, null);
        server.addEvent(t1[0], 0, 43001, 0, 4, NOW - 60, null, null);
        messages(main, 3);

        main.findViewById(R.id.query).performClick();
        Dialog query = ShadowDialog.getLatestDialog();
        query.findViewById(R.id.type).performClick();
        // Each picker gets pick(1) before confirming, which starts MessageActivity with the chosen
        // filter.
        pick(1);
        query.findViewById(R.id.device_type).performClick();
        pick(1);
        query.findViewById(R.id.confirm).performClick();
        Intent filtered = nextStarted(main, MessageActivity.class);
        MessageActivity result = Robolectric.buildActivity(MessageActivity.class, filtered).setup().get();
        ListView list = result.findViewById(R.id.all_message);
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(wanted, ((T1Event) list.getAdapter().getItem(0)).getEventRecordId());
    }

    @Test
    public void anEventShowsItsCachedPictureAndHandsItsConvertedClipToAPlayer() throws Exception {
        HnActivity main = loggedIn();
        int id = alarm(host(4), NOW, server.putFile("event.png", PNG), server.putFile("event.alr", "clip".getBytes()));
        messages(main, 1).performItemClick(null, 0, 0);
        EventDetailedActivity detail = Robolectric.buildActivity(EventDetailedActivity.class,
                nextStarted(main, EventDetailedActivity.class)).setup().get();
        // Event files are cached under hnn/userDate/<user id> on external storage, named by event
        // id.
        File folder = new File(Environment.getExternalStorageDirectory(), "hnn/userDate/" + UserManageHelper.getUserId());
        waitFor(() -> new File(folder, "event_" + id + "_0.jpg").exists());

        // The download service is created in-process and returned for bind requests, so clip
        // downloads run inside the test.
        FileDownloadService.SeparateProcessService downloads = Robolectric.setupService(FileDownloadService.SeparateProcessService.class);
        shadowOf(detail.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(detail, FileDownloadService.SeparateProcessService.class), downloads.onBind(null));
        ListView clips = detail.findViewById(R.id.video_layout);
        clips.getAdapter().getView(0, null, clips).findViewById(R.id.play).performClick();
        // Each check idles the main looper for 10 ms, letting delayed download and conversion
        // steps run until an activity starts.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return shadowOf(detail).peekNextStartedActivity() != null;
        });
        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
        // The player gets the converted event_<id>_video_0.mp4, whose bytes here equal the
        // uploaded clip.
        assertEquals(new File(folder, "event_" + id + "_video_0.mp4").getPath(), play.getData().getPath());
        assertEquals("clip", new String(Files.readAllBytes(Paths.get(play.getData().getPath()))));
    }

    @Test
    public void tappingADownloadedRawClipConvertsItWithoutHoldingTheScreen() throws Exception {
        HnActivity main = loggedIn();
        int id = alarm(host(4), NOW, null, server.putFile("event.alr", "clip".getBytes()));
        messages(main, 1).performItemClick(null, 0, 0);
        EventDetailedActivity detail = Robolectric.buildActivity(EventDetailedActivity.class,
                nextStarted(main, EventDetailedActivity.class)).setup().get();
        // The raw clip is written straight to the path the download would use, so tapping play
        // needs no download.
        File raw = new File(Environment.getExternalStorageDirectory(), "hnn/userDate/" + UserManageHelper.getUserId() + "/event_" + id + "_video_0.alr");
        raw.getParentFile().mkdirs();
        Files.write(raw.toPath(), "clip".getBytes());
        ListView clips = detail.findViewById(R.id.video_layout);
        long start = System.currentTimeMillis();
        clips.getAdapter().getView(0, null, clips).findViewById(R.id.play).performClick();
        // The tap must return within 3000 ms; the conversion itself is only awaited afterwards.
        assertTrue(System.currentTimeMillis() - start < 3000);
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals("clip", new String(Files.readAllBytes(Paths.get(shadowOf(detail).getNextStartedActivity().getData().getPath()))));
    }
}
