/*
 * At process start, this sets up preferences (encrypted when both keys exist) and the default
 * Realm. It then copies a tracking Config into the shared Tracker state and starts each analytics
 * backend whose id or key in that state is non-empty. It registers two sets of activity callbacks.
 * The first is itself, which counts resumed activities and records the last resumed class. The
 * second is an anonymous listener that passes resume and pause on to the enabled backends. It then
 * fetches the advertising id on a background task and reports the Play install referrer's campaign
 * parameters through the tracker.
 */
package com.lge.cic.mall.app;

import app.tracking.AudienceManager;
import app.tracking.EventTracker;
import app.tracking.SdkInitCallback;
import app.tracking.TaskExecutor;
import app.tracking.TrackerManager;
import app.tracking.UploadTask;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.adobe.marketing.mobile.Audience;
import com.adobe.marketing.mobile.Identity;
import com.adobe.marketing.mobile.Lifecycle;
import com.adobe.marketing.mobile.LoggingMode;
import com.adobe.marketing.mobile.MobileCore;
import com.adobe.marketing.mobile.Signal;
import com.adobe.marketing.mobile.UserProfile;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerClientImpl;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.app.support.TreasureData;
import com.app.tracking.Config;
import com.app.tracking.HitParameter;
import com.app.tracking.Tracker;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.lge.cic.mall.database.MyRealmModule;
import com.wellevel.cipher.AesCipher;
import com.wellevel.keychain.KeyManager;
import com.wellevel.secureprefs.SecurePreferences;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.IOException;
import java.net.URLDecoder;
import java.security.Key;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves as its own ActivityLifecycleCallbacks, registered in initComponents, which maintain
 * mActiveCount and activityClass.
 */
public class MyApplication extends Application
        implements Application.ActivityLifecycleCallbacks {

    /**
     * Set to an empty string in onCreate and replaced by AdIdTask's result when its background
     * lookup finishes.
     */
    private String googleAdId;

    /**
     * Either a SecurePreferences wrapper around the default shared preferences or the default
     * preferences themselves; set by setupPreferences during initComponents and written by
     * AdIdTask.onPostExecute.
     */
    public SharedPreferences preferences;

    /**
     * Count of currently resumed activities: incremented on resume, decremented on pause, and
     * clamped at zero.
     */
    private AtomicInteger mActiveCount;
    /**
     * Class of the activity most recently resumed; it is not cleared on pause.
     */
    public Class<?> activityClass;

    /**
     * Captured before the referrer connection starts, so install-referrer hits carry this launch
     * time rather than the time the referrer reply arrives.
     */
    private long mReferrerTimestamp;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run first: it creates mActiveCount before any activity callback can fire, and it
        // sets preferences, which AdIdTask writes to later.
        initComponents();

        Tracker tracker = Tracker.getInstance();
        Config config = new Config();
        config.application = this;
        config.context = getApplicationContext();
        config.debugEnabled = false;
        config.trackingId = "YOUR_GA_TRACKING_ID";
        config.adobeAppId = "YOUR_ADOBE_LAUNCH_ENVIRONMENT_ID";

        // Values are copied field by field into the tracker's own state, with null strings turned
        // into empty ones, so the length checks below treat a missing id and an empty id alike.
        Tracker.State state = tracker.config;

        if (state == null) {
            throw null;
        }

        state.application = config.application;
        state.context = config.context;
        String adobeAppId = config.adobeAppId;
        state.adobeAppId = adobeAppId == null ? "" : adobeAppId;
        String trackingId = config.trackingId;
        state.trackingId = trackingId == null ? "" : trackingId;
        String eventApiKey = config.eventApiKey;
        state.eventApiKey = eventApiKey == null ? "" : eventApiKey;
        state.eventDatabase = config.eventDatabase;
        state.eventTable = config.eventTable;
        String endpoint = config.endpoint;
        // The event endpoint is replaced only by a non-empty one; otherwise it keeps the value
        // already in state.
        if (endpoint != null && endpoint.length() > 0) {
            state.eventEndpoint = config.endpoint;
        }

        state.debugEnabled = config.debugEnabled;

        // The Adobe setup runs only when the Adobe app id is non-empty.
        String launchId = state.adobeAppId;
        if ((launchId == null ? "" : launchId).length() > 0) {
            AudienceManager manager = AudienceManager.getInstance();
            // The tracker holds one lock per backend: index 2 goes to the Adobe start callback,
            // and indexes 1 and 0 go to the event SDK and the tracking manager below.
            Object lock = tracker.locks.get(2);
            if (manager == null) {
                throw null;
            }
            MobileCore.setApplication(state.application);
            if (state.debugEnabled) {
                MobileCore.setLogLevel(LoggingMode.DEBUG);
            }

            // Extensions are registered before MobileCore.start so the start callback sees them;
            // any exception here leaves Adobe unstarted without stopping the rest of onCreate.
            try {
                Audience.registerExtension();
                UserProfile.registerExtension();
                Identity.registerExtension();
                Lifecycle.registerExtension();
                Signal.registerExtension();
                MobileCore.start(new SdkInitCallback(manager, state, lock));
            } catch (Exception e) {
            }
        }

        String apiKey = state.eventApiKey;
        // The event SDK is set up only when its API key is non-empty.
        if ((apiKey == null ? "" : apiKey).length() > 0) {
            EventTracker eventTracker = EventTracker.getInstance();
            Object lock = tracker.locks.get(1);
            eventTracker.database = state.eventDatabase;
            eventTracker.table = state.eventTable;
            // Endpoint, encryption key, logging and compression are set before
            // initializeSharedInstance creates the shared instance that every later TreasureData
            // call uses.
            TreasureData.initializeApiEndpoint(state.eventEndpoint);
            TreasureData.initializeEncryptionKey("MAR_DGA_TANLGA");
            if (state.debugEnabled) {
                TreasureData.enableLogging();
            } else {
                TreasureData.disableLogging();
            }
            TreasureData.enableEventCompression();
            Context sdkContext = state.context;
            String sdkApiKey = state.eventApiKey;
            TreasureData.initializeSharedInstance(sdkContext, sdkApiKey == null ? "" : sdkApiKey);
            TreasureData.sharedInstance().setDefaultDatabase(eventTracker.database);
            TreasureData.sharedInstance().defaultTable = eventTracker.table;
            // The event-SDK lock is held while the UUID cookie flag is enabled, then one thread
            // waiting on that same lock is woken.
            synchronized (lock) {
                // Busy-wait until the event tracker reports it is no longer disabled.
                while (EventTracker.isDisabled()) {

                }
                Tracker.getInstance().enableCookieFlags(Tracker.COOKIE_UUID);
                lock.notify();
            }
            TreasureData sdk = TreasureData.sharedInstance();
            // The flag is set on the instance and also persisted under td_sdk_info, so the setting
            // is stored before trackAppLifecycleEvents runs.
            sdk.appLifecycleEventEnabled = true;
            // commit blocks until the flag is written.
            SharedPreferences sdkPreferences = sdk.context.getSharedPreferences("td_sdk_info", Context.MODE_PRIVATE);
            synchronized(sdk) {
                sdkPreferences.edit().putBoolean("app_lifecycle_event_enabled", sdk.appLifecycleEventEnabled).commit();
            }
            TreasureData.sharedInstance().trackAppLifecycleEvents();
            TreasureData.sharedInstance().autoAppendUniqId = true;
        }

        String gaTrackingId = state.trackingId;
        // The tracking manager is started only when the tracking id is non-empty.
        if ((gaTrackingId == null ? "" : gaTrackingId).length() > 0) {
            TrackerManager.getInstance().initTracker(state, tracker.locks.get(0));
        }

        Tracker.State currentState = tracker.config;
        if (currentState == null) {
            throw null;
        }
        // IP anonymization is switched off only after every backend branch above has run.
        currentState.anonymizeIp = false;

        // Forwards activity resume and pause to the backends whose flags are set in the tracker
        // state; the other callbacks do nothing.
        this.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            public final void onActivityResumed(Activity activity) {
                Tracker current = tracker;
                // dimensionsEnabled gates the Adobe calls; the advertising-id task runs on the
                // shared TaskExecutor, not on the calling main thread.
                if (current.config.dimensionsEnabled) {
                    AudienceManager manager = AudienceManager.getInstance();
                    Application application = current.config.application;
                    if (manager == null) {
                        throw null;
                    }
                    MobileCore.setApplication(application);
                    Tracker instance = Tracker.getInstance();
                    if (instance == null) {
                        throw null;
                    }
                    TaskExecutor.getInstance().executor.execute(new app.tracking.AdIdTask(instance));
                }
                // uuidCookieEnabled gates the event SDK; each resume opens a session in the
                // tracker's database and table, which onActivityPaused closes again.
                if (current.config.uuidCookieEnabled) {
                    EventTracker eventTracker = EventTracker.getInstance();
                    if (eventTracker == null) {
                        throw null;
                    }
                    TreasureData.sharedInstance().startSession(eventTracker.database, eventTracker.table);
                }
            }

            public final void onActivityPaused(Activity activity) {
                Tracker current = tracker;
                if (current.config.dimensionsEnabled) {
                    if (AudienceManager.getInstance() == null) {
                        throw null;
                    }
                    MobileCore.lifecyclePause();
                }
                if (current.config.uuidCookieEnabled) {
                    EventTracker eventTracker = EventTracker.getInstance();
                    if (eventTracker == null) {
                        throw null;
                    }
                    TreasureData.sharedInstance().endSession(eventTracker.database, eventTracker.table);
                    // The upload is queued on the shared executor after the session ends, so the
                    // pause callback does not wait for it.
                    TaskExecutor.getInstance().executor.execute(new UploadTask(eventTracker));
                }
            }

            public final void onActivityStarted(Activity activity) {
            }

            public final void onActivityStopped(Activity activity) {
            }

            public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            public final void onActivityDestroyed(Activity activity) {
            }
        });

        // googleAdId starts empty here; the AdIdTask below fetches the real id off the main thread
        // and fills it in.
        String ver = "";
        googleAdId = ver;

        if (TextUtils.isEmpty(ver) && TextUtils.isEmpty(googleAdId)) {
            AdIdTask adIdTask = new AdIdTask(getApplicationContext());

            // From Honeycomb on, the thread-pool executor lets this task run alongside other
            // AsyncTasks instead of queuing behind them on the serial default executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                adIdTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                adIdTask.execute();
            }
        }

        mReferrerTimestamp = System.currentTimeMillis();

        SharedPreferences gaRefrPref;

        gaRefrPref = getSharedPreferences("gaDataCheckPref", Context.MODE_PRIVATE);
        // The InstallReferrer key holds "N" until a referrer reply has been handled and "Y"
        // afterwards; a missing key reads as "N".
        String GARDataCheck = gaRefrPref.getString("InstallReferrer", "N");
        // Report the Play install referrer only once per install.
        if(GARDataCheck.equals("N")){
            // The builder is used only for its context; the client is created directly from it and
            // kept in referrerClient so the listener can query it.
            Context referrerContext = new InstallReferrerClient.Builder(this).context;
            if (referrerContext == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            referrerClient = new InstallReferrerClientImpl(referrerContext);
            referrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    // Only response code 0, the install-referrer API's OK code, is handled; any
                    // other code leaves the flag at "N", so the lookup is tried again on the next
                    // launch.
                    switch (responseCode) {
                        case 0:
                            try {
                                String installReferrerUrl = referrerClient.getInstallReferrer().originalBundle.getString("install_referrer");

                                try {
                                    // The referrer arrives URL-encoded; if decoding fails, the raw
                                    // string is used.
                                    installReferrerUrl = URLDecoder.decode(installReferrerUrl, "utf-8");
                                } catch (Exception e) {
                                }

                                if (installReferrerUrl.contains("gclid")) {
                                    // Prefixing "?" turns the referrer into a query string that
                                    // Uri can split: for example, "utm_source=a&gclid=x" becomes
                                    // "?utm_source=a&gclid=x", and getQueryParameter("gclid")
                                    // returns "x".
                                    Uri installReferrerUri = Uri.parse("?".concat(installReferrerUrl));
                                    if (installReferrerUri.getQueryParameter("gclid") != null) {
                                        Map<Integer, String> mEventLogMap = new HashMap<>();
                                        mEventLogMap.put(HitParameter.Title.code, "PlayInstallReferrer");
                                        mEventLogMap.put(HitParameter.Location.code, "https://m.mall.example/PlayInstallReferrer");
                                        mEventLogMap.put(HitParameter.HitTime.code, Long.toString(mReferrerTimestamp));
                                        mEventLogMap.put(HitParameter.Google_Ads_Id.code, installReferrerUri.getQueryParameter("gclid"));
                                        tracker.sendDimensionsHit(mEventLogMap);
                                    }
                                }

                                // This check is independent of the gclid one, so a referrer
                                // containing both gclid and utm text sends two hits; each campaign
                                // field is added only when its parameter is present.
                                if (installReferrerUrl.contains("utm")) {
                                    Uri installReferrerUri = Uri.parse("?".concat(installReferrerUrl));
                                    Map<Integer, String> mEventLogMap = new HashMap<>();
                                    mEventLogMap.put(HitParameter.Title.code, "PlayInstallReferrer");
                                    mEventLogMap.put(HitParameter.Location.code, "https://m.mall.example/PlayInstallReferrer");
                                    mEventLogMap.put(HitParameter.HitTime.code, Long.toString(mReferrerTimestamp));

                                    if (installReferrerUri.getQueryParameter("utm_source") != null) {
                                        mEventLogMap.put(HitParameter.CampaignSource.code, installReferrerUri.getQueryParameter("utm_source"));
                                    }

                                    if (installReferrerUri.getQueryParameter("utm_medium") != null) {
                                        mEventLogMap.put(HitParameter.CampaignMedium.code, installReferrerUri.getQueryParameter("utm_medium"));
                                    }

                                    if (installReferrerUri.getQueryParameter("utm_campaign") != null) {
                                        mEventLogMap.put(HitParameter.CampaignName.code, installReferrerUri.getQueryParameter("utm_campaign"));
                                    }

                                    if (installReferrerUri.getQueryParameter("utm_term") != null) {
                                        mEventLogMap.put(HitParameter.CampaignKeyword.code, installReferrerUri.getQueryParameter("utm_term"));
                                    }

                                    if (installReferrerUri.getQueryParameter("utm_content") != null) {
                                        mEventLogMap.put(HitParameter.CampaignContent.code, installReferrerUri.getQueryParameter("utm_content"));
                                    }

                                    tracker.sendDimensionsHit(mEventLogMap);
                                }

                            } catch (RemoteException e) {
                            }

                            // The flag is written after the referrer read, even when that read
                            // threw RemoteException, so the referrer is not read again once an OK
                            // reply has come back.
                            SharedPreferences.Editor editor = gaRefrPref.edit();
                            editor.putString("InstallReferrer", "Y");
                            editor.commit();

                            break;
                    }
                }
            });
        }
    }

    /**
     * Registers this object's callbacks before onCreate adds the anonymous tracker callbacks, then
     * builds preferences and Realm.
     */
    public final void initComponents() {
        mActiveCount = new AtomicInteger();
        registerActivityLifecycleCallbacks(this);

        setupPreferences();
        setupRealm();
    }

    /**
     * Needs both the name key and the value key; if either is missing or a cipher cannot be built,
     * the plain default preferences are used, so preferences is set on every path.
     */
    private void setupPreferences() {
        KeyManager keyManager = new KeyManager(this);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        Key keyName = keyManager.getKey("secure_name_key");
        Key keyValue = keyManager.getKey("secure_value_key");
        if (keyName != null && keyValue != null) {
            try {
                AesCipher cipherName = new AesCipher(keyName);
                AesCipher cipherValue = new AesCipher(keyValue);
                this.preferences = new SecurePreferences(preferences, cipherName, cipherValue);
            } catch (Exception e) {
                this.preferences = preferences;
            }
        } else {
            this.preferences = preferences;
        }
    }

    /**
     * Realm.init must come before the configuration is built; when the schema changes,
     * config.realm is deleted instead of migrated, so its stored data does not survive the change.
     */
    private void setupRealm() {
        Realm.init(this);
        RealmConfiguration config = new RealmConfiguration.Builder()
                .name("config.realm")
                .deleteRealmIfMigrationNeeded()
                .modules(new MyRealmModule())
                .build();
        Realm.setDefaultConfiguration(config);
    }

    /**
     * Looks up the advertising id on a background thread, then on the main thread stores it in
     * googleAdId and in preferences under pref_google_adid.
     */
    final class AdIdTask extends AsyncTask<String, Integer, String> {
        protected Context context = null;

        public AdIdTask(Context context) {
            this.context = context;
        }

        /**
         * Returns a fixed message when the user has limited ad tracking, an empty string when the
         * lookup threw before adInfo was set, and the id otherwise.
         */
        private String fetchAdId() {
            AdvertisingIdClient.Info adInfo = null;

            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);

                if (adInfo.isLimitAdTrackingEnabled()) {
                    return "did not found GAID... sorry";
                }
            } catch (IOException e) {
            } catch (GooglePlayServicesNotAvailableException e) {
            } catch (GooglePlayServicesRepairableException e) {
            }
            if (adInfo == null) {
                return "";
            }
            return adInfo.getId();
        }

        @Override
        protected String doInBackground(String... strings) {
            return fetchAdId();
        }

        @Override
        protected void onPostExecute(String adid) {
            googleAdId = adid;

            // The cast throws ClassCastException if MobileCore.getApplication() does not return this
            // application.
            MyApplication application = (MyApplication) MobileCore.getApplication();
            application.preferences.edit().putString("pref_google_adid", googleAdId).commit();
        }
    }

    private InstallReferrerClient referrerClient;

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // A pause without a matching resume takes the count from 0 to -1, so it is reset to 0 to
        // keep the count non-negative.
        if (mActiveCount.decrementAndGet() < 0) {
            mActiveCount.set(0);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Every resume raises the count by one and records which activity class is now in front.
        mActiveCount.incrementAndGet();
        activityClass = activity.getClass();
    }
}
