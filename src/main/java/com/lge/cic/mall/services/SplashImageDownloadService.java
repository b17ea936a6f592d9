/*
 * Background job that fetches the splash image config and stores it in Realm as a new icon
 * schedule when its revision is newer than any stored one. It then downloads each image to its
 * revision-scoped local path. IntentService runs onHandleIntent on a worker thread, which is where
 * the blocking Retrofit and OkHttp calls run. A failed request, a missing field or a Realm error
 * ends the run quietly, and downloads stop at the first failure.
 */
package com.lge.cic.mall.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.lge.cic.mall.database.model.IconEntry;
import com.lge.cic.mall.database.model.IconSchedule;
import com.lge.cic.mall.network.OkHttpClientFactory;
import com.lge.cic.mall.network.download.DownloadStatus;
import com.lge.cic.mall.network.download.DownloadTask;
import com.lge.cic.mall.network.download.Downloader;
import com.lge.cic.mall.network.model.ImageInfo;
import com.lge.cic.mall.network.model.RevisionInfo;
import com.lge.cic.mall.network.adapter.DateAdapter;
import com.lge.cic.mall.network.response.ConfigResponse;
import com.lge.cic.mall.network.retrofit.ConfigService;
import com.lge.cic.mall.util.StringUtils;
import com.squareup.moshi.Moshi;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.exceptions.RealmException;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

public class SplashImageDownloadService extends IntentService {
    /**
     * Built once in onCreate and reused for every intent handled.
     */
    private Retrofit retrofit;

    public SplashImageDownloadService() {
        super("SplashImageDownloadService");
    }

    /**
     * Entry point for callers; repeated calls queue further runs on the same worker.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SplashImageDownloadService.class);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering DateAdapter lets Moshi turn the meta start and expire strings into Date
        // fields.
        Moshi moshi = new Moshi.Builder().add(new DateAdapter()).build();
        this.retrofit = new Retrofit.Builder().client(OkHttpClientFactory.newClientBuilder().build())
                                              .baseUrl("https://api.example/APP/")
                                              .addConverterFactory(MoshiConverterFactory.create(moshi)).build();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ConfigService service = retrofit.create(ConfigService.class);
        Call<ConfigResponse> requestor = service.splashImageContainer();
        Response<ConfigResponse> responses;
        try {
            // Any exception from the synchronous call, whether from the network or from parsing,
            // ends the run without a retry.
            responses = requestor.execute();
        } catch (Exception e) {
            return;
        }
        if (!responses.isSuccessful())
            return;
        ConfigResponse result = responses.body();
        if (result.images == null || result.images.isEmpty())
            return;
        RevisionInfo revision = result.firstRevision();
        if (revision == null) {
            return;
        }
        // A schedule needs a positive revision and both dates, so for example revision 0 or a
        // missing expire date aborts the run.
        if (revision.revision <= 0 || revision.startDate == null || revision.expireDate == null)
            return;
        try {
            // firstRevision is read again here and returns the same entry that was checked above.
            Realm optimized = Realm.getDefaultInstance();
            RevisionInfo info = result.firstRevision();
            int index = info.revision;
            // Sorted by revision in descending order, so element 0 holds the highest stored
            // revision.
            RealmResults<IconSchedule> indexed_old_schedules = optimized.where(IconSchedule.class)
                                                              .sort("revision", Sort.DESCENDING).findAll();
            // a schedule with the same or a newer revision is already stored
            if (!indexed_old_schedules.isEmpty() && indexed_old_schedules.get(0).realmGet$revision() >= index) {
                // Nothing is written in this case, but the run still goes on to downloadImages.
                optimized.close();
            } else {
                // The entries and the schedule are created inside one transaction and committed
                // together.
                optimized.beginTransaction();
                RealmList<IconEntry> entries = new RealmList<>();
                for (ImageInfo icon : result.images) {
                    IconEntry entry = optimized.createObject(IconEntry.class);

                    String name = icon.url;

                    if (!StringUtils.isEmpty(entry.realmGet$path()) && !entry.realmGet$name().equals(name)) {
                        // remove previous icon if the name is different.
                        entry.icon = null;
                    }

                    entry.setName(name);
                    // The path includes the new revision, so each revision's images go into their
                    // own folder.
                    entry.setPath(icon.getLocalPath(getApplicationContext(), index));
                    entries.add(entry);
                }

                // The schedule links to every entry created in this run and carries the start and
                // end dates from meta.
                IconSchedule scheduled = optimized.createObject(IconSchedule.class);
                scheduled.setIndex(info.revision);
                scheduled.setStartDate(info.startDate);
                scheduled.setEndDate(info.expireDate);
                scheduled.setItems(entries);
                optimized.commitTransaction();
                optimized.close();
            }
        } catch (RealmException e) {
            // A Realm failure skips the downloads.
            return;
        }
        // Reached both for a new schedule and for an already stored revision; Downloader skips
        // files whose size already matches.
        downloadImages(result);
    }

    /**
     * Downloads images in list order with one Downloader and returns false at the first task that
     * does not end Completed, so later images are not attempted.
     */
    private boolean downloadImages(ConfigResponse original) {
        Downloader downloader = new Downloader(getApplicationContext());
        // onHandleIntent has already checked that firstRevision is not null before it calls this.
        final int revision = original.firstRevision().revision;

        for (ImageInfo target : original.images) {
            String url = target.url;
            // Gives the same hash-and-revision path stored in the IconEntry, so the database
            // points at these files.
            String path = target.getLocalPath(getApplicationContext(),
                revision);
            DownloadTask request = new DownloadTask(url, path);
            downloader.download(request);
            if (request.status != DownloadStatus.Completed)
                return false;
        }
        return true;
    }
}
