/*
 * Robolectric tests of FragmentRadio inside a MainActivity whose first configuration sync added it
 * under the tag "player". Host.start records each stream a media player opens and lets
 * ShadowMediaPlayer prepare with no delay. Because of that, idling the main looper is enough to
 * deliver the prepared callback.
 */
package com.app.yoursingleradio;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.yoursingleradio.activities.MainActivity;
import com.app.yoursingleradio.fragments.FragmentRadio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class FragmentRadioTest {
    private MainActivity activity;
    private FragmentRadio radio;

    @Before
    public void setUp() throws Exception {
        Host.start();
        activity = Host.launch();
        radio = Host.player(activity);
    }

    @Test
    public void autoplaysThenStopsAndPlaysAgain() {
        Button play = activity.findViewById(R.id.play);
        assertTrue(radio.isPlaying());
        // Auto-play opened the stored stream first, so it is the first recorded source.
        assertEquals(DataSource.toDataSource(MainActivityTest.STREAM), Host.opened.get(0));
        assertEquals("Detener", play.getText().toString());

        // Stopping is immediate through reset, so no looper idle is needed before the checks.
        play.performClick();
        assertFalse(radio.isPlaying());
        assertEquals("Reproducir", play.getText().toString());

        play.performClick();
        // Playing again prepares asynchronously; the idle delivers the prepared callback that
        // starts playback.
        shadowOf(getMainLooper()).idle();
        assertTrue(radio.isPlaying());
        assertEquals("Detener", play.getText().toString());
    }

    @Test
    public void updateConfigShowsTheNewValuesAndPlaysTheNewStream() {
        Bundle bundle = new Bundle();
        bundle.putString("url", "http://app.streaming-host.example:3000/live/other");
        bundle.putString("backImage", "back.png");
        bundle.putString("colorPrimary", "#00897B");
        bundle.putString("meta_title", "Nuevo programa");
        bundle.putString("meta_subtitle", "Con nuevo locutor");
        radio.updateConfig(bundle);
        shadowOf(getMainLooper()).idle();

        assertTrue(radio.isPlaying());
        // Index 1 is the second stream opened, after the auto-played one: a new url while playing
        // re-opens at once.
        assertEquals(DataSource.toDataSource("http://app.streaming-host.example:3000/live/other"), Host.opened.get(1));
        assertEquals("Nuevo programa", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("Con nuevo locutor", ((TextView) activity.findViewById(R.id.subtitle)).getText().toString());
    }

    @Test
    public void volumeKeysAndTheBarSetTheMusicVolume() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        SeekBar bar = activity.findViewById(R.id.volume);
        // Starts the stream at index 5 so each step below shows as one up or one down.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // The idle delivers the volume broadcast that moves the bar to the new index, here from 5
        // to 6.
        shadowOf(getMainLooper()).idle();
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(6, bar.getProgress());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        shadowOf(getMainLooper()).idle();
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(5, bar.getProgress());

        // A key on the bar counts as a user change, so the listener writes the new progress to the
        // stream: 5 becomes 4.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
