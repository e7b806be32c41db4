/*
 * Robolectric tests of the ad and online-config flow as seen from the main screen. They cover the
 * ad-list load with its image cache and installed-package filter, storing the config's version and
 * ad switch, showing ads as an interstitial and then as a dialog, redisplay under "saa", and the
 * one-time update event. The config is served from a temp file named by the onlineconfig.url
 * property, and images come from a local HTTP server on a free port. AdSettings fields are static,
 * so the tests clear adItems and loaded before each load and undo their changes in stop.
 */
package com.music.hero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.InterstitialAd;
import com.music.hero.main.MainAppActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import equaliizer.volume.booster.R;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private HttpServer server;

    @After
    public void stop() {
        // Static state outlives the test instance, so anything left set here would carry into the
        // next test.
        System.clearProperty("onlineconfig.url");
        AdSettings.showAfterAction = false;
        if (server != null) {
            server.stop(0);
        }
        // closeApp needs a screen started by startApp; every test in this class starts one.
        Device.closeApp();
    }

    /** Serves the online config from a file on this machine. */
    private static void serveConfig(JSONObject config) throws Exception {
        File file = File.createTempFile("config", ".json");
        // deleteOnExit removes the file when the JVM ends, not when the test ends.
        file.deleteOnExit();
        Files.write(file.toPath(), config.toString().getBytes("UTF-8"));
        System.setProperty("onlineconfig.url", file.toURI().toString());
    }

    private static List<String> adIds() {
        List<String> ids = new ArrayList<>();
        for (AdItem item : AdSettings.adItems) {
            ids.add(item.adId);
        }
        return ids;
    }

    /** Waits for the loader thread, running the main looper meanwhile. */
    private static void awaitLoad() throws InterruptedException {
        // Polls up to 200 times with 50 ms sleeps, about 10 seconds, and returns without error on
        // timeout, leaving the assertions that follow to fail.
        for (int i = 0; i < 200 && !AdSettings.loaded; i++) {
            Device.idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void adListLoadsImagesOnceIntoTheCacheAndSkipsInstalledPackages() throws Exception {
        AtomicInteger downloads = new AtomicInteger();
        byte[] image = Files.readAllBytes(new File("src/main/res/drawable/btn_rate.png").toPath());
        // Port 0 lets the system pick a free port, which is read back to build the image URLs.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Each request is counted, so cache hits can be told apart from downloads.
            downloads.incrementAndGet();
            exchange.sendResponseHeaders(200, image.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(image);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        JSONObject ads = new JSONObject()
                .put("ad0", new JSONObject().put("a2", "com.example.one").put("img", url + "one.png"))
                .put("ad1", new JSONObject().put("a2", "com.example.installed").put("img", url + "installed.png"))
                .put("ad2", new JSONObject().put("a2", "com.example.two").put("img", url + "two.png"));
        serveConfig(new JSONObject().put("bb", ads.toString()));
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        // Marks this package as installed, so its ad entry is expected to be dropped.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        // Cleared here because AdSettings keeps the list from earlier tests.
        AdSettings.adItems.clear();
        AdSettings.loaded = false;

        Device.setSongs("First");
        MainAppActivity main = Device.startApp();
        awaitLoad();
        assertEquals(List.of("com.example.one", "com.example.two"), adIds());
        // Two downloads, because the installed package's image is never fetched.
        assertEquals(2, downloads.get());
        assertTrue(BitmapCache.getInstance(main).contains("com.example.one"));

        AdSettings.adItems.clear();
        AdSettings.loaded = false;
        new AppState(main);
        // A second load with the list cleared makes no new request, so both images must come from
        // BitmapCache.
        awaitLoad();
        assertEquals(List.of("com.example.one", "com.example.two"), adIds());
        assertEquals(2, downloads.get());

        // With no active network the new AppState's load is expected not to run: the list keeps
        // the single item left after the removal and loaded stays false.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AdSettings.adItems.remove(1);
        new AppState(main);
        Device.idle();
        // The sleep gives a background load, if one had started, time to change the list before
        // the check.
        Thread.sleep(500);
        assertEquals(List.of("com.example.one"), adIds());
        assertFalse(AdSettings.loaded);
    }

    @Test
    public void configStoresTheVersionAndAdSwitchAndAdsShowAsInterstitialThenDialog() throws Exception {
        // "adon" set to "1" turns ads on, and the version is expected in preferences under "vn".
        serveConfig(new JSONObject().put("vn", "2.0").put("adon", "1"));
        Device.setSongs("First");
        MainAppActivity main = Device.startApp();
        assertEquals("2.0", PreferenceManager.getDefaultSharedPreferences(main).getString("vn", null));
        assertTrue(AppRater.isAdConfigEnabled(main));

        AdSettings.adItems.clear();
        // A null image is enough, since the dialog only puts it into an ImageView.
        AdSettings.adItems.add(new AdItem("", "", "com.example.one", null, "", ""));
        AppState state = new AppState(main);
        Device.idle();
        InterstitialAd shown = state.interstitialAd;
        // The first showAd uses up the loaded interstitial, which is then no longer loaded, so the
        // second showAd falls back to the dialog with the first list item.
        state.showAd();
        assertFalse(shown.isLoaded());
        state.showAd();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Tapping OK is expected to open the market page for the ad's package and then load a
        // fresh interstitial, shown by a different instance that is loaded.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.one",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        Device.idle();
        assertNotSame(shown, state.interstitialAd);
        assertTrue(state.interstitialAd.isLoaded());
    }

    private static int interstitialsShown() {
        // Each shown interstitial is counted through its log line under this tag.
        return ShadowLog.getLogsForTag("InterstitialAd").size();
    }

    @Test
    public void startShowsTheAdOnlyWithAdsOnAndSaaShowsItAgainWhenTheAdDialogCloses() throws Exception {
        Device.setSongs("First");
        Device.startApp();
        // No config is served for this first start, so ads stay off and neither an interstitial
        // nor a dialog appears.
        assertEquals(0, interstitialsShown());
        assertNull(ShadowDialog.getLatestDialog());
        Device.closeApp();

        // "bb" as an empty object gives an empty ad list, and "ef" with saa 1 sets
        // showAfterAction.
        serveConfig(new JSONObject().put("adon", "1").put("ef", "{\"saa\":1}").put("bb", "{}"));
        AdSettings.loaded = false;
        MainAppActivity main = Device.startApp();
        // With ads on, startup shows one interstitial, and the new AppState below shows a second.
        assertEquals(1, interstitialsShown());
        awaitLoad();
        AdSettings.loaded = false;
        AppState state = new AppState(main);
        awaitLoad();
        assertEquals(2, interstitialsShown());

        AdSettings.adItems.add(new AdItem("", "", "com.example.one", null, "", ""));
        state.showAd();
        state.showAd();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Cancelling is expected to open a new ad dialog because saa is 1, so the latest dialog is
        // a different one and is showing.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void updateEventIsSentOnce() {
        Device.setSongs("First");
        Device.startApp();
        Device.closeApp();
        Device.startApp();
        int sent = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ActivityTracker")) {
            // Counts the update event's log lines across two starts; the stored preference flag is
            // expected to keep the second start from sending it again.
            sent += item.msg.startsWith("event updateok") ? 1 : 0;
        }
        assertEquals(1, sent);
    }
}
