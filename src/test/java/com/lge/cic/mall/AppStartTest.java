package com.lge.cic.mall;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.lge.cic.mall.activities.SplashActivity;
import com.lge.cic.mall.app.MyApplication;
import com.lge.cic.mall.fragments.DefaultSplashFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Device;
import standin.PostRecordingWebView;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class AppStartTest {

    @Test
    public void launcherStartsTheApplicationAndShowsTheSplashScreen() throws Exception {
        StandInServer.start();
        assertTrue(Device.app() instanceof MyApplication);
        Intent launch = Device.app().getPackageManager().getLaunchIntentForPackage(Device.app().getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertTrue(splash.getFragmentManager().findFragmentById(R.id.content) instanceof DefaultSplashFragment);
    }
}
