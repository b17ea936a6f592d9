/*
 * Keeps one lazily created tracker whose State records cookie and dispatch settings, and turns hit
 * maps into tasks run on the TaskExecutor's executor. Callers first turn on cookie kinds with
 * enableCookieFlags. The three send methods then build a bit mask from those kinds, and two of
 * them also consult hasFlag. Each send method passes that mask and the shared locks list to a new
 * task. setCookies writes cookies through the WebView CookieManager and then either starts a
 * CookieSyncTask or notifies the DispatchListener in parameter.
 */
package com.app.tracking;

import app.tracking.AudienceManager;
import app.tracking.CookieSyncTask;
import app.tracking.CustomDimensionTask;
import app.tracking.EventHitTask;
import app.tracking.PageViewTask;
import app.tracking.TaskExecutor;
import app.tracking.TrackerManager;
import app.tracking.VisitorInfoCallback;

import android.app.Application;
import android.content.Context;
import android.webkit.CookieManager;

import com.adobe.marketing.mobile.Identity;
import app.tracking.EventTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class Tracker {
    public DispatchListener parameter;
    public Map<Integer, HitParameter> parameterMap;
    public State config;
    public ArrayList<Object> locks;
    /**
     * The cookie constants are distinct powers of two, so they combine as bits: CID plus
     * CUSTOM_DIMENSIONS is 1 + 4 = 5. Each bit is added at most once, so + acts like |.
     */
    public static final int COOKIES_NONE = 0;
    public static final int COOKIE_CID = 1;
    public static final int COOKIE_UUID = 2;
    public static final int COOKIE_CUSTOM_DIMENSIONS = 4;

    public final class State {

        public String adobeAppId;

        public String trackingId;

        public boolean cidCookieEnabled;

        public boolean uuidCookieEnabled;

        public boolean dimensionsEnabled;

        public boolean debugEnabled;

        public String eventTable;

        public String eventApiKey;

        public String eventEndpoint;

        public String eventDatabase;

        public Context context;

        public Application application;

        public boolean dispatchEnabled = true;

        public boolean anonymizeIp = false;

        public boolean acceptCookies = true;

        public State() {

        }
    }

    public static Tracker getInstance() {
        // This is double-checked locking. It relies on instance being volatile, so a thread that
        // sees the field non-null also sees a fully built Tracker.
        if (instance == null) {      //check for lock variable
            synchronized (Tracker.class) { // Check for synchronized
                if (instance == null)    //Double check
                    instance = new Tracker();
            }
        }
        return instance;

    }

    /**
     * Prepares the parameter map, the cookie configuration and the locks handed to the hit tasks.
     */
    public Tracker() {
        //single object may be created through constructor
        if (instance != null)
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");

        //prepare the map.
        parameterMap = new HashMap<>();
        // Each key equals the code field of the constant it maps to, which gives a lookup from a
        // dimension index back to its HitParameter.
        parameterMap.put(Dimensions.DIMENSION_1001, HitParameter.Location);
        parameterMap.put(Dimensions.DIMENSION_1002, HitParameter.Title);
        parameterMap.put(Dimensions.DIMENSION_1003, HitParameter.HitTime);
        parameterMap.put(Dimensions.DIMENSION_1004, HitParameter.Google_Ads_Id);
        parameterMap.put(Dimensions.DIMENSION_1005, HitParameter.HitType);
        parameterMap.put(Dimensions.DIMENSION_1006, HitParameter.CampaignSource);
        parameterMap.put(Dimensions.DIMENSION_1007, HitParameter.CampaignMedium);
        parameterMap.put(Dimensions.DIMENSION_1008, HitParameter.CampaignName);
        parameterMap.put(Dimensions.DIMENSION_1009, HitParameter.CampaignKeyword);
        parameterMap.put(Dimensions.DIMENSION_1010, HitParameter.CampaignContent);

        config = new State();

        //initialize all the synchronization locks
        locks = new ArrayList<>();
        // Three lock objects are created once, and this same list is handed to every task created
        // below, so all tasks share them.
        for (int k = 0; k < 3; k++) {
            locks.add(new Object());
        }
    }

    /**
     * Only the first set bit is tested, in the order dimensions, UUID, CID. For example, flags 5
     * returns acceptCookies and ignores the CID bit. A UUID query returns anonymizeIp, which
     * starts false, and a mask with no known bit returns false.
     */
    private boolean hasFlag(int flags) {
        if ((flags & COOKIE_CUSTOM_DIMENSIONS) == COOKIE_CUSTOM_DIMENSIONS)
            return config.acceptCookies;
        if ((flags & COOKIE_UUID) == COOKIE_UUID)
            return config.anonymizeIp;
        if ((flags & COOKIE_CID) == COOKIE_CID)
            return config.dispatchEnabled;
        return false;
    }

    /**
     * Flags are only ever set to true here, and bits other than 1, 2 and 4 are ignored.
     */
    public final void enableCookieFlags(final int flags) {
        if ((flags & COOKIE_CID) == COOKIE_CID)
            config.cidCookieEnabled = true;
        if ((flags & COOKIE_CUSTOM_DIMENSIONS) == COOKIE_CUSTOM_DIMENSIONS)
            config.dimensionsEnabled = true;
        if ((flags & COOKIE_UUID) == COOKIE_UUID)
            config.uuidCookieEnabled = true;

    }

    public final void setCookies(final String domain, final String name) {
        final CookieManager cookieManager = CookieManager.getInstance();
        // Cookies are accepted before either cookie is written.
        cookieManager.setAcceptCookie(true);
        if (config.cidCookieEnabled) {
            //sync the cookie cid
            cookieManager.setCookie(domain, name + "=" + getGoogleTracker().get("&cid"));
        }
        // When the UUID cookie is off, the listener in parameter is called instead of a sync task,
        // so parameter must be set beforehand.
        if (config.uuidCookieEnabled) {
            //cookie for user visit
            // The max-age is 30 days in seconds: 30 * 24 * 60 * 60 = 2,592,000.
            cookieManager.setCookie(domain, "td_uuid_cookie" + "=" + EventTracker.getInstance().getSessionId() + "; max-age=" + 30 * 24 * 60 * 60);
            // The sync task receives this tracker and the domain and runs on the shared executor
            // rather than on the caller's thread.
            TaskExecutor.getInstance().executor.execute(new CookieSyncTask(this, domain));
        } else {
            parameter.onDispatched();
        }
    }

    /**
     * Helper method to set the visitor identifier for this user.
     */
    public static void setVisitorId(String id) {

        AudienceManager.getInstance();
        VisitorInfoCallback infoCallback = new VisitorInfoCallback();
        Identity.appendVisitorInfoForURL(id, infoCallback);
    }

    /**
     * Static method to get the google impl tracker.
     *
     * @return the shared google tracker
     */
    public static com.google.android.gms.analytics.Tracker getGoogleTracker() {
        TrackerManager.getInstance();
        return TrackerManager.tracker;
    }

    public final void sendHit(Map<String, String> params) {
        int cookieFlags = COOKIES_NONE;
        // sendHit never adds COOKIE_UUID; at most it sends 4 + 1 = 5.
        if (config.dimensionsEnabled && hasFlag(COOKIE_CUSTOM_DIMENSIONS)) {
            cookieFlags += COOKIE_CUSTOM_DIMENSIONS;
        }
        if (config.cidCookieEnabled && hasFlag(COOKIE_CID)) {
            cookieFlags += COOKIE_CID;
        }
        // This removes any entry with a null key before the map is handed to the background task.
        params.remove(null);
        TaskExecutor.getInstance().executor.execute(new EventHitTask(params, cookieFlags, locks));
    }

    public final void sendCustomHit(Map<Integer, String> params) {
        int cookieFlags = COOKIES_NONE;
        // Unlike the other send methods, this one skips hasFlag. With all three kinds enabled the
        // mask is 1 + 4 + 2 = 7, whatever acceptCookies, anonymizeIp or dispatchEnabled hold.
        if (config.cidCookieEnabled)
            cookieFlags = COOKIES_NONE + COOKIE_CID;

        if (config.dimensionsEnabled)
            cookieFlags = cookieFlags + COOKIE_CUSTOM_DIMENSIONS;

        if (config.uuidCookieEnabled)
            cookieFlags = cookieFlags + COOKIE_UUID;

        params.remove(null);
        TaskExecutor.getInstance().executor.execute(new CustomDimensionTask(params, cookieFlags, locks));
    }

    public final void sendDimensionsHit(Map<Integer, String> params) {
        int cookieFlags = COOKIES_NONE;
        if (config.cidCookieEnabled && hasFlag(COOKIE_CID)) {
            cookieFlags += COOKIE_CID;
        }
        if (config.dimensionsEnabled && hasFlag(COOKIE_CUSTOM_DIMENSIONS)) {
            cookieFlags += COOKIE_CUSTOM_DIMENSIONS;
        }
        // This requires both uuidCookieEnabled and anonymizeIp, since hasFlag answers a UUID query
        // with anonymizeIp.
        if (config.uuidCookieEnabled && hasFlag(COOKIE_UUID)) {
            cookieFlags += COOKIE_UUID;
        }
        params.remove(null);
        TaskExecutor.getInstance().executor.execute(new PageViewTask(params, cookieFlags, locks));
    }

    /**
     * setCookies only calls the no-argument onDispatched; the path variant is not called anywhere
     * in this class.
     */
    public interface DispatchListener {

        void onDispatched();

        void onDispatched(String path);

    }

    /**
     * This field must stay volatile for the double-checked locking in getInstance. The constructor
     * also reads it to reject a second direct construction.
     */
    public static volatile Tracker instance = null;
}
