/*
 * Shared helpers for the Robolectric tests. serverData resets StandInServer before each test,
 * startSplash builds SplashActivity through its whole start-up, nextDialog and nextStartedActivity
 * poll the app through Device.runUntil with a time limit, and settle is called from tearDown to
 * drain background work. The remaining factories build WebView callback arguments that other tests
 * pass into the app's WebView clients.
 */
package com.lge.cic.mall;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;

import com.lge.cic.mall.activities.SplashActivity;
import com.lge.cic.mall.app.MyApplication;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Stream;

import app.tracking.TaskExecutor;
import standin.Device;
import standin.StandInServer;

/** Test helpers: a fresh copy of the stand-in server's data, the app's preferences, the splash start. */
public final class TestHost {
    private TestHost() {
    }

    /** Starts the stand-in servers answering from a fresh copy of their data files; returns the copy. */
    public static Path serverData() throws Exception {
        StandInServer.start();
        Path copy = Files.createTempDirectory("standin");
        Path source = Paths.get("stubs/server/data");
        // Files.walk lists each directory before its contents, and copying a directory creates an
        // empty one, so images/ exists before its files are copied into it.
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // REPLACE_EXISTING is needed because the first path walked is the source directory
                // itself, which maps onto the already created temp directory.
                Files.copy(file, copy.resolve(source.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // Pointing the server at the copy and emptying its log means edits and request counts
        // concern this test only.
        StandInServer.data = copy;
        StandInServer.received.clear();
        return copy;
    }

    public static void write(Path data, String name, String content) throws IOException {
        Files.write(data.resolve(name), content.getBytes("UTF-8"));
    }

    static MyApplication app() {
        return (MyApplication) Device.app();
    }

    static Activity startSplash(Intent intent) {
        if (intent == null) {
            // With no intent given, the package's launcher intent is used, the same one a
            // home-screen start sends.
            intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        }
        // setup() takes the activity through create, start, resume and making it visible.
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /** Runs the app until a dialog other than the given one shows; returns it, or null. */
    static Dialog nextDialog(Dialog previous, long ms) {
        Device.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous
            && ShadowDialog.getLatestDialog().isShowing(), ms);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The conditions are checked again because runUntil may have stopped at the time limit;
        // null is then returned, so a caller's assertNotNull or cast fails.
        return dialog != previous && dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Runs the app until none of its tasks runs or waits (the AsyncTask and tracking pools, the loopers
     * of the main thread and the services), so that nothing a test started runs on into the next one.
     */
    public static void settle() {
        // Loopers whose threads have ended are skipped since they can run nothing more; work still
        // running after 30 s fails the test.
        assertTrue("the app's background work did not end", Device.runUntil(() -> ShadowLooper.getAllLoopers().stream()
            .allMatch(looper -> !looper.getThread().isAlive() || shadowOf(looper).isIdle())
            && idle(AsyncTask.THREAD_POOL_EXECUTOR) && idle(TaskExecutor.getInstance().executor), 30_000));
    }

    private static boolean idle(Executor pool) {
        ThreadPoolExecutor threads = (ThreadPoolExecutor) pool;
        // A pool counts as idle only with no running thread and nothing queued.
        return threads.getActiveCount() == 0 && threads.getQueue().isEmpty();
    }

    /** A failed load of a page (main frame) or of one of its parts, as the WebView reports it. */
    public static WebResourceRequest request(boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(TestHost.class.getClassLoader(), new Class<?>[]{WebResourceRequest.class},
            (proxy, method, args) -> method.getName().equals("isForMainFrame") ? mainFrame : Uri.parse("https://m.shop.example/a.png"));
    }

    public static WebResourceError error() {
        return new WebResourceError() {
            @Override
            public int getErrorCode() {
                return -2;
            }

            @Override
            public CharSequence getDescription() {
                return "lookup";
            }
        };
    }

    /** A certificate error's handler that records proceed in answer[0] and cancel in answer[1]. */
    public static SslErrorHandler sslHandler(boolean[] answer) {
        return new SslErrorHandler() {
            @Override
            public void proceed() {
                answer[0] = true;
            }

            @Override
            public void cancel() {
                answer[1] = true;
            }
        };
    }

    /**
     * If the time limit passes with nothing started, getNextStartedActivity returns null.
     */
    static Intent nextStartedActivity(long ms) {
        Device.runUntil(() -> shadowOf(app()).peekNextStartedActivity() != null, ms);
        return shadowOf(app()).getNextStartedActivity();
    }
}
