/*
 * Exercises push handling under Robolectric. Each test delivers a message data map to the app,
 * waits in device time for notifications or outgoing requests, and inspects the channel, texts,
 * picture and the intents saved behind taps and actions. Requests the app sends are recorded with
 * host and path and matched against the expected registration and report paths. setUp loads server
 * data and holds each test until an advertising id is stored, and tearDown settles leftover work.
 */
package com.lge.cic.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.lge.cic.mall.activities.MainWebActivity;
import com.lge.cic.mall.activities.SplashActivity;
import com.lge.cic.mall.firebase.MyFirebaseMessagingService;
import com.lge.cic.mall.services.SplashImageDownloadService;
import com.wellevel.pamplib.NotificationReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.Device;
import standin.PostRecordingWebView;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class PushMessageTest {
    private NotificationManager manager;

    @Before
    public void setUp() throws Exception {
        TestHost.serverData();
        // Each test starts only after the app has stored an advertising id, with the wait bounded
        // by 3000 ms.
        Device.runUntil(() -> TestHost.app().preferences.getString("pref_google_adid", null) != null, 3000);
        manager = (NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        TestHost.settle();
    }

    private static Map<String, String> data(String... pairs) {
        Map<String, String> data = new HashMap<>();
        // Arguments are read as key, value pairs, and a repeated key keeps the later value.
        for (int i = 0; i < pairs.length; i += 2) data.put(pairs[i], pairs[i + 1]);
        return data;
    }

    /** Delivers a push message; returns the notifications it added, newest last. */
    private List<Notification> push(Map<String, String> data, int expected) {
        // before is a snapshot, so removeAll later leaves only the notifications this push added.
        List<Notification> before = Device.notifications();
        Device.deliverPush(data);
        // Waits up to 8000 ms for the expected count, then runs 300 ms more so work still pending
        // can finish. With expected 0 the condition holds at once.
        Device.runUntil(() -> Device.notifications().size() >= before.size() + expected, 8000);
        Device.run(300);
        List<Notification> added = new java.util.ArrayList<>(Device.notifications());
        added.removeAll(before);
        return added;
    }

    private static Intent target(Notification notification) {
        // Reads the intent saved in the content PendingIntent, which the Robolectric shadow
        // exposes without firing it.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void newToken_isRegisteredWithThePushServer_andStored() {
        // The adid is stored first because the expected registration path ends with adid=ad-1.
        TestHost.app().preferences.edit().putString("pref_google_adid", "ad-1").commit();
        Intent token = new Intent("com.google.firebase.MESSAGING_EVENT").setClass(Device.app(), MyFirebaseMessagingService.class)
            .putExtra("token", "T-1");
        // The token event is started on the messaging service directly, as a MESSAGING_EVENT
        // intent that carries the extra token.
        Robolectric.buildService(MyFirebaseMessagingService.class, token).create().startCommand(0, 1);
        assertTrue(Device.runUntil(() -> "T-1".equals(TestHost.app().preferences.getString("pref_fcm_token", null)), 5000));
        assertEquals("push-api.example", StandInServer.received.get(0).host);
        // The expected path pins every query parameter and its order, so adding or reordering a
        // parameter fails the test.
        assertEquals("/reg/Y29tLmxnZS5jaWMubWFsbA==?token=T-1&appVersion=6.0.28&telecomCode=999&osType=001&osVersion=15"
            + "&modelName=robolectric&libVersion=1.0&marketPushYn=Y&adid=ad-1", StandInServer.received.get(0).path);
    }

    @Test
    public void message_showsNotification_openingTheLinkOrTheApp_withPictureWhenItLoads() {
        // The app's process is reported as cached, so the notification is built for an app in the
        // background.
        ActivityManager activityManager = (ActivityManager) Device.app().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo("com.lge.cic.mall", 1, null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(activityManager).setProcesses(Collections.singletonList(background));
        List<Notification> shown = push(data("type", "message", "title", "Sale", "contents", "50% off",
            "linkUrl", "https://m.shop.example/Sale", "imageUrl", "http://api.example/images/push.png"), 1);
        Notification sale = shown.get(shown.size() - 1);
        assertEquals("wellevel", sale.getChannelId());
        assertEquals("Sale", sale.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("50% off", sale.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(sale.extras.get(Notification.EXTRA_PICTURE));
        // In the background, a tap opens SplashActivity and passes the link as the redirection
        // extra.
        assertEquals(SplashActivity.class.getName(), target(sale).getComponent().getClassName());
        assertEquals("https://m.shop.example/Sale", target(sale).getStringExtra("extra_url_redirection_target"));

        ActivityManager.RunningAppProcessInfo foreground = new ActivityManager.RunningAppProcessInfo("com.lge.cic.mall", 1, null);
        foreground.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // Switching the process to foreground changes the tap target to MainWebActivity.
        shadowOf(activityManager).setProcesses(Collections.singletonList(foreground));
        // This image does not load, so the notification has no picture, and since no title is
        // given it falls back to the app's default title.
        shown = push(data("type", "message", "linkUrl", "https://m.shop.example/New", "imageUrl", "http://api.example/images/missing.png"), 1);
        Notification plain = shown.get(shown.size() - 1);
        assertEquals(MainWebActivity.class.getName(), target(plain).getComponent().getClassName());
        assertEquals(Device.app().getString(R.string.notification_title), plain.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNull(plain.extras.get(Notification.EXTRA_PICTURE));

        // Without linkUrl, the tap intent is the main launch intent of SplashActivity.
        shown = push(data("type", "message", "title", "Hello"), 1);
        Intent launch = target(shown.get(shown.size() - 1));
        assertEquals(Intent.ACTION_MAIN, launch.getAction());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
    }

    @Test
    public void functionMessage_startsSplashImageDownload_otherMessagesDoNothing() {
        // Only the function func_splash_image_updated triggers a download, seen as a request for
        // splash2.png within 8000 ms.
        Device.deliverPush(data("type", "function", "function", "func_splash_image_updated"));
        assertTrue(Device.runUntil(() -> StandInServer.received.stream().anyMatch(r -> r.path.startsWith("/images/splash2.png")), 8000));
        StandInServer.received.clear();
        Device.deliverPush(data("type", "function", "function", "other"));
        Device.deliverPush(data("type", "promo", "title", "x"));
        // An unknown function, another type and an empty message must lead to no list request and
        // no notification within 1500 ms.
        Device.deliverPush(data());
        Device.run(1500);
        assertTrue(StandInServer.received.stream().noneMatch(r -> r.path.startsWith("/APP/GetAppLoadImageList")));
        assertTrue(Device.notifications().isEmpty());
    }

    @Test
    public void pampMessage_reportsReceipt_andShowsNotificationWithOpenAndRejectActions() {
        // A message carrying PAMP gets its own channel and a reject action, unlike the type-based
        // messages above.
        List<Notification> shown = push(data("PAMP", "1", "title", "쿠폰", "body", "도착", "openType", "2",
            "openUrl", "https://m.shop.example/Coupon", "openReportUrl", "https://push-api.example/open?id=7",
            "iconUrl", "https://push-api.example/images/icon.png", "imageUrl", "https://push-api.example/images/push.png",
            "receiveReportUrl", "https://push-api.example/recv?id=7", "rejectReportUrl", "https://push-api.example/reject?id=7",
            "rejectComment", "수신거부", "rejectToast", "수신거부 되었습니다"), 1);
        // Receipt is reported by appending result=S01 to receiveReportUrl.
        assertTrue(StandInServer.received.stream().anyMatch(r -> r.path.equals("/recv?id=7&result=S01")));
        Notification coupon = shown.get(shown.size() - 1);
        assertEquals("com.wellevel.pamp", coupon.getChannelId());
        assertEquals("쿠폰", coupon.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNotNull(coupon.extras.get(Notification.EXTRA_PICTURE));
        // The only action is the reject button, labelled with rejectComment.
        assertEquals(1, coupon.actions.length);
        assertEquals("수신거부", coupon.actions[0].title.toString());

        Intent open = shadowOf(coupon.contentIntent).getSavedIntent();
        assertEquals("com.wellevel.pamp.OPEN", open.getAction());
        // onReceive is called directly with the saved intent instead of sending a broadcast.
        new NotificationReceiver().onReceive(Device.app(), open);
        assertTrue(Device.runUntil(() -> StandInServer.received.stream().anyMatch(r -> r.path.equals("/open?id=7")), 5000));
        // openType 2 with a URL opens the link as a VIEW intent rather than launching the app.
        Intent browser = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://m.shop.example/Coupon", browser.getDataString());

        Intent reject = shadowOf(coupon.actions[0].actionIntent).getSavedIntent();
        int count = Device.notifications().size();
        new NotificationReceiver().onReceive(Device.app(), reject);
        assertTrue(Device.runUntil(() -> StandInServer.received.stream().anyMatch(r -> r.path.equals("/reject?id=7")), 5000));
        // Reject cancels exactly this notification, shown by the count dropping by one, and shows
        // rejectToast.
        assertEquals(count - 1, Device.notifications().size());
        assertEquals("수신거부 되었습니다", ShadowToast.getTextOfLatestToast());

        // A hand-built OPEN with openType 1 and no report URL launches the app and passes openUrl
        // as the redirection target.
        Intent openApp = new Intent("com.wellevel.pamp.OPEN").putExtra("openType", "1").putExtra("openUrl", "https://m.shop.example/Event");
        new NotificationReceiver().onReceive(Device.app(), openApp);
        Intent launch = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("https://m.shop.example/Event", launch.getStringExtra("extra_url_redirection_target"));
    }

    @Test
    public void pampMessage_reportsFailures_andShowsNothing() {
        // An image that does not load leads to no notification and an F01 report; expected 0 means
        // push does not wait for a notification.
        push(data("PAMP", "1", "title", "t", "body", "b", "imageUrl", "https://push-api.example/images/missing.png",
            "receiveReportUrl", "https://push-api.example/recv?id=8"), 0);
        assertTrue(Device.runUntil(() -> StandInServer.received.stream().anyMatch(r -> r.path.equals("/recv?id=8&result=F01")), 8000));
        // With notifications disabled, the receipt is reported as F02 and nothing is shown.
        shadowOf(manager).setNotificationsEnabled(false);
        push(data("PAMP", "1", "title", "t", "body", "b", "receiveReportUrl", "https://push-api.example/recv?id=9"), 0);
        assertTrue(Device.runUntil(() -> StandInServer.received.stream().anyMatch(r -> r.path.equals("/recv?id=9&result=F02")), 8000));
        assertTrue(Device.notifications().isEmpty());
    }
}
