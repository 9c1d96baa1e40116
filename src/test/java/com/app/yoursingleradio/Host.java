package com.app.yoursingleradio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.Menu;

import com.app.yoursingleradio.activities.MainActivity;
import com.app.yoursingleradio.fragments.FragmentRadio;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import backend.Backend;

/**
 * The host's part, as a device and the network would do it: the station's backend (the stand-in),
 * media decoding (Robolectric's ShadowMediaPlayer) and the main looper's time.
 */
public class Host {
    /** The streams the app's media players opened, in order. */
    public static final List<DataSource> opened = new ArrayList<>();

    public static void start() throws Exception {
        Backend.start("stubs/backend");
        Backend.messages.clear();
        opened.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            opened.add(source);
            return new ShadowMediaPlayer.MediaInfo(3_600_000, 0);
        });
    }

    /** Serves this configuration for station 708 (none when null) in place of the stand-in's data. */
    public static void serve(String configuration) throws Exception {
        Path root = Files.createTempDirectory("backend");
        Files.createDirectories(root.resolve("api/configuration"));
        if (configuration != null) {
            Files.write(root.resolve("api/configuration/708"), configuration.getBytes(StandardCharsets.UTF_8));
        }
        Backend.start(root.toString());
    }

    /** Idles the main looper, letting answers from the network in, until done holds (10 s at most). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the launcher activity and waits for its first configuration sync to add the player. */
    public static MainActivity launch() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> player(activity) != null);
        return activity;
    }

    public static FragmentRadio player(MainActivity activity) {
        return (FragmentRadio) activity.getSupportFragmentManager().findFragmentByTag("player");
    }

    /** Picks a drawer entry as a tap would, and gives the intent it started, if any. */
    public static Intent select(MainActivity activity, int id) {
        activity.onNavigationItemSelected(drawer(activity).findItem(id));
        return shadowOf(activity).getNextStartedActivity();
    }

    public static List<String> visibleEntries(MainActivity activity) {
        List<String> titles = new ArrayList<>();
        Menu menu = drawer(activity);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                titles.add(menu.getItem(i).getTitle().toString());
            }
        }
        return titles;
    }

    private static Menu drawer(MainActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }
}
