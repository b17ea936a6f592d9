/*
 * Handles the two broadcast actions a push notification sends, and ignores any other action. OPEN
 * reports to openReportUrl and then starts a browser or the app. REJECT reports to
 * rejectReportUrl, cancels the notification by notiId and may show a toast. Reports run on a new
 * thread, so the network call leaves onReceive.
 */
package com.wellevel.pamplib;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.annotation.Keep;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 푸시 알림의 본문 클릭(OPEN)과 수신거부 버튼(REJECT)을 처리하고, 결과를 서버에 보고한다.
 * openType "2"는 openUrl을 브라우저로 열고, 그 밖에는 앱을 실행하며 openUrl을 이동할 주소로 넘긴다.
 */
@Keep // Prevent obfuscate by ProGuard
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.wellevel.pamp.OPEN".equals(action)) {
            report(intent.getStringExtra("openReportUrl"));
            open(context, intent.getStringExtra("openType"), intent.getStringExtra("openUrl"));
        } else if ("com.wellevel.pamp.REJECT".equals(action)) {
            report(intent.getStringExtra("rejectReportUrl"));
            NotificationManager notiManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notiManager.cancel(intent.getIntExtra("notiId", 0));
            String rejectToast = intent.getStringExtra("rejectToast");
            if (rejectToast != null && rejectToast.length() > 0) {
                Toast.makeText(context, rejectToast, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void open(Context context, String openType, String openUrl) {
        boolean hasUrl = openUrl != null && openUrl.length() > 0;
        Intent intent;
        // Only openType 2 with a non-empty URL opens a view intent; openType 2 without a URL falls
        // back to launching the app.
        if ("2".equals(openType) && hasUrl) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(openUrl));
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent == null) {
                return;
            }
            if (hasUrl) {
                intent.putExtra("extra_url_redirection_target", openUrl);
            }
        }
        // NEW_TASK is needed because a receiver's context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 보고 URL 호출 (백그라운드)
     */
    private void report(final String urlText) {
        if (urlText == null || urlText.length() == 0) {
            return;
        }
        // goAsync keeps the broadcast open after onReceive returns, until finish runs in the
        // thread's finally whatever the request's outcome. The null check covers a call made when
        // no broadcast is in progress.
        final PendingResult pendingResult = goAsync();
        new Thread(() -> {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(urlText).openConnection();
                conn.setConnectTimeout(3000);   // 3초
                conn.setRequestMethod("GET");
                // Only the response code is read; that sends the GET and waits for the answer, and
                // the body is ignored.
                conn.getResponseCode();
            } catch (Exception e) {
                // 보고 실패는 무시
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
                if (pendingResult != null) {
                    pendingResult.finish();
                }
            }
        }).start();
    }
}
