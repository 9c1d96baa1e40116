package com.app.yoursingleradio;

import android.widget.TextView;

import com.app.yoursingleradio.activities.MainActivity;
import com.app.yoursingleradio.fragments.FragmentRadio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): runs the app as Android does, under Robolectric, against the stand-in
 * backend, and prints what the main screen shows once the configuration sync has answered.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Host.start();
        MainActivity activity = Host.launch();
        FragmentRadio player = Host.player(activity);
        System.out.println("Title: " + ((TextView) activity.findViewById(R.id.toolbar_title)).getText());
        System.out.println("Drawer: " + String.join(", ", Host.visibleEntries(activity)));
        System.out.println("Player: " + player.getArguments().getString("url") + (player.isPlaying() ? " (playing)" : " (stopped)"));
    }
}
