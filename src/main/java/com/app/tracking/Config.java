package com.app.tracking;

import android.app.Application;
import android.content.Context;

/**
 * Plain public fields with no validation. Unset strings stay null and debugEnabled starts
 * false.
 */
public final class Config {
    /**
     * The context to the Application.
     */
    public Context context;
    public Application application;
    public String trackingId;

    public String adobeAppId;
    public String eventApiKey;
    /**
     * End point url
     */
    public String endpoint = "https://ap02.in.treasuredata.com/";
    public String eventTable;
    public String eventDatabase;


    public boolean debugEnabled;
}
