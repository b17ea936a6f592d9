/*
 * Starts the launcher activity under Robolectric against prepared server data and checks that the
 * splash fragment is shown. It then waits for the first-use notice dialog that holds the
 * permission web view.
 */
package com.lge.cic.mall;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.lge.cic.mall.activities.SplashActivity;
import com.lge.cic.mall.app.MyApplication;
import com.lge.cic.mall.fragments.DefaultSplashFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Device;
import standin.PostRecordingWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class AppStartTest {

    @After
    public void tearDown() {
        TestHost.settle();
    }

    @Test
    public void launcherStartsTheApplicationAndShowsTheSplashScreen_untilTheFirstUseNotice() throws Exception {
        TestHost.serverData();
        // The manifest's application class must be MyApplication for the start-up to run through
        // the app's own setup.
        assertTrue(Device.app() instanceof MyApplication);
        Intent launch = Device.app().getPackageManager().getLaunchIntentForPackage(Device.app().getPackageName());
        // setup drives create, start and resume, so the splash fragment is in place when it is
        // checked.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertTrue(splash.getFragmentManager().findFragmentById(R.id.content) instanceof DefaultSplashFragment);
        // Allows up to 15000 ms for the notice dialog to appear after the splash.
        Dialog notice = TestHost.nextDialog(null, 15_000);
        assertNotNull(notice.findViewById(R.id.permissionWebView));
    }
}
