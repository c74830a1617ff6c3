/*
 * Robolectric test of a live video call with a peephole. It opens the call from the home screen
 * and gives the video surface a size of 640×480. It then waits for a video session and the mute
 * label, checks that holding talk turns the speakerphone off and releasing turns it back on, and
 * finds the snapshot on external storage by its width. Leaving the call is expected to clear
 * `BrivaroManager.mVideoSessionId`.
 */
package com.norrolor.peephole.brivaro.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.norrolor.HnActivity;
import com.norrolor.R;
import com.norrolor.ScreensTest;
import com.norrolor.peephole.brivaro.BrivaroMainActivity;
import com.norrolor.peephole.brivaro.BrivaroManager;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.stream.Stream;

public class BrivaroRealPlayTest extends ScreensTest {

    @Test
    public void videoCallShowsThePeepholeAndTalksSnapsAndMutes() throws Exception {
        String sn = "PH" + System.nanoTime();
        HnActivity hn = loggedIn();
        addPeephole(sn);
        // The start time is cut to whole seconds, so a file written in the same second still
        // passes the lastModified check where modification times keep only seconds. For example,
        // 1234567 ms becomes 1234000.
        long start = System.currentTimeMillis() / 1000 * 1000;
        BrivaroMainActivity main = openPeephole(hn);
        waitFor(() -> ("uid" + sn).equals(BrivaroManager.dynamicUid));
        main.findViewById(R.id.brivaro_Main_PlayIv).performClick();
        BrivaroRealPlayActivity call = next(main, BrivaroRealPlayActivity.class);
        // This surface size is where the snapshot's expected width of 640 comes from.
        shadowOf((SurfaceView) call.findViewById(R.id.brivaroVideo_surfaceview)).getFakeSurfaceHolder().emitSurfaceChanged(0, 640, 480);
        TextView sound = call.findViewById(R.id.brivaro_realPlay_muteTv);
        // The call counts as up only when there is a session id and the mute label shows the
        // muted-on text.
        waitFor(() -> BrivaroManager.mVideoSessionId != null && call.getString(R.string.brivaro_Realplay_muteOn).equals(sound.getText().toString()));

        AudioManager audio = (AudioManager) call.getSystemService(Context.AUDIO_SERVICE);
        View talk = call.findViewById(R.id.speak_layout);
        TextView talkText = call.findViewById(R.id.brivaro_realPlay_talkTv);
        // While talk is held the speakerphone is off. Releasing talk restores the label and turns
        // the speakerphone back on.
        touch(talk, MotionEvent.ACTION_DOWN);
        assertEquals(call.getString(R.string.Talking), talkText.getText().toString());
        assertFalse(audio.isSpeakerphoneOn());
        touch(talk, MotionEvent.ACTION_UP);
        assertEquals(call.getString(R.string.talkback), talkText.getText().toString());
        assertTrue(audio.isSpeakerphoneOn());

        call.findViewById(R.id.brivaro_realPlay_snapShot).performClick();
        // External storage is searched for any .jpeg written since `start`. If there is none,
        // orElseThrow fails the test.
        try (Stream<java.nio.file.Path> files = Files.walk(Environment.getExternalStorageDirectory().toPath())) {
            File shot = files.map(java.nio.file.Path::toFile).filter(f -> f.getName().endsWith(".jpeg") && f.lastModified() >= start)
                    .findFirst().orElseThrow();
            assertEquals(640, BitmapFactory.decodeFile(shot.getPath()).getWidth());
        }
        call.findViewById(R.id.brivaro_realPlay_mute).performClick();
        assertEquals(call.getString(R.string.brivaro_Realplay_mute), sound.getText().toString());

        // Leaving through the action bar back button is expected to end the session and clear its
        // id.
        call.findViewById(R.id.customizedActionbarUpback).performClick();
        back(call, main);
        assertNull(BrivaroManager.mVideoSessionId);
    }
}
