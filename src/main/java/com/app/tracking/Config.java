package com.app.tracking;

import android.app.Application;
import android.content.Context;

/**
 * Plain public fields with no validation. Unset strings stay null and dispatchEnabled starts
 * false.
 */
public final class Config {
    /**
     * The context to the Application.
     */
    public Context context;
    public Application application;
    public String clientId;

    public String userId;
    public String sessionId;
    /**
     * End point url
     */
    public String endpoint = "https://ap02.in.treasuredata.com/";
    public String appKey;
    public String region;


    public boolean dispatchEnabled;
}
