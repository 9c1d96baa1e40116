/*
 * Robolectric tests of MainActivity and the screens its sync feeds, run against the local backend
 * that Host.start launches. The configuration sync for station 708 stores the station in default
 * preferences and as Programing rows, hides drawer entries without a value and adds the radio
 * fragment. Other tests cover what opens with no backend, the sync's error messages, the social
 * and video entries, VideoPlayer's delayed opening and release, and back handling. Every test
 * begins from Host.start, which clears the recorded messages and opened streams.
 */
package com.app.yoursingleradio;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.yoursingleradio.activities.MainActivity;
import com.app.yoursingleradio.activities.VideoPlayer;
import com.app.yoursingleradio.fragments.FragmentRadio;
import com.app.yoursingleradio.models.Programing;
import com.app.yoursingleradio.utilities.ConfigurationService;
import com.app.yoursingleradio.utilities.OnConfigurationListener;
import com.app.yoursingleradio.volley.BackendVolley;
import com.orm.SugarRecord;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The stream the backend's configuration gives for station 708; tests that skip the sync store
     * it directly as stream_url.
     */
    static final String STREAM = "http://app.streaming-host.example:3000/live/708";

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void opensAtOnceFromAStoredConfiguration() throws Exception {
        // With the backend stopped the sync cannot answer, so everything checked before start
        // comes from the values stored below.
        Backend.stop();
        prefs().edit().putString("stream_url", STREAM).putString("name", "Radio Guardada").putString("logo_500", "logo.png").commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();

        assertTrue(RuntimeEnvironment.getApplication() instanceof BackendVolley);
        assertEquals("Radio Guardada", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        assertTrue(activity.getSupportActionBar().isShowing());
        assertNotNull(((ImageView) ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.imageView)).getDrawable());
        controller.start().resume().visible();
        // All ten entries start out visible; waiting until fewer are visible waits for the stored
        // values to be applied.
        Host.idleUntil(() -> Host.visibleEntries(activity).size() < 10);
        assertEquals(Arrays.asList("Nosotros", "Mensaje"), Host.visibleEntries(activity));
        assertEquals("Radio Guardada", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        assertTrue(Host.player(activity).isPlaying());
        assertEquals(DataSource.toDataSource(STREAM), Host.opened.get(0));
    }

    @Test
    public void aRecreatedScreenKeepsItsOnePlayer() throws Exception {
        prefs().edit().putString("stream_url", STREAM).commit();
        // recreate destroys and rebuilds the activity as a configuration change would; the rebuilt
        // screen must still hold exactly one FragmentRadio.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().recreate();
        TextView title = controller.get().findViewById(R.id.toolbar_title);
        // Waits until the rebuilt screen has written a title before counting fragments.
        Host.idleUntil(() -> title.getText().length() > 0);

        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof FragmentRadio).count());
    }

    @Test
    public void syncStoresTheStationAndShowsEveryEntry() throws Exception {
        MainActivity activity = Host.launch();

        // The sync stores the station's values in default preferences: sponsors_module as an int,
        // the colour and the stream as strings.
        assertEquals(STREAM, prefs().getString("stream_url", null));
        assertEquals("#1565C0", prefs().getString("primary_color", null));
        assertEquals(1, prefs().getInt("sponsors_module", 0));
        // Four schedule entries in the configuration become four Programing rows; the second of
        // them plays on Saturday.
        assertEquals(4, SugarRecord.count(Programing.class));
        assertTrue(SugarRecord.listAll(Programing.class).get(1).isSat());
        assertEquals("Radio Ejemplo 96.5", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(10, Host.visibleEntries(activity).size());
        assertTrue(activity.getSupportActionBar().isShowing());
        assertTrue(Host.player(activity).isPlaying());
    }

    @Test
    public void syncHidesTheEntriesWithoutAValue() throws Exception {
        // Starts from the backend's own configuration for station 708 and empties every optional
        // value.
        JSONObject station = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/backend/api/configuration/708")), StandardCharsets.UTF_8)).getJSONObject(0);
        // Both the string "null" and an empty string count as no value. A sponsors_module of 0 and
        // an empty programing array hide their entries too, leaving only the about and message
        // entries.
        station.put("facebook", "null").put("twitter", "").put("instagram", "null").put("wsp", "")
                .put("web", "null").put("stream_video", "").put("sponsors_module", 0).put("programing", new JSONArray());
        Host.serve("[" + station + "]");

        assertEquals(Arrays.asList("Nosotros", "Mensaje"), Host.visibleEntries(Host.launch()));
    }

    /**
     * A context the sync can use that records the message it finishes with; the state flag is
     * ignored.
     */
    static class Listener extends ContextWrapper implements OnConfigurationListener {
        String message;

        Listener() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void onSyncConfigStart() {
        }

        @Override
        public void onSyncConfigFinish(boolean state, String msg) {
            message = msg;
        }
    }

    /**
     * Runs one sync and waits until the finish message arrives; a null message means it hasn't
     * finished.
     */
    private static String syncMessage() throws Exception {
        Listener listener = new Listener();
        new ConfigurationService().get(listener);
        Host.idleUntil(() -> listener.message != null);
        return listener.message;
    }

    @Test
    public void syncReportsWhatWentWrong() throws Exception {
        // No configuration file for the station gives one message, an object without the expected
        // fields another, and no server at all a third.
        Host.serve(null);
        assertEquals("Sin configuración", syncMessage());
        Host.serve("[{\"id\": 708}]");
        assertEquals("Error en la respuesta", syncMessage());
        Backend.stop();
        assertEquals("Falló la conexión", syncMessage());
    }

    /**
     * Just enough package data for the shadow package manager to count the package as installed.
     */
    private static PackageInfo app(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }

    @Test
    public void socialEntriesOpenTheStoredLinks() throws Exception {
        MainActivity activity = Host.launch();
        String facebook = "https://www.facebook.com/radioejemplo";

        // Before any app is installed, each social entry opens its stored address as a web link,
        // and the chat entry falls back to the store page with a toast.
        assertEquals(Uri.parse(facebook), Host.select(activity, R.id.nav_facebook).getData());
        assertEquals(Uri.parse("https://twitter.com/radioejemplo"), Host.select(activity, R.id.nav_twitter).getData());
        assertEquals(Uri.parse("https://www.instagram.com/radioejemplo"), Host.select(activity, R.id.nav_instagram).getData());
        assertEquals(Uri.parse("market://details?id=com.whatsapp"), Host.select(activity, R.id.nav_wsp).getData());
        assertEquals("WhatsApp not Installed", ShadowToast.getTextOfLatestToast());

        shadowOf(activity.getPackageManager()).installPackage(app("com.facebook.katana"));
        shadowOf(activity.getPackageManager()).installPackage(app("com.whatsapp"));
        // Once the apps are installed, the same entries target the apps: the page through the
        // app's own scheme, and the chat through its conversation screen with the stored number as
        // jid.
        assertEquals(Uri.parse("fb://facewebmodal/f?href=" + facebook), Host.select(activity, R.id.nav_facebook).getData());
        Intent chat = Host.select(activity, R.id.nav_wsp);
        assertEquals("com.whatsapp.Conversation", chat.getComponent().getClassName());
        assertEquals("5491155550101@s.whatsapp.net", chat.getStringExtra("jid"));
    }

    @Test
    public void videoStopsTheRadioAndPlaysTheStoredStream() throws Exception {
        MainActivity activity = Host.launch();
        // Choosing the video entry stops the radio before the video screen even starts.
        Intent intent = Host.select(activity, R.id.nav_video);
        assertFalse(Host.player(activity).isPlaying());

        VideoPlayer video = Robolectric.buildActivity(VideoPlayer.class, intent).setup().get();
        assertEquals(View.VISIBLE, video.findViewById(R.id.pb).getVisibility());
        // The video screen opens its stream only after a second has passed on the main looper; the
        // second idle then delivers preparation, which hides the progress bar.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, video.findViewById(R.id.pb).getVisibility());
        assertTrue(video.isPlaying());
        assertEquals(DataSource.toDataSource("http://app.streaming-host.example:3000/video/708"), Host.opened.get(Host.opened.size() - 1));

        // Back both finishes the screen and stops the video.
        video.onBackPressed();
        assertTrue(video.isFinishing());
        assertFalse(video.isPlaying());
    }

    @Test
    public void videoOpensBeforeTheFirstSyncAnswers() throws Exception {
        // Stopping the backend frees port 3000 for the socket below.
        Backend.stop();
        try (ServerSocket silent = new ServerSocket(3000, 50, InetAddress.getLoopbackAddress())) { // takes the sync and never answers
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The video entry starts VideoPlayer even while the first sync is still waiting.
            assertEquals(VideoPlayer.class.getName(), Host.select(activity, R.id.nav_video).getComponent().getClassName());
        }
    }

    /**
     * Reads VideoPlayer's private mediaPlayer field; State.END is the shadow's state for a
     * released player.
     */
    private static ShadowMediaPlayer.State state(VideoPlayer video) {
        return shadowOf((MediaPlayer) ReflectionHelpers.getField(video, "mediaPlayer")).getState();
    }

    @Test
    public void leavingTheVideoWithinASecondOpensNothingAndReleasesThePlayer() throws Exception {
        Host.launch();
        // The streams opened so far, all by the radio; a video that opened its stream would add
        // one more.
        int opened = Host.opened.size();
        ActivityController<VideoPlayer> controller = Robolectric.buildActivity(VideoPlayer.class).setup();
        controller.get().onBackPressed();
        controller.pause().stop();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Leaving within the one-second wait means the video never opened its stream.
        assertEquals(opened, Host.opened.size());

        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, state(controller.get()));
    }

    @Test
    public void aSlowVideoPreparesWithoutHoldingTheScreenAndIsReleasedWhenLeftPaused() throws Exception {
        Host.launch();
        // Preparation now takes 5 s, and opened streams are no longer recorded.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 5_000));
        ActivityController<VideoPlayer> controller = Robolectric.buildActivity(VideoPlayer.class).setup();
        VideoPlayer video = controller.get();
        long start = SystemClock.uptimeMillis();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(start + 1000, SystemClock.uptimeMillis()); // the main thread wasn't held while it prepares
        assertEquals(View.VISIBLE, video.findViewById(R.id.pb).getVisibility());
        // The 1 s plus 5 s of idling covers the 5 s preparation, so playback has started.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(video.isPlaying());

        video.pause();
        video.onBackPressed();
        // Even after a pause and back, destroy still releases the player.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, state(video));
    }

    @Test
    public void backClosesTheDrawerFirstThenKeepsTheRadioPlaying() throws Exception {
        MainActivity activity = Host.launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer is open at once.
        drawer.openDrawer(Gravity.START, false);

        activity.onBackPressed();
        // 100 frames of 10 ms give the closing slide one second.
        for (int frame = 0; frame < 100; frame++) { // the frames that slide the drawer shut
            drawer.computeScroll();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // While the radio plays, back moves the task to the background instead of finishing.
        assertFalse(activity.isFinishing());
        assertTrue(Host.player(activity).isPlaying());

        // With the radio stopped, the fragment no longer takes back, so back finishes the
        // activity.
        Host.player(activity).startStopPlaying();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
