/*
 * Robolectric tests of the playback screen reached from a camera's live view. Each test logs in,
 * adds a camera with ezCamera, opens its live view through playing, then yesterdayAt8 opens
 * playback, picks yesterday and plays the eighth list entry. The tests then drive the play,
 * capture and record buttons and read state back from the shared EzPlaybackControl singleton.
 * Every opened screen goes into screens, so the inherited @After tears it down before the next
 * test.
 */
package com.norrolor.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norrolor.HnActivity;
import com.norrolor.R;
import com.norrolor.control.EzPlaybackControl.PlaybackState;
import com.norrolor.control.EzPlaybackControl.RecordState;
import com.norrolor.control.EzPlaybackControl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

public class PlayBackTest extends EzvizCase {

    /** Picks this many days back in the day dialog. */
    private static void day(PlayBackActivity p, int daysBack) {
        p.findViewById(R.id.playBack_tvClick).performClick();
        Dialog day = ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        // Calendar rolls the month and year back as needed (one day back from March 1 gives the
        // last day of February), and its zero-based MONTH is what DatePicker.updateDate expects.
        c.add(Calendar.DAY_OF_MONTH, -daysBack);
        ((DatePicker) day.findViewById(R.id.dateSetDialog_picker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        day.findViewById(R.id.dateSetDialog_confirmBt).performClick();
    }

    /** Opens playback from the live view and plays yesterday's 08:00 segment until its sound is on. */
    private PlayBackActivity yesterdayAt8(PreviewActivity live) throws Exception {
        live.findViewById(R.id.ezVideo_PlaybackBt).performClick();
        ActivityController<PlayBackActivity> c = Robolectric.buildActivity(PlayBackActivity.class, nextStarted(live, PlayBackActivity.class)).setup();
        // Registered so closeScreens pauses, stops and destroys it after the test.
        screens.add(c);
        PlayBackActivity p = c.get();
        ListView list = p.findViewById(R.id.playBack_lvTimeList);
        day(p, 1);
        // Position 8 is clicked next, so the list must be filled first; the test treats it as the
        // 08:00 segment.
        waitFor(() -> list.getAdapter().getCount() == 24);
        list.performItemClick(null, 8, 8);
        // Ticking the main looper lets the delayed messages that start playback and sound run.
        waitTicking(() -> EzPlaybackControl.I().getSoundState() == EzPlaybackControl.SoundState.OPEN);
        return p;
    }

    @Test
    public void playsBackYesterdaysRecordsFromTheSdCard() throws Exception {
        HnActivity hn = loggedIn();
        // Type 1002 is not 1001, so newSerial gives an even last digit, a fixed camera.
        String serial = ezCamera(1002);
        PlayBackActivity p = yesterdayAt8(playing(hn, serial).get());
        ListView list = p.findViewById(R.id.playBack_lvTimeList);
        assertEquals(8, EzPlaybackControl.I().getOSD().get(Calendar.HOUR_OF_DAY));
        TextView elapsed = p.findViewById(R.id.playBack_tvStartTime);
        // Matches two-by-two digit text other than 00:00: "00:01" passes, "00:00" does not.
        waitTicking(() -> elapsed.getText().toString().matches("(?!00:00)\\d\\d:\\d\\d"));
        assertEquals("10:00", ((TextView) p.findViewById(R.id.playBack_tvEndTime)).getText().toString());
        // 600 fits an end time of 10:00 counted in seconds.
        assertEquals(600, ((SeekBar) p.findViewById(R.id.playBack_seekBar)).getMax());
        // The same button toggles between pause and play.
        p.findViewById(R.id.playBack_ivPlayBt).performClick();
        assertEquals(PlaybackState.Pause, EzPlaybackControl.I().getPlayState());
        p.findViewById(R.id.playBack_ivPlayBt).performClick();
        assertEquals(PlaybackState.Playing, EzPlaybackControl.I().getPlayState());

        p.findViewById(R.id.playBack_captureIv).performClick();
        waitFor(() -> p.getString(R.string.Foscam_Savedmyphotoalbum).equals(ShadowToast.getTextOfLatestToast()));
        // Capture and record end with the same toast text, so clearing it keeps the next wait from
        // passing early.
        ShadowToast.reset();
        p.findViewById(R.id.playBack_recordIv).performClick();
        waitFor(() -> p.findViewById(R.id.recordStateLayout).getVisibility() == View.VISIBLE);
        p.findViewById(R.id.playBack_recordIv).performClick();
        waitFor(() -> p.getString(R.string.Foscam_Savedmyphotoalbum).equals(ShadowToast.getTextOfLatestToast()));
        File clip = new File(EzPlaybackControl.PLAYBACK_RECORD_FILE_PATH);
        assertTrue(clip.getName().startsWith(serial) && clip.length() > 0);

        day(p, 3); // the camera was set up two days ago
        waitFor(() -> list.getAdapter().getCount() == 0 && p.findViewById(R.id.list_null).getVisibility() == View.VISIBLE);
    }

    @Test
    public void pausingStopsTheRecording() throws Exception {
        PlayBackActivity p = yesterdayAt8(playing(loggedIn(), ezCamera(1002)).get());
        p.findViewById(R.id.playBack_recordIv).performClick();
        waitFor(() -> EzPlaybackControl.I().getRecordState() == RecordState.Recording);
        p.findViewById(R.id.playBack_ivPlayBt).performClick();
        // Asserted without waiting: the pause click closes the recording at once.
        assertEquals(RecordState.Close, EzPlaybackControl.I().getRecordState());
    }
}
