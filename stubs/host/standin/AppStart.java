// The start: launches the app as Android would (MyApplication, then the manifest's launcher
// activity) with the stand-in servers up, and prints what the screen shows as the flow goes on.
// A dialog is answered with its OK button. Options (system properties): start.deeplink=<uri> opens
// the launcher with a deep link; start.push=k=v,k=v delivers a push message once the main screen is up.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.lge.cic.mall.R;
import com.lge.cic.mall.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class AppStart {
    private final Set<Object> seen = new HashSet<>();
    private int serverSeen;

    @Test
    public void start() throws Exception {
        StandInServer.start();
        say("app", Device.app().getClass().getName() + " created");
        Intent launch = Device.app().getPackageManager().getLaunchIntentForPackage(Device.app().getPackageName());
        String deepLink = System.getProperty("start.deeplink");
        if (deepLink != null) {
            // as a browser opens a link: with its application id as an extra
            launch = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink)).setClass(Device.app(), SplashActivity.class)
                .putExtra(android.provider.Browser.EXTRA_APPLICATION_ID, "com.android.chrome");
        }
        Activity current = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        screen(current);
        boolean pushed = System.getProperty("start.push") == null;
        long end = System.currentTimeMillis() + 60_000;
        String lastUrl = null;
        long doneAt = Long.MAX_VALUE;
        while (System.currentTimeMillis() < end) {
            Device.run(100);
            server();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && seen.add(dialog)) {
                say("dialog", Device.describe(dialog));
                Device.run(300);
                Button ok = Device.button(dialog, current.getString(android.R.string.ok));
                if (ok == null) ok = Device.button(dialog, current.getString(R.string.update));
                if (ok != null) {
                    say("user", "taps " + ok.getText());
                    ok.performClick();
                }
            }
            ShadowActivity.PermissionsRequest request = shadowOf(current).getLastRequestedPermission();
            if (request != null && seen.add(request)) {
                say("permission", "asks " + String.join(", ", request.requestedPermissions));
                say("user", "allows");
                shadowOf(Device.app()).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            }
            Toast toast = ShadowToast.getLatestToast();
            if (toast != null && seen.add(toast)) say("toast", ShadowToast.getTextOfLatestToast());
            Activity next = Device.openStartedActivity();
            if (next != null) {
                current = next;
                screen(current);
            }
            WebView web = current.findViewById(R.id.webView);
            if (web != null) {
                PostRecordingWebView shadow = Shadow.extract(web);
                if (shadow.lastPostUrl != null && seen.add(shadow.lastPostData)) {
                    say("webview", "POST " + shadow.lastPostUrl);
                    say("webview", "form " + new String(shadow.lastPostData, StandardCharsets.UTF_8));
                } else if (shadow.getLastLoadedUrl() != null && !shadow.getLastLoadedUrl().equals(lastUrl)) {
                    say("webview", "load " + shadow.getLastLoadedUrl());
                }
                lastUrl = shadow.getLastLoadedUrl();
                if (!pushed) {
                    pushed = true;
                    Map<String, String> data = new LinkedHashMap<>();
                    for (String pair : System.getProperty("start.push").split(",")) {
                        String[] kv = pair.split("=", 2);
                        data.put(kv[0], kv.length > 1 ? kv[1] : "");
                    }
                    say("host", "delivers push message " + data);
                    Device.deliverPush(data);
                }
            }
            for (Notification notification : Device.notifications()) {
                if (seen.add(notification)) {
                    say("notification", notification.getChannelId() + ": " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT)
                        + (notification.extras.get(Notification.EXTRA_PICTURE) != null ? " (picture)" : ""));
                }
            }
            if (current.isFinishing() && shadowOf(Device.app()).peekNextStartedActivity() == null) {
                say("app", current.getClass().getSimpleName() + " finished");
                break;
            }
            if (web != null && ((PostRecordingWebView) Shadow.extract(web)).lastPostUrl != null && doneAt == Long.MAX_VALUE) {
                doneAt = System.currentTimeMillis() + (System.getProperty("start.push") == null ? 1000 : 8000);
            }
            if (System.currentTimeMillis() > doneAt) break;
        }
        Device.run(300);
        server();
    }

    private void screen(Activity activity) {
        String fragment = activity.getFragmentManager().findFragmentById(R.id.content) == null ? ""
            : " showing " + activity.getFragmentManager().findFragmentById(R.id.content).getClass().getSimpleName();
        say("screen", activity.getClass().getSimpleName() + fragment);
    }

    private void server() {
        while (serverSeen < StandInServer.received.size()) {
            say("server", "received " + StandInServer.received.get(serverSeen++));
        }
    }

    private static void say(String who, String what) {
        System.out.println("[" + who + "] " + what);
    }
}
