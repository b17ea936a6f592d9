/*
 * Drives SplashActivity end to end under Robolectric against StandInServer. Each test seeds server
 * data files or preferences, starts the splash screen through TestHost.startSplash, then waits for
 * the next dialog or started activity with the TestHost polling helpers. It clicks their buttons
 * and asserts on the intents started, preferences written, the activity's finishing state and the
 * requests the server recorded. setUp gives every test a fresh copy of the server data and an
 * emptied request log, and tearDown waits until all background work has ended so nothing runs on
 * into the next test. Tests that start the splash twice pass the first dialog to nextDialog so
 * that the old, possibly still showing one is not returned again.
 */
package com.lge.cic.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;

import com.lge.cic.mall.activities.MainWebActivity;
import com.lge.cic.mall.database.model.IconEntry;
import com.lge.cic.mall.database.model.IconSchedule;
import com.lge.cic.mall.fragments.DefaultSplashFragment;
import com.lge.cic.mall.fragments.ImageSplashFragment;
import com.lge.cic.mall.services.SplashImageDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;

import io.realm.Realm;
import io.realm.RealmList;
import standin.Device;
import standin.PostRecordingWebView;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class SplashFlowTest {
    /**
     * The per-test copy of the server's data directory; tests overwrite files such as health.json
     * or version.json in it to change what the server answers on the next request.
     */
    private Path data;

    @Before
    public void setUp() throws Exception {
        data = TestHost.serverData();
    }

    @After
    public void tearDown() {
        TestHost.settle();
    }

    /**
     * Stores a token so the splash skips fetching one; tests that leave it out exercise the fetch
     * path instead, as noStoredToken does.
     */
    private static void storeToken() {
        TestHost.app().preferences.edit().putString("pref_fcm_token", "stored-token").commit();
    }

    private static String webUrl(Dialog dialog, int id) {
        PostRecordingWebView web = Shadow.extract((WebView) dialog.findViewById(id));
        return web.getLastLoadedUrl();
    }

    @Test
    public void healthyServer_showsFirstNotice_andOkOpensMainWeb() {
        storeToken();
        shadowOf(TestHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TestHost.startSplash(null);
        Dialog notice = TestHost.nextDialog(null, 10_000);
        assertNotNull(notice);
        assertEquals("file:///android_asset/lglifecare.html", webUrl(notice, R.id.permissionWebView));

        notice.findViewById(R.id.btn_permission_ok).performClick();
        Device.run(200);
        assertTrue(TestHost.app().preferences.getBoolean("pref_check_first_notice", false));
        Intent main = TestHost.nextStartedActivity(2000);
        assertEquals(MainWebActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("https://m.mall.example/", main.getStringExtra("extra_url"));
        // The version request must have been made, which also keeps the next check from passing on
        // an empty log, since allMatch is true when no request matches the filter.
        assertTrue(StandInServer.received.stream().anyMatch(r -> r.path.startsWith("/APP/GetVersionRec")));
        // Every health-check and /APP/ request must have arrived over a secure connection.
        assertTrue(StandInServer.received.stream().filter(r -> r.path.startsWith("/HealthCheck") || r.path.startsWith("/APP/"))
            .allMatch(r -> r.secure));

        // Audio allowed but not location: OK opens the main screen without asking again.
        shadowOf(TestHost.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(TestHost.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Removing the accepted flag makes the next start show the notice again instead of going
        // straight to the main screen, as acceptedNotice shows it would.
        TestHost.app().preferences.edit().remove("pref_check_first_notice").commit();
        TestHost.startSplash(null);
        // Passing the first notice keeps the helper from returning that older dialog as if it were
        // new.
        Dialog again = TestHost.nextDialog(notice, 10_000);
        again.findViewById(R.id.btn_permission_ok).performClick();
        Device.run(200);
        assertEquals(MainWebActivity.class.getName(), TestHost.nextStartedActivity(2000).getComponent().getClassName());
    }

    @Test
    public void firstNotice_withoutAnyPermission_requestsThemAndOpensMainOnResult_cancelShowsMessage() {
        storeToken();
        Activity splash = TestHost.startSplash(null);
        Dialog notice = TestHost.nextDialog(null, 10_000);
        notice.findViewById(R.id.btn_permission_ok).performClick();
        Device.run(200);
        assertEquals(2001, shadowOf(splash).getLastRequestedPermission().requestCode);
        // Robolectric records the permission request as a started activity with this action; once
        // it is taken off the queue, nothing else may be queued, which proves MainWebActivity was
        // not started before the result.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(TestHost.app()).getNextStartedActivity().getAction());
        assertNull(shadowOf(TestHost.app()).peekNextStartedActivity());
        // Empty result arrays still lead to the main screen, so the result handler opens it
        // whatever was granted.
        splash.onRequestPermissionsResult(2001, new String[0], new int[0]);
        assertEquals(MainWebActivity.class.getName(), TestHost.nextStartedActivity(1000).getComponent().getClassName());

        TestHost.app().preferences.edit().remove("pref_check_first_notice").commit();
        Activity second = TestHost.startSplash(null);
        Dialog again = TestHost.nextDialog(notice, 10_000);
        again.findViewById(R.id.btn_permission_cancel).performClick();
        Device.run(200);
        // The default of true means this only passes if false was actually written, not if the key
        // were merely absent.
        assertFalse(TestHost.app().preferences.getBoolean("pref_check_first_notice", true));
        AlertDialog message = (AlertDialog) TestHost.nextDialog(again, 2000);
        assertEquals(second.getString(R.string.not_check_first_notice), shadowOf(message).getMessage().toString());
        message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.run(100);
        assertTrue(second.isFinishing());
    }

    @Test
    public void acceptedNotice_opensMainWebDirectly_withDeepLinkTarget() {
        storeToken();
        TestHost.app().preferences.edit().putBoolean("pref_check_first_notice", true).commit();
        Intent deepLink = new Intent(Intent.ACTION_VIEW, Uri.parse("lgmall://open?extra_url_redirection_target=https://m.shop.example/Event"))
            .putExtra("com.android.browser.application_id", "browser");
        TestHost.startSplash(deepLink);
        Intent main = TestHost.nextStartedActivity(10_000);
        assertEquals(MainWebActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("https://m.shop.example/Event", main.getStringExtra("extra_url_redirection_target"));

        Intent withExtra = TestHost.app().getPackageManager().getLaunchIntentForPackage(TestHost.app().getPackageName())
            .putExtra("extra_url_redirection_target", "https://m.shop.example/Push");
        TestHost.startSplash(withExtra);
        assertEquals("https://m.shop.example/Push", TestHost.nextStartedActivity(10_000).getStringExtra("extra_url_redirection_target"));
    }

    @Test
    public void maintenance_showsUnderConstructionPage_whoseButtonFinishes() throws Exception {
        TestHost.write(data, "health.json", "{\"Health\":\"NO\"}");
        Activity splash = TestHost.startSplash(null);
        Dialog working = TestHost.nextDialog(null, 5000);
        assertEquals("https://m.mall.example/undermobile/", webUrl(working, R.id.workingWebView));
        working.findViewById(R.id.btn_working_ok).performClick();
        // No Device.run is needed here because the click finishes the activity at once.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void failedHealthCheck_offersRetry_andGivesUpAfterThreeRetries() throws Exception {
        TestHost.write(data, "health.json", "{\"Status\":\"OK\"}");
        Activity splash = TestHost.startSplash(null);
        Dialog previous = null;
        for (int retry = 0; retry < 3; retry++) {
            AlertDialog error = (AlertDialog) TestHost.nextDialog(previous, 5000);
            assertEquals(splash.getString(R.string.error_download_io_exception), shadowOf(error).getMessage().toString());
            error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            previous = error;
        }
        AlertDialog later = (AlertDialog) TestHost.nextDialog(previous, 5000);
        // The fixed give-up message is a literal in the app, not a string resource, so it is
        // compared as text.
        assertEquals("잠시후 다시 접속해 주십시요.", shadowOf(later).getMessage().toString());
        long healthChecks = standin.StandInServer.received.stream().filter(r -> r.path.startsWith("/HealthCheck")).count();
        assertEquals(4, healthChecks);
    }

    @Test
    public void newerPatch_offersUpdate_storeOrLater() throws Exception {
        storeToken();
        TestHost.write(data, "version.json", "{\"versions\":[{\"version\":\"6.0.29\"}]}");
        Activity splash = TestHost.startSplash(null);
        AlertDialog update = (AlertDialog) TestHost.nextDialog(null, 5000);
        assertEquals(splash.getString(R.string.new_version_exists), shadowOf(update).getMessage().toString());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.run(100);
        assertEquals(Uri.parse("market://details?id=com.lge.cic.mall"), TestHost.nextStartedActivity(1000).getData());
        assertTrue(splash.isFinishing());

        TestHost.startSplash(null);
        AlertDialog again = (AlertDialog) TestHost.nextDialog(update, 5000);
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Dialog notice = TestHost.nextDialog(again, 10_000);
        assertNotNull(notice.findViewById(R.id.permissionWebView));
    }

    @Test
    public void newerMinor_forcesUpdate_terminateFinishes() throws Exception {
        TestHost.write(data, "version.json", "{\"versions\":[{\"version\":\"6.1.0\"}]}");
        Activity splash = TestHost.startSplash(null);
        AlertDialog update = (AlertDialog) TestHost.nextDialog(null, 5000);
        assertEquals(splash.getString(R.string.new_version_exists_force), shadowOf(update).getMessage().toString());
        update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.run(100);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void unreadableServerVersion_goesOnAsIfNoUpdate() throws Exception {
        storeToken();
        TestHost.write(data, "version.json", "{\"versions\":[{\"version\":\"6.0\"}]}");
        TestHost.startSplash(null);
        Dialog notice = TestHost.nextDialog(null, 10_000);
        assertNotNull(notice.findViewById(R.id.permissionWebView));
    }

    @Test
    public void noStoredToken_fetchesOne_whichTheMessagingServiceStores() {
        TestHost.startSplash(null);
        Dialog notice = TestHost.nextDialog(null, 15_000);
        assertNotNull(notice.findViewById(R.id.permissionWebView));
        Device.runUntil(() -> TestHost.app().preferences.getString("pref_fcm_token", null) != null, 3000);
        String token = TestHost.app().preferences.getString("pref_fcm_token", null);
        assertNotNull(token);
        assertTrue(standin.StandInServer.received.stream().anyMatch(r -> r.path.contains("token=" + token)));
    }

    @Test
    public void emptyToken_showsRegistrationError() {
        // Seeds an empty token in the messaging library's own preference store under the key it
        // reads, so the token lookup gives back an empty value.
        TestHost.app().getSharedPreferences("com.google.firebase.iid", 0).edit().putString("token|com.lge.cic.mall|*", "").commit();
        Activity splash = TestHost.startSplash(null);
        AlertDialog error = (AlertDialog) TestHost.nextDialog(null, 20_000);
        assertEquals(splash.getString(R.string.error_dialog_message_failed_to_register_fcm), shadowOf(error).getMessage().toString());
    }

    @Test
    public void rootedDevice_showsRootedDialog_andNothingElseStarts() {
        String tags = Build.TAGS;
        ReflectionHelpers.setStaticField(Build.class, "TAGS", "release-keys,test-keys");
        try {
            Activity splash = TestHost.startSplash(null);
            AlertDialog rooted = (AlertDialog) TestHost.nextDialog(null, 1000);
            assertEquals(splash.getString(R.string.error_dialog_message_cannot_executable_on_rooted_device), shadowOf(rooted).getMessage().toString());
            rooted.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Device.run(500);
            assertTrue(splash.isFinishing());
            assertTrue(standin.StandInServer.received.stream().noneMatch(r -> r.path.startsWith("/HealthCheck")));
            assertNull(shadowOf(TestHost.app()).peekNextStartedService());
        } finally {
            // Build.TAGS is static and shared by later tests in the same process, so it is
            // restored even when an assertion fails.
            ReflectionHelpers.setStaticField(Build.class, "TAGS", tags);
        }
    }

    @Test
    public void splashFragment_isDefaultWithoutActiveSchedule_andImageWithOne() throws Exception {
        Activity plain = TestHost.startSplash(null);
        assertTrue(plain.getFragmentManager().findFragmentById(R.id.content) instanceof DefaultSplashFragment);
        assertEquals(SplashImageDownloadService.class.getName(),
            shadowOf(TestHost.app()).getNextStartedService().getComponent().getClassName());

        // The image is copied into the app's files directory because the entry's path must point
        // at a file that exists.
        File image = new File(TestHost.app().getFilesDir(), "splash.png");
        Files.copy(data.resolve("images/splash1.png"), image.toPath());
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        IconEntry entry = realm.createObject(IconEntry.class);
        entry.setName("http://api.example/images/splash1.png");
        entry.setPath(image.getAbsolutePath());
        RealmList<IconEntry> entries = new RealmList<>();
        entries.add(entry);
        IconSchedule schedule = realm.createObject(IconSchedule.class);
        schedule.setIndex(1);
        schedule.setStartDate(new Date(System.currentTimeMillis() - 86_400_000L));
        schedule.setEndDate(new Date(System.currentTimeMillis() + 86_400_000L));
        schedule.setItems(entries);
        realm.commitTransaction();
        realm.close();
        Activity withImage = TestHost.startSplash(null);
        assertTrue(withImage.getFragmentManager().findFragmentById(R.id.content) instanceof ImageSplashFragment);

        // A second schedule over the same window with no items, added next to the first, still
        // leaves the image fragment in place.
        realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        IconSchedule empty = realm.createObject(IconSchedule.class);
        empty.setIndex(2);
        empty.setStartDate(schedule.realmGet$startDate());
        empty.setEndDate(schedule.realmGet$endDate());
        empty.setItems(new RealmList<>());
        realm.commitTransaction();
        realm.close();
        Activity noImages = TestHost.startSplash(null);
        assertTrue(noImages.getFragmentManager().findFragmentById(R.id.content) instanceof ImageSplashFragment);
    }
}
