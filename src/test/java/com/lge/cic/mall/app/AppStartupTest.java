package com.lge.cic.mall.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.webkit.CookieManager;

import com.adobe.marketing.mobile.Audience;
import com.adobe.marketing.mobile.MobileCore;
import com.app.tracking.Tracker;
import com.lge.cic.mall.TestHost;
import com.wellevel.secureprefs.SecurePreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import javax.crypto.Cipher;

import app.tracking.AudienceManager;
import app.tracking.EventTracker;
import app.tracking.TrackerManager;
import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class AppStartupTest {

    @After
    public void tearDown() {
        System.clearProperty("gms.adid");
        System.clearProperty("gms.adid.limited");
        System.clearProperty("install.referrer");
        TestHost.settle();
    }

    private static MyApplication app() {
        return (MyApplication) Device.app();
    }

    private static boolean googleHit(Predicate<Map<String, String>> match) {
        return Device.runUntil(() -> TrackerManager.tracker.sent.stream().anyMatch(match), 5000);
    }

    @Test
    public void preferences_areEncryptedWithTheKeyStore_andPlainWithoutIt() throws Exception {
        SharedPreferences prefs = app().preferences;
        assertTrue(prefs instanceof SecurePreferences);
        prefs.edit().putString("pref_fcm_token", "secret-token").putInt("n", 7).putLong("l", 8L).putFloat("f", 1.5f)
            .putBoolean("b", true).commit();
        assertEquals("secret-token", prefs.getString("pref_fcm_token", null));
        assertEquals(7, prefs.getInt("n", 0));
        assertEquals(8L, prefs.getLong("l", 0));
        assertEquals(1.5f, prefs.getFloat("f", 0), 0f);
        assertTrue(prefs.getBoolean("b", false));
        assertEquals("none", prefs.getString("missing", "none"));
        assertTrue(prefs.contains("pref_fcm_token"));
        assertFalse(prefs.contains("missing"));
        String stored = PreferenceManager.getDefaultSharedPreferences(app()).getAll().toString();
        assertFalse(stored.contains("pref_fcm_token") || stored.contains("secret-token"));
        assertNotNull(app().getSharedPreferences("keychain.prefs", 0).getString("secure_value_key", null));
        try {
            prefs.getAll();
            fail();
        } catch (IllegalStateException expected) {
        }

        Provider keyStore = Security.getProvider("AndroidKeyStore");
        Security.removeProvider("AndroidKeyStore");
        try {
            app().initComponents();
            assertFalse(app().preferences instanceof SecurePreferences);
        } finally {
            Security.addProvider(keyStore);
        }

        // A stored key sealed with another RSA pair can't be opened: a new key takes its place.
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(2048);
        Cipher seal = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        seal.init(Cipher.ENCRYPT_MODE, rsa.generateKeyPair().getPublic());
        String stale = Base64.encodeToString(seal.doFinal(new byte[32]), Base64.NO_WRAP);
        SharedPreferences keychain = app().getSharedPreferences("keychain.prefs", 0);
        keychain.edit().putString("secure_value_key", stale).commit();
        app().initComponents();
        assertTrue(app().preferences instanceof SecurePreferences);
        assertNotEquals(stale, keychain.getString("secure_value_key", null));
    }

    @Test
    public void analytics_areSetUp_followTheLifecycle_andSendHits() {
        assertEquals("YOUR_GA_TRACKING_ID", TrackerManager.tracker.get("&tid"));
        Tracker tracker = Tracker.getInstance();
        assertTrue(tracker.config.cidCookieEnabled);
        assertTrue(Device.runUntil(() -> tracker.config.dimensionsEnabled && AudienceManager.getInstance().ready, 2000));
        assertFalse(tracker.config.uuidCookieEnabled);
        assertTrue(EventTracker.isDisabled());
        assertTrue(MobileCore.events.contains("configureWithAppID:YOUR_ADOBE_LAUNCH_ENVIRONMENT_ID"));

        System.setProperty("gms.adid", "ad-life");
        MobileCore.events.clear();
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(Device.runUntil(() -> MobileCore.events.contains("setAdvertisingIdentifier:ad-life")
            && MobileCore.events.contains("lifecycleStart"), 3000));
        activity.pause();
        assertTrue(MobileCore.events.contains("lifecyclePause"));

        Map<String, String> event = new HashMap<>();
        event.put("app_event_category", "cat");
        event.put("app_event_action", "act-1");
        event.put("app_event_label", "lab");
        event.put("app_event_value", "12");
        event.put("Dimension3", "d3");
        event.put("metric2", "5");
        event.put("dimensionX", "skipped");
        tracker.sendHit(event);
        assertTrue(googleHit(hit -> "act-1".equals(hit.get("&ea")) && "cat".equals(hit.get("&ec")) && "lab".equals(hit.get("&el"))
            && "12".equals(hit.get("&ev")) && "d3".equals(hit.get("&cd3")) && "5.0".equals(hit.get("&cm2"))));
        assertTrue(Device.runUntil(() -> Audience.signals.stream().anyMatch(s -> "act-1".equals(s.get("app_event_action"))), 3000));

        Map<Integer, String> custom = new HashMap<>();
        custom.put(7, "seven");
        tracker.sendCustomHit(custom);
        assertTrue(Device.runUntil(() -> "seven".equals(TrackerManager.tracker.get("&cd7"))
            && "seven".equals(AudienceManager.getInstance().audienceData.get("dimension7")), 3000));

        Map<Integer, String> page = new HashMap<>();
        page.put(1001, "https://m.shop.example/Goods");
        page.put(1002, "Goods");
        page.put(5, "five");
        tracker.sendDimensionsHit(page);
        assertTrue(googleHit(hit -> "pageview".equals(hit.get("&t")) && "https://m.shop.example/Goods".equals(hit.get("&dl"))
            && "Goods".equals(hit.get("&dt")) && "five".equals(hit.get("&cd5"))));
        assertTrue(Device.runUntil(() -> Audience.signals.stream().anyMatch(s -> "Goods".equals(s.get("app_page_title"))
            && "pageview".equals(s.get("app_hit_type")) && "five".equals(s.get("dimension5"))), 3000));

        boolean[] dispatched = new boolean[1];
        tracker.parameter = new Tracker.DispatchListener() {
            @Override
            public void onDispatched() {
                dispatched[0] = true;
            }

            @Override
            public void onDispatched(String path) {
            }
        };
        tracker.setCookies("https://m.shop.example/", "clientID");
        assertTrue(CookieManager.getInstance().getCookie("https://m.shop.example/").contains("clientID=" + TrackerManager.tracker.get("&cid")));
        assertTrue(dispatched[0]);
    }

    @Test
    public void adId_isStoredAtStart_limitedOrAbsentGiveTextOrEmpty() {
        System.setProperty("gms.adid", "ad-42");
        app().onCreate();
        assertTrue(Device.runUntil(() -> "ad-42".equals(app().preferences.getString("pref_google_adid", null)), 3000));
        System.setProperty("gms.adid.limited", "true");
        app().onCreate();
        assertTrue(Device.runUntil(() -> "did not found GAID... sorry".equals(app().preferences.getString("pref_google_adid", null)), 3000));
        System.clearProperty("gms.adid");
        app().onCreate();
        assertTrue(Device.runUntil(() -> "".equals(app().preferences.getString("pref_google_adid", null)), 3000));
    }

    @Test
    public void installReferrer_isReportedOnTheFirstStartOnly() {
        SharedPreferences flag = app().getSharedPreferences("gaDataCheckPref", 0);
        assertEquals("N", flag.getString("InstallReferrer", "N"));
        System.setProperty("install.referrer", "gclid%3Dg-1%26utm_source%3Dnews%26utm_medium%3Dmail%26utm_campaign%3Dwinter");
        app().onCreate();
        assertTrue(googleHit(hit -> "g-1".equals(hit.get("&gclid")) && "PlayInstallReferrer".equals(hit.get("&dt"))
            && "https://m.mall.example/PlayInstallReferrer".equals(hit.get("&dl"))));
        assertTrue(googleHit(hit -> "news".equals(hit.get("&cs")) && "mail".equals(hit.get("&cm")) && "winter".equals(hit.get("&cn"))));
        assertEquals("Y", flag.getString("InstallReferrer", "N"));

        System.setProperty("install.referrer", "gclid=g-2");
        app().onCreate();
        Device.run(1000);
        assertFalse(TrackerManager.tracker.sent.stream().anyMatch(hit -> "g-2".equals(hit.get("&gclid"))));
    }
}
