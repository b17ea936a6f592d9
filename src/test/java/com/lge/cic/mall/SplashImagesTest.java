/*
 * Tests SplashImageDownloadService and the splash screen's use of what it stores. download() runs
 * the service directly and waits for the requests it causes, schedules() reads the stored
 * IconSchedule rows newest revision first, and local() computes where an image is expected on
 * disk. Between downloads the tests rewrite splash.json in the server data copy to change the
 * revision, the dates or the image list, then check the stored schedules, the files and the
 * fragment the next splash start picks.
 */
package com.lge.cic.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lge.cic.mall.database.model.IconEntry;
import com.lge.cic.mall.database.model.IconSchedule;
import com.lge.cic.mall.fragments.DefaultSplashFragment;
import com.lge.cic.mall.fragments.ImageSplashFragment;
import com.lge.cic.mall.services.SplashImageDownloadService;
import com.lge.cic.mall.view.TranslateTransitionImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.List;

import io.realm.Realm;
import io.realm.Sort;
import standin.Device;
import standin.PostRecordingWebView;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class SplashImagesTest {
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
     * Sorted by revision, highest first, so get(0) is always the newest stored schedule.
     */
    private static List<IconSchedule> schedules() {
        Realm realm = Realm.getDefaultInstance();
        List<IconSchedule> all = realm.where(IconSchedule.class).sort("revision", Sort.DESCENDING).findAll();
        realm.close();
        return all;
    }

    /**
     * The request count is taken before the start so the wait only ends on a request this run
     * caused; the extra second lets the remaining image downloads and database writes finish.
     */
    private static void download() {
        int requests = StandInServer.received.size();
        Robolectric.buildService(SplashImageDownloadService.class, new Intent(Device.app(), SplashImageDownloadService.class))
            .create().startCommand(0, 1);
        Device.runUntil(() -> StandInServer.received.size() > requests, 5000);
        Device.run(1000);
    }

    /**
     * The expected file is the external files directory, then the revision, then the lowercase hex
     * SHA-256 of the URL's UTF-8 bytes. BigInteger with signum 1 reads the digest as positive, and
     * %064x keeps leading zeros, so a digest starting with byte 0x0a gives a name starting with 0a
     * rather than a.
     */
    private static File local(int revision, String url) throws Exception {
        String hash = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(url.getBytes("UTF-8"))));
        return new File(new File(Device.app().getExternalFilesDir(null), String.valueOf(revision)), hash);
    }

    @Test
    public void download_storesOneScheduleAndItsImages_onlyForNewerRevisions() throws Exception {
        File image = local(1, "http://api.example/images/splash1.png");
        image.getParentFile().mkdirs();
        Files.copy(data.resolve("images/splash1.png"), image.toPath()); // left complete by an earlier run
        download();
        List<IconSchedule> stored = schedules();
        assertEquals(1, stored.size());
        IconSchedule schedule = stored.get(0);
        assertEquals(1, schedule.realmGet$revision());
        assertEquals(2, schedule.realmGet$items().size());
        IconEntry first = schedule.realmGet$items().get(0);
        assertEquals("http://api.example/images/splash1.png", first.realmGet$name());
        assertEquals(image.getAbsolutePath(), first.realmGet$path());
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(data.resolve("images/splash1.png")), Files.readAllBytes(image.toPath())));
        assertTrue(local(1, "http://api.example/images/splash2.png").exists());
        assertTrue(schedule.isActive());

        download();
        assertEquals(1, schedules().size());
        // The replace depends on the exact spacing of the rev field in the data file; if that
        // formatting changes nothing is replaced and the count check fails.
        TestHost.write(data, "splash.json", new String(Files.readAllBytes(data.resolve("splash.json")), "UTF-8").replace("\"rev\": 1", "\"rev\": 2"));
        download();
        assertEquals(2, schedules().size());
        assertEquals(2, schedules().get(0).realmGet$revision());
    }

    @Test
    public void download_stopsEarlyOnMissingFields_andAFailedImageLeavesTheRest() throws Exception {
        TestHost.write(data, "splash.json", "{\"images\":[{\"url\":\"http://api.example/images/splash1.png\"}]}");
        download();
        TestHost.write(data, "splash.json", "{\"meta\":[{\"rev\":1,\"start\":\"2026-01-01\"}],\"images\":[{\"url\":\"http://api.example/images/splash1.png\"}]}");
        download();
        TestHost.write(data, "splash.json", "{\"meta\":[{\"rev\":1,\"start\":\"2026-01-01\",\"expire\":\"2099-01-01\"}],\"images\":[]}");
        download();
        assertTrue(schedules().isEmpty());
        assertFalse(StandInServer.received.stream().anyMatch(r -> r.path.startsWith("/images/")));

        TestHost.write(data, "splash.json", "{\"meta\":[{\"rev\":3,\"start\":\"2026-01-01\",\"expire\":\"2099-01-01\"}],"
            + "\"images\":[{\"url\":\"http://api.example/images/gone.png\"},{\"url\":\"http://api.example/images/splash2.png\"}]}");
        download();
        assertEquals(1, schedules().size());
        assertFalse(schedules().get(0).isActive());
        assertFalse(StandInServer.received.stream().anyMatch(r -> r.path.startsWith("/images/splash2.png")));
    }

    @Test
    public void nextStart_showsAStoredImagePanningOnce_orTheDefaultWhenExpiredOrMissing() throws Exception {
        download();
        Activity splash = TestHost.startSplash(null);
        assertTrue(splash.getFragmentManager().findFragmentById(R.id.content) instanceof ImageSplashFragment);
        TranslateTransitionImageView background = splash.findViewById(R.id.iv_background);
        assertNotNull(background.getDrawable());
        assertEquals(5000L, background.duration);
        assertTrue(background.animationThread.isAlive());

        // Started services are cleared first so the check below sees only the service this start
        // launched.
        shadowOf(Device.app()).clearStartedServices();
        local(1, "http://api.example/images/splash2.png").delete();
        Activity missing = TestHost.startSplash(null);
        assertTrue(missing.getFragmentManager().findFragmentById(R.id.content) instanceof DefaultSplashFragment);
        assertEquals(SplashImageDownloadService.class.getName(), shadowOf(Device.app()).getNextStartedService().getComponent().getClassName());

        TestHost.write(data, "splash.json", "{\"meta\":[{\"rev\":5,\"start\":\"2020-01-01\",\"expire\":\"2021-01-01\"}],"
            + "\"images\":[{\"url\":\"http://api.example/images/splash1.png\"}]}");
        download();
        Activity expired = TestHost.startSplash(null);
        assertTrue(expired.getFragmentManager().findFragmentById(R.id.content) instanceof DefaultSplashFragment);
    }
}
