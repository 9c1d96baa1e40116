/*
 * Runs the station's main screen, which has a toolbar, a navigation drawer of links and a
 * FragmentRadio player placed in the fragment container under the tag "player". On creation it
 * rebuilds the header banner, title and player from station values cached in default shared
 * preferences, then asks ConfigurationService to sync. onSyncConfigFinish rereads those
 * preferences, shows or hides drawer entries, and either adds the player or pushes the new
 * settings into it. The fragment field is shared by startup, sync and the video entry, which is
 * why it is null-checked before use. Hardware volume keys are handled here and announced through a
 * local broadcast, and back presses go first to the drawer, then to an optional listener, then to
 * the default behaviour.
 */
package com.app.yoursingleradio.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.yoursingleradio.BuildConfig;
import com.app.yoursingleradio.R;
import com.app.yoursingleradio.fragments.FragmentRadio;
import com.app.yoursingleradio.sponsors.SponsorsActivity;
import com.app.yoursingleradio.utilities.ConfigurationService;
import com.app.yoursingleradio.utilities.OnConfigurationListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, OnConfigurationListener {

    public static String FRAGMENT_CLASS = "transation_target";
    public static String FRAGMENT_DATA = "transaction_data";
    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private SharedPreferences sharedPref;
    private TextView toolbar_title;

    /**
     * The single player instance. It stays null until a cached stream URL or a finished sync
     * creates it, and is reused afterwards so a second player is not added.
     */
    private FragmentRadio fragment;
    /**
     * Optional hook that gets a chance to consume a back press once the drawer is closed; null
     * means the default handling applies.
     */
    private OnBackClickListener onBackClickListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is started first so it is active for the rest of setup.
        Fabric.with(this, new Crashlytics());
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addCategory("android.media.intent.category.LIVE_AUDIO");
        // Lets the window lay out beyond the screen's system bar limits.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);



        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The default title is cleared because the station name is shown in toolbar_title instead.
        setTitle("");
        // The action bar stays hidden until station data is known; it is shown again below when
        // cached data exists, or when a sync finishes.
        Objects.requireNonNull(getSupportActionBar()).hide();

        toolbar_title = findViewById(R.id.toolbar_title);


        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        drawerLayout = findViewById(R.id.drawer_layout);

        setupNavigationDrawer(toolbar);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // A player restored with the activity's saved state is kept rather than added again.
        fragment = (FragmentRadio) getSupportFragmentManager().findFragmentByTag("player");

        // Values cached by an earlier sync let the banner, title and player appear at once, before
        // the network sync finishes; on a first run nothing appears until then. A missing colour
        // falls back to #E72526.
        if(sharedPref.contains("stream_url")){
            String savedUrl = sharedPref.getString("stream_url", "");
            String background = sharedPref.getString("background", "");
            String logo500 = sharedPref.getString("logo_500", "");
            String color = sharedPref.getString("primary_color", "#E72526");
            String name = sharedPref.getString("name", "");
            configureBanner(logo500);
            toolbar_title.setText(name);

            Bundle bundle = new Bundle();
            bundle.putString("url", savedUrl);
            bundle.putString("backImage", background);
            bundle.putString("colorPrimary", color);

            // Only a fresh launch adds the player here; a restored one keeps the arguments it was
            // first created with. commitAllowingStateLoss avoids an exception if state was already
            // saved, at the risk of the transaction being dropped on restore.
            if (fragment == null) {
                fragment = new FragmentRadio();
                fragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, "player").commitAllowingStateLoss();
            }
            getSupportActionBar().show();
        }

        // A sync is requested on every creation, even when a cache exists, and this activity
        // receives the start and finish callbacks as the listener.
        ConfigurationService configurationService = new ConfigurationService();
        configurationService.get(this);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // Link values are read fresh on each click, so the latest synced values apply without
        // recreating the activity.
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String facebook = sharedpreferences.getString("facebook", "");
        String twitter = sharedpreferences.getString("twitter", "");
        String instagram = sharedpreferences.getString("instagram", "");
        String wsp = sharedpreferences.getString("wsp", "");


        // Handle navigation view item clicks here.
        switch (item.getItemId()) {
            case R.id.nav_programing:
                startActivity(new Intent(this, ProgramingActivity.class));
                break;
            case R.id.nav_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.nav_message:
                startActivity(new Intent(this, MessageActivity.class));
                break;
            case R.id.nav_video:
                // The fragment exists only once a stream URL was cached or a sync has finished.
                // Live audio is paused first so it does not play over the video.
                if (fragment != null && fragment.isPlaying()) {
                    fragment.startStopPlaying();

                }
                startActivity(new Intent(this, VideoPlayer.class));
                break;
            case R.id.nav_web:
                startActivity(new Intent(this, WebSite.class));
                break;
            // These link entries are visible only when their stored value is non-empty and not the
            // text null, as decided in onSyncConfigFinish.
            case R.id.nav_facebook:
                startActivity(openFace(facebook));
                break;
            case R.id.nav_twitter:
                startActivity(openTwitter(twitter));
                break;
            case R.id.nav_instagram:
                startActivity(openInstagram(instagram));
                break;
            case R.id.nav_wsp:
                if (whatsappInstalledOrNot()) {
                    // Dashes and plus signs are removed, then stripSeparators drops other
                    // separators such as spaces; for example, +1-555 123 becomes 1555123 before
                    // the address suffix is appended and the app's conversation screen is opened
                    // by component name.
                    wsp = wsp.replace("-", "").replace("+", "");
                    Intent sendIntent = new Intent("android.intent.action.MAIN");
                    sendIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
                    sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(wsp) + "@s.whatsapp.net");
                    startActivity(sendIntent);
                } else {
                    // Without the app installed, its store page is opened instead, and a short
                    // toast says why.
                    Uri uri = Uri.parse("market://details?id=com.whatsapp");
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    Toast.makeText(this, "WhatsApp not Installed",
                            Toast.LENGTH_SHORT).show();
                    startActivity(goToMarket);
                }
                break;
            case R.id.nav_sponsor:
                startActivity(new Intent(this, SponsorsActivity.class));
                break;
        }
        // The drawer closes for every selection, including ids not matched above; returning true
        // marks the item as handled.
        drawerLayout.closeDrawer(Gravity.START);


        return true;
    }

    /**
     * If the native app is installed and enabled, the web URL is wrapped in its deep-link scheme
     * so the page opens inside that app; if the package is missing or disabled, the plain web URL
     * is used.
     */
    private Intent openFace(String webUrl) {
        Uri uri = Uri.parse(webUrl);
        try {
            if (getPackageManager().getApplicationInfo("com.facebook.katana", 0).enabled) {
                uri = Uri.parse("fb://facewebmodal/f?href=" + webUrl);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * Both branches build the same view intent for the URL; an installed app only adds
     * FLAG_ACTIVITY_NEW_TASK, and the system still chooses which app handles it.
     */
    private Intent openTwitter(String webUrl) {
        try {
            this.getPackageManager().getPackageInfo("com.twitter.android", 0);
            return new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception e) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
        }
    }

    /**
     * Same pattern as openTwitter, checked against its own package.
     */
    private Intent openInstagram(String webUrl) {
        try {
            this.getPackageManager().getPackageInfo("com.instagram.android", 0);
            return new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception e) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
        }
    }


    /**
     * The toggle ties the toolbar's drawer icon to the drawer's open and close events; syncState
     * then draws the icon to match the drawer's current state.
     */
    public void setupNavigationDrawer(Toolbar toolbar) {

        actionBarDrawerToggle = new ActionBarDrawerToggle(this,
                drawerLayout, toolbar,
                R.string.drawer_open,
                R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };

        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle is created in onCreate, so it is non-null here, and it must hear
        // configuration changes for its indicator to be redrawn.
        actionBarDrawerToggle.onConfigurationChanged(newConfig);
    }


    @Override
    public void onSyncConfigStart() {
    }

    @Override
    public void onSyncConfigFinish(boolean success, @NotNull String error) {
        toolbar_title.setText(sharedPref.getString("name", ""));
        configureBanner(sharedPref.getString("logo_500", ""));
        String primaryColor = sharedPref.getString("primary_color", "#E72526");
        String background = sharedPref.getString("background", "");
        String streamUrl = sharedPref.getString("stream_url", "");
        String facebook = sharedPref.getString("facebook", "");
        String twitter = sharedPref.getString("twitter", "");
        String instagram = sharedPref.getString("instagram", "");
        String wsp = sharedPref.getString("wsp", "");
        String web = sharedPref.getString("web", "");
        String stationName = sharedPref.getString("name", "");
        String metaTitle = sharedPref.getString("meta_title", "");
        String metaSubtitle = sharedPref.getString("meta_subtitle", "");
        String video = sharedPref.getString("stream_video", "");
        int sponsors_module = sharedPref.getInt("sponsors_module", 0);


        Menu menu = navigationView.getMenu();
        try {
            // A missing list defaults to an empty JSON array, and an empty array hides the
            // programming entry; malformed JSON only prints a stack trace and leaves the entry as
            // it was.
            String programing = sharedPref.getString("programing", "[]");
            JSONArray jsonProgramingArray = new JSONArray(programing);
            if (jsonProgramingArray.length() == 0) {
                MenuItem item = menu.findItem(R.id.nav_programing);
                item.setVisible(jsonProgramingArray.length() != 0);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        MenuItem item = menu.findItem(R.id.nav_facebook);
        // An entry shows only when its value is neither empty nor the literal text null, so both
        // count as absent.
        boolean facebookEnabled = !facebook.equals("") && !facebook.equals("null");
        item.setVisible(facebookEnabled);

        item = menu.findItem(R.id.nav_twitter);
        boolean twitterEnabled = !twitter.equals("") && !twitter.equals("null");
        item.setVisible(twitterEnabled);

        item = menu.findItem(R.id.nav_instagram);
        boolean instagramEnabled = !instagram.equals("") && !instagram.equals("null");
        item.setVisible(instagramEnabled);

        item = menu.findItem(R.id.nav_wsp);
        boolean wspEnabled = !wsp.equals("") && !wsp.equals("null");
        item.setVisible(wspEnabled);

        item = menu.findItem(R.id.nav_sponsor);
        // Sponsors use an int flag: only 1 shows the entry, while the default 0 or any other value
        // hides it.
        boolean sponsorsModule = sponsors_module == 1;
        item.setVisible(sponsorsModule);


        item = menu.findItem(R.id.nav_web);
        boolean webEnabled = !web.equals("") && !web.equals("null");
        item.setVisible(webEnabled);

        item = menu.findItem(R.id.nav_video);
        boolean videoEnabled = !video.equals("") && !video.equals("null");
        item.setVisible(videoEnabled);


        // Unlike the bundle built in onCreate, this one also carries the meta title and subtitle.
        Bundle bundle = new Bundle();
        bundle.putString("url", streamUrl);
        bundle.putString("backImage", background);
        bundle.putString("colorPrimary", primaryColor);
        bundle.putString("meta_title", metaTitle);
        bundle.putString("meta_subtitle", metaSubtitle);

        FragmentManager fragmentManager = getSupportFragmentManager();

        // A player created here gets the bundle as its arguments; an existing one, whether cached
        // or restored, is given the bundle through updateConfig instead of being replaced.
        if (fragment == null) {
            fragment = new FragmentRadio();
            fragment.setArguments(bundle);
            Log.e("tag", "fragment es null lo agrego");
            fragmentManager.beginTransaction().add(R.id.fragment_container, fragment, "player").commitAllowingStateLoss();
        } else {
            Log.e("tag", "fragment ya existe updateo");
            fragment.updateConfig(bundle);
        }

        // On a first run the action bar has stayed hidden until this point.
        if (!Objects.requireNonNull(getSupportActionBar()).isShowing()) {
            getSupportActionBar().show();
        }

        toolbar_title.setText(stationName);

    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Volume keys are intercepted for the whole activity so they always adjust the music
        // stream, even with nothing playing. Both key-down and key-up return true, so neither
        // reaches the default handling. No show-UI flag is passed, so the system volume panel does
        // not appear, and FLAG_REMOVE_SOUND_AND_VIBRATE suppresses the feedback sound and
        // vibration.
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN) {
                    am.adjustStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_RAISE,
                            AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    // Only key-down changes the volume, so one press and release moves the volume
                    // one step; a held key repeats key-down events and keeps stepping.
                    sendVolumeBroadcast();

                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    am.adjustStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_LOWER,
                            AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    sendVolumeBroadcast();
                }
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    private void sendVolumeBroadcast() {
        // Receivers registered locally for this action are told that the volume changed; the
        // intent carries no extras, so they read the level themselves.
        Intent intent = new Intent("activity-says-hi");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * The stored value is a path relative to the host's image storage; for example, logo.png
     * becomes HOST/api/storage/images/logo.png. An empty value still builds a URL, and the
     * placeholder shows unless the load succeeds. The application context ties the load to the
     * app's lifecycle rather than the activity's.
     */
    private void configureBanner(String url) {

        ImageView imageView = navigationView.getHeaderView(0).findViewById(R.id.imageView);
        String url_image = BuildConfig.HOST + "/api/storage/images/" + url;

        Glide.with(getApplicationContext())
                .load(url_image)
                .apply(new RequestOptions().centerCrop())
                .apply(new RequestOptions().placeholder(R.drawable.back_default))
                .into(imageView);
    }


    /**
     * Implemented by a screen that wants a say in back presses; returning true consumes the press.
     */
    public interface OnBackClickListener {
        boolean onBackClick();
    }

    /**
     * Only one listener is held: setting another replaces it, and null clears it.
     */
    public void setOnBackClickListener(OnBackClickListener onBackClickListener) {
        this.onBackClickListener = onBackClickListener;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Order matters: an open drawer is closed first, then the listener may consume the press,
        // and only then does the default back behaviour run.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else if (onBackClickListener != null && onBackClickListener.onBackClick()) {
            // back press consumed by the listener
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Checks only that the package is installed: a successful lookup means true, and
     * NameNotFoundException means false.
     */
    private Boolean whatsappInstalledOrNot() {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return false;
    }


}
