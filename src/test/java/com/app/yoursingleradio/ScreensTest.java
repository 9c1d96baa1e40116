/*
 * Robolectric tests of the screens the drawer opens, each built from the intent Host.select
 * returns after a full sync, so every screen reads what the sync stored. The tests cover the
 * schedule list, the about text and its contact button, and sending a message. They also cover the
 * website's link handling, the sponsors list, and the answer the http helper gives for an expired
 * session.
 */
package com.app.yoursingleradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.yoursingleradio.activities.AboutActivity;
import com.app.yoursingleradio.activities.MainActivity;
import com.app.yoursingleradio.activities.MessageActivity;
import com.app.yoursingleradio.activities.ProgramingActivity;
import com.app.yoursingleradio.activities.WebSite;
import com.app.yoursingleradio.sponsors.SponsorsActivity;
import com.app.yoursingleradio.utilities.UtilsKt;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import kotlin.Unit;

/** The screens the drawer opens, on what the sync stored. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.start();
        main = Host.launch();
    }

    /**
     * Text of the TextView with this id inside a list row or view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void scheduleShowsEachProgrammeWithItsDaysAndHours() {
        // Fixes the default zone to UTC so the stored epoch-millisecond times format as fixed
        // hours, 09:00 to 12:00 for the first programme.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        ProgramingActivity schedule = Robolectric.buildActivity(ProgramingActivity.class, Host.select(main, R.id.nav_programing)).setup().get();
        ListView list = schedule.findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();

        // One row per stored Programing. The date line sums up the day flags: Monday to Friday as
        // a range, both weekend days as one label, all seven days as another, and other sets
        // listed day by day.
        assertEquals(4, adapter.getCount());
        View row = adapter.getView(0, null, list);
        assertEquals("BUENOS DÍAS", text(row, R.id.name));
        assertEquals("ANA PÉREZ", text(row, R.id.locutor));
        assertEquals("LUN - VIE | 09:00 A 12:00 HS.", text(row, R.id.date));
        assertEquals("FINES DE SEMANA | 14:00 A 16:00 HS.", text(adapter.getView(1, null, list), R.id.date));
        assertEquals("TODOS LOS DÍAS | 19:00 A 20:00 HS.", text(adapter.getView(2, null, list), R.id.date));
        assertEquals("LUN - MIE - VIE  | 21:00 A 22:00 HS.", text(adapter.getView(3, null, list), R.id.date));
    }

    @Test
    public void aboutShowsTheStoredTextAndContactOpensTheMessageScreen() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, Host.select(main, R.id.nav_about)).setup().get();
        assertEquals("Radio Ejemplo transmite música y noticias las 24 horas desde 1996.", text(about.getWindow().getDecorView(), R.id.text));

        about.findViewById(R.id.contact).performClick();
        // The contact button opens the message screen.
        assertEquals(MessageActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Builds the message screen from the given intent, fills both fields and taps send, then
     * returns the screen, which may still be sending.
     */
    private static MessageActivity writeMessage(Intent intent, String name, String message) {
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.name)).setText(name);
        ((EditText) screen.findViewById(R.id.message)).setText(message);
        screen.findViewById(R.id.send).performClick();
        return screen;
    }

    @Test
    public void anEmptyMessageIsRefused() {
        // A message of one space trims to empty, so the screen refuses it: a toast, no dialog,
        // nothing at the backend, and the screen stays open.
        MessageActivity screen = writeMessage(Host.select(main, R.id.nav_message), "Ana", " ");

        assertEquals("Completá tu nombre y tu mensaje", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(Backend.messages.isEmpty());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aMessageReachesTheStation() throws Exception {
        MessageActivity screen = writeMessage(Host.select(main, R.id.nav_message), "Ana", "¡Hola, radio!");
        // The progress dialog shows at once; the screen finishes only after the backend's answer.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Host.idleUntil(screen::isFinishing);

        // The backend got both fields along with station 708.
        assertEquals(Map.of("name", "Ana", "message", "¡Hola, radio!", "radio", "708"), Backend.messages.get(0));
        // A positive max shows that upload progress reached the dialog.
        assertTrue(dialog.getMax() > 0);
        assertFalse(dialog.isShowing());
        assertEquals("Mensaje enviado", ShadowToast.getTextOfLatestToast());
    }

    /** A link the user taps, as WebView hands it on since Android N. */
    private static WebResourceRequest tap(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void websiteLoadsTheStoredPageAndItsLinksAndDialsTelLinks() {
        WebSite site = Robolectric.buildActivity(WebSite.class, Host.select(main, R.id.nav_web)).setup().get();
        WebView web = site.findViewById(R.id.webview);
        // The website screen opens the stored address; a tapped http link returns true and is
        // loaded into the same view.
        assertEquals("https://www.example.com/", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, tap("https://www.example.com/programas"))); // loaded once, by the app
        assertEquals("https://www.example.com/programas", shadowOf(web).getLastLoadedUrl());

        // A tel link also returns true but isn't loaded; the screen starts a dial intent for it
        // instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, tap("tel:+5491155550101"))); // the view doesn't load it
        assertEquals("https://www.example.com/programas", shadowOf(web).getLastLoadedUrl());
        Intent dial = shadowOf(site).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:+5491155550101"), dial.getData());
    }

    @Test
    public void sponsorsListTheBackendsSponsorsAndOpenTheirLinks() throws Exception {
        SponsorsActivity sponsors = Robolectric.buildActivity(SponsorsActivity.class, Host.select(main, R.id.nav_sponsor)).setup().get();
        ListView list = sponsors.findViewById(R.id.list);
        // The sponsors arrive from the backend after the screen opens, so the test waits for the
        // adapter.
        Host.idleUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());

        // Tapping a row opens that sponsor's link.
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals(Uri.parse("http://www.example.org/panaderia"), shadowOf(sponsors).getNextStartedActivity().getData());
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals(Uri.parse("https://www.example.net/"), shadowOf(sponsors).getNextStartedActivity().getData());
    }

    @Test
    public void aRequestAnswersWhenTheSessionHasExpired() throws Exception {
        // Stops the backend so port 3000 is free for a server that answers every path with 401 and
        // a two-byte "{}" body.
        Backend.stop();
        HttpServer expired = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 3000), 0);
        expired.createContext("/", exchange -> {
            exchange.sendResponseHeaders(401, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        expired.start();
        boolean[] answered = {false};
        // The helper hands the callback null for the 401 answer; answered turns true only when
        // null arrives.
        UtilsKt.http().get(main, "/v2/sponsors/708", response -> { answered[0] = response == null; return Unit.INSTANCE; });
        Host.idleUntil(() -> answered[0]);
        expired.stop(0);

        assertTrue(answered[0]);
        // The expired-session toast comes with the null answer.
        assertEquals("Su sesión expiró", ShadowToast.getTextOfLatestToast());
    }
}
