/*
 * Turns an FCM data message into a device notification and reports the outcome to a server over
 * HTTPS. sendNotification reads string fields from the message data and downloads the optional
 * icon and picture. It picks a result code from the notification settings and the download
 * outcome, then sends that code to the receive report URL. Only a success code with an HTTP 200
 * reply leads to a posted notification, whose tap and optional reject button broadcast to
 * NotificationReceiver with the needed URLs. The sendRegistrationToServer overloads report the
 * push token and device details, and every network call blocks the calling thread.
 */
package com.wellevel.pamplib;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;

import androidx.annotation.Keep;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.RemoteMessage;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * FCM 데이터 메시지로 푸시 알림을 표시하고, 수신 결과와 토큰을 서버에 보고한다.
 */
@Keep // Prevent obfuscate by ProGuard
public class FirebaseReceiver {

    /**
     * Base URL for registration; sendRegistrationToServer appends "/reg/" and the Base64 package
     * name to it.
     */
    final private String IPS_BIZMSG_API = "https://push-api.example";
    /**
     * Sent as the libVersion query parameter when registering.
     */
    final private String LIB_VERSION = "1.0";

    public void sendNotification(Context context, RemoteMessage message) {
        String title = "";
        String body = "";
        String openType = "";
        String iconUrl = "";
        String imageUrl = "";
        String receiveReportUrl = "";
        String rejectReportUrl = "";
        String rejectComment = "";
        String rejectToast = "";
        String openUrl = "";
        String openReportUrl = "";

        Map<String, String> data = message.getData();
        // Random id from 0 to 999999, used both to post the notification and as the notiId extra
        // of the reject intent.
        int notiId = (int) (Math.random() * 1000000);

        // Each field stays "" when its key is absent, so the later length checks and URL
        // concatenation see empty text.
        if (data.containsKey("title")) {
            title = data.get("title");
        }
        if (data.containsKey("body")) {
            body = data.get("body");
        }
        if (data.containsKey("openType")) {
            openType = data.get("openType");
        }
        if (data.containsKey("iconUrl")) {
            iconUrl = data.get("iconUrl");
        }
        if (data.containsKey("imageUrl")) {
            imageUrl = data.get("imageUrl");
        }
        if (data.containsKey("receiveReportUrl")) {
            receiveReportUrl = data.get("receiveReportUrl");
        }
        if (data.containsKey("rejectReportUrl")) {
            rejectReportUrl = data.get("rejectReportUrl");
        }
        if (data.containsKey("rejectComment")) {
            rejectComment = data.get("rejectComment");
        }
        if (data.containsKey("rejectToast")) {
            rejectToast = data.get("rejectToast");
        }
        if (data.containsKey("openUrl")) {
            openUrl = data.get("openUrl");
        }
        if (data.containsKey("openReportUrl")) {
            openReportUrl = data.get("openReportUrl");
        }

        // 단말 액션 처리
        String result = "";
        // These stay null when no URL was given or the download failed; the builder then skips the
        // large icon, and the style falls back to text.
        Bitmap iconBitmap = null;
        Bitmap imageBitmap = null;

        // 알림 허용여부 확인 (에러코드 F02)
        boolean allowSlideNoti = areNotificationsEnabled(context, "com.wellevel.pamp");
        if (allowSlideNoti) {
            // Result codes: S01 means every supplied image URL downloaded, F01 means at least one
            // failed, S02 means no image URL was sent, and F02 means notifications are off.
            if ( (iconUrl != null && iconUrl.length() > 0) || (imageUrl != null && imageUrl.length() > 0) ) {
                // 아이콘, 이미지 수신 (에러코드 S01, F01)
                boolean getIcon = true;
                // Both flags start true, so an image URL that was never supplied does not count as
                // a failure.
                boolean getImage = true;

                if (iconUrl != null && iconUrl.length() > 0) {
                    iconBitmap  = getImageFromURL(iconUrl);
                    if (iconBitmap == null) {
                        getIcon = false;
                    }
                }

                if (imageUrl != null && imageUrl.length() > 0) {
                    imageBitmap  = getImageFromURL(imageUrl);
                    if (imageBitmap == null) {
                        getImage = false;
                    } else {
                        // Only the big picture is reshaped to the 2.5:1 banner shape; the icon is
                        // used as downloaded.
                        imageBitmap = resizeBitmap(imageBitmap);
                    }
                }

                if (getIcon && getImage) {
                    result = "S01";
                } else {
                    result = "F01";
                }
            } else {
                result = "S02";
            }
        } else {
            result = "F02";
        }

        // 수신보고 전송
        boolean sendResult = responseServer(receiveReportUrl + "&result=" + result);

        // 푸시알림 표시 (정상수신인 경우에만)
        if (result.startsWith("S") && sendResult) {
            NotificationCompat.Style notiStyle;
            // A downloaded picture selects the big-picture layout with the body as its summary;
            // otherwise the expanded view shows the full body text.
            if (imageBitmap != null) {
                NotificationCompat.BigPictureStyle pictureStyle = new NotificationCompat.BigPictureStyle();
                // The picture is set by writing the style's field directly, not through a setter.
                pictureStyle.mPicture = imageBitmap;
                notiStyle = pictureStyle
                        .bigLargeIcon(iconBitmap)
                        .setBigContentTitle(title)
                        .setSummaryText(body);
            } else {
                notiStyle = new NotificationCompat.BigTextStyle()
                        .setBigContentTitle(title)
                        .bigText(body);
            }

            // 본문영역 클릭에 대한 인텐트 설정
            Intent intentOpen = new Intent(context, NotificationReceiver.class);
            // NotificationReceiver gets this action string for a tap and a different one for the
            // reject button.
            intentOpen.setAction("com.wellevel.pamp.OPEN");

            intentOpen.putExtra("openType", openType);

            intentOpen.putExtra("openUrl", openUrl);
            intentOpen.putExtra("openReportUrl", openReportUrl);

            intentOpen.putExtra("title", title);

            // A fresh random request code keeps this PendingIntent apart from other notifications'
            // intents. FLAG_CANCEL_CURRENT replaces any existing one with the same code, so the
            // extras are always current.
            PendingIntent pIntentOpen = PendingIntent.getBroadcast(context,
                    (int) (Math.random() * 1000000), intentOpen, PendingIntent.FLAG_CANCEL_CURRENT);

            // The small icon is the host app's icon resource. The channel id matches the channel
            // created below on Android O and later.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.wellevel.pamp")
                    .setSmallIcon(context.getApplicationInfo().icon)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true);
            builder.mContentIntent = pIntentOpen; // 본문 클릭시 pendingIntent
            builder = builder
                    .setStyle(notiStyle)
                    .setWhen(System.currentTimeMillis());

            if (iconBitmap != null) {
                builder.setLargeIcon(iconBitmap);
            }

            // 액션버튼 클릭에 대한 인텐트 설정
            if (rejectReportUrl.length() > 0 && rejectComment.length() > 0 && rejectToast.length() > 0) {
                Intent intentReject = new Intent(context, NotificationReceiver.class);
                intentReject.setAction("com.wellevel.pamp.REJECT");
                // Gives the receiver the id this notification is posted under.
                intentReject.putExtra("notiId", notiId);
                intentReject.putExtra("rejectReportUrl", rejectReportUrl);
                intentReject.putExtra("rejectToast", rejectToast);
                PendingIntent pIntentReject = PendingIntent.getBroadcast(context,
                        (int) (Math.random() * 1000000), intentReject, PendingIntent.FLAG_CANCEL_CURRENT);

                builder.addAction( 0,
                        rejectComment,
                        pIntentReject);
            }

            NotificationManager notiManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Oreo 채널설정
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel is created once with default importance; an existing channel is left
                // as is, along with any importance the user set on it.
                if (notiManager.getNotificationChannel("com.wellevel.pamp") == null) {
                    final NotificationChannel channel = new NotificationChannel("com.wellevel.pamp", "PAMP", NotificationManager.IMPORTANCE_DEFAULT);
                    notiManager.createNotificationChannel(channel);
                }
            }
            // On O and later the channel must exist before this call for the notification to be
            // shown, which is why the channel step comes first.
            notiManager.notify(notiId, builder.build());
        }
    }

    /**
     * 푸시 알림 수신 여부
     */
    private boolean areNotificationsEnabled(Context context, String channelId) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // 개별 채널 알림 수신 여부 확인
            final NotificationChannel channel = manager.getNotificationChannel(channelId);
            // True only when the channel exists and its importance is IMPORTANCE_NONE; a channel
            // that was never created counts as allowed.
            final boolean channelEnabled = channel != null && channel.getImportance() == NotificationManager.IMPORTANCE_NONE;

            // 전체 알림 수신 여부 확인
            final boolean manageEnabled = manager.areNotificationsEnabled();

            // Both checks must pass. A channel at default importance with app notifications on
            // gives true; turning either one off gives false.
            return !channelEnabled && manageEnabled;
        } else {
            // Before Android O there are no channels, so only the app-wide setting applies.
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }

    }

    /**
     * 이미지 샘플링 크기 계산
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // The source size comes from options, so outWidth and outHeight must already be filled in.
        final int height = options.outHeight;
        final int width = options.outWidth;
        // Stays 1 when the image already fits within the requested size.
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // The value doubles while both halved sides still meet the request. For 4000x3000 with
            // 1000x750 requested, the halves are 2000x1500; the loop passes at 1 and 2, stops at 4
            // (500 < 1000) and returns 4.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * UrlSafe Base64 인코딩
     */
    private String encodeBase64UrlSafe(String text) {
        byte[] data;

        try {
            // An encoding failure returns "", which would leave the registration path ending in
            // "/reg/".
            data = text.getBytes("UTF-8");
        } catch (Exception e) {
            return "";
        }

        // URL_SAFE uses - and _ in place of + and /, so the text can form a single URL path
        // segment. NO_WRAP keeps it on one line, and = padding is kept.
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /**
     * 이미지 수신
     */
    private Bitmap getImageFromURL(String urlText) {
        HttpsURLConnection conn = null;
        BufferedInputStream bis = null;
        Bitmap bitmap = null;

        try {
            // TLS 1.2 강제 설정
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            // Null key and trust managers make the context use the platform defaults.
            sslContext.init(null, null, new SecureRandom());

            URL url = new URL(urlText);
            // Because of the cast, only https URLs work: an http URL throws ClassCastException,
            // and the catch turns that into null.
            conn = (HttpsURLConnection) url.openConnection();

            conn.setDoInput(true);
            conn.setConnectTimeout(3000);   // 3초
            conn.setRequestMethod("GET");
            conn.setSSLSocketFactory(sslContext.getSocketFactory());

            conn.connect();

            bis = new BufferedInputStream(conn.getInputStream());

            // decodeStream returns null for data it cannot decode, so a non-image reply also
            // counts as a failed download.
            bitmap = BitmapFactory.decodeStream(bis);

            bis.close();

        } catch (Exception e) {
            // Any failure, on the network or in decoding, returns null; the finally block still
            // disconnects.
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return bitmap;
    }

    /**
     * Keeps the width and scales the height to reach a 2.5:1 banner, squeezing rather than
     * cropping. For example, 1000x800 becomes 1000x400, while 3000x1000 (ratio 3) is returned
     * unchanged.
     */
    private Bitmap resizeBitmap(Bitmap srcBitmap) {
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();

        // 가로:세로 비율이 2.5:1 을 넘으면 그대로 사용
        if ((float) width / height > 2.5) return srcBitmap;

        // 가로 길이를 유지하고 2.5:1 비율로 맞춤
        return Bitmap.createScaledBitmap(srcBitmap, width, (int) (width / 2.5), true);
    }

    /**
     * The target is 1500x600, cut down to a short source side while keeping 2.5:1. For example,
     * 1200x800 takes the width branch and becomes 1200x480, and 2000x400 takes the height branch
     * and becomes 1000x400.
     */
    private Bitmap resizeBitmap2(Bitmap srcBitmap) {
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();

        // 이미지 리사이즈 조건 및 치수 (px단위)
        final float maxLength = 1500; // 장축 1500px
        final float minLength = 600;  // 단축 600px
        final float ratio = 2.5f;  // 1500:600 = 2.5:1

        float maxRet = maxLength;
        float minRet = minLength;
        // When both sides are large enough, the fixed 1500x600 target is used whatever the
        // source's own aspect.
        if (width >= 1500 && height >= 600) {
            maxRet = maxLength;
            minRet = minLength;
        } else if (width >= 1500 && height < 600) {
            minRet = height;
            maxRet = minRet * ratio;
        } else if (width < 1500 && height >= 600) {
            maxRet = width;
            minRet = maxRet / ratio;
        } else if (width < 1500 && height < 600){
            if (width / height > ratio) {
                minRet = height;
                maxRet = minRet * ratio;
            } else {
                maxRet = width;
                minRet = maxRet / ratio;
            }
        }

        // The width is maxRet and the height is minRet, with fractions dropped by the int cast.
        return Bitmap.createScaledBitmap(srcBitmap, (int) maxRet, (int) minRet, true);
    }

    /**
     * 서버 응답
     */
    private boolean responseServer(String urlText) {
        HttpsURLConnection conn = null;
        boolean isNetworkOK = false;

        try {
            // TLS 1.2 강제 설정
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null,null,new SecureRandom());

            URL url = new URL(urlText);
            conn = (HttpsURLConnection) url.openConnection();

            conn.setDoInput(true);
            conn.setConnectTimeout(3000);   // 3초
            conn.setRequestMethod("GET");
            conn.setSSLSocketFactory(sslContext.getSocketFactory());

            // getResponseCode opens the connection itself, so no connect() call is needed here.
            int responseCode = conn.getResponseCode();
            // Only 200 counts. Any other code, or any exception from a bad URL, the cast or the
            // network, leaves false, and this blocks the notification in sendNotification.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                isNetworkOK = true;
            }

        } catch (Exception e) {
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return isNetworkOK;
    }

    /**
     * 등록 정보 전송
     */
    private boolean sendRegistrationToServer(Context context, String token, String adid, String phoneNumber, final String marketPushYn) {
        HttpsURLConnection conn = null;
        boolean isNetworkOK = false;
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();

        // The package name is Base64-encoded so it fits in the path as a single segment.
        String base64AppName = encodeBase64UrlSafe(packageName);
        String urlText = IPS_BIZMSG_API + "/reg/" + base64AppName;

        // 앱 버전
        String appVersion = "UNKNOWN";
        try {
            // appVersion stays "UNKNOWN" if the package lookup throws.
            appVersion = packageManager.getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {}

        // 이동통신사코드
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Reads the operator code string of the current network, which can be empty when the
        // device is on no network.
        String operator = telephonyManager.getNetworkOperator();

        // Three specific operator codes map to "001", "002" and "003"; any other code, or none at
        // all, is sent as "999".
        if (operator != null && operator.length() > 0) {
            if (operator.equals("45005") ) {
                operator = "001";
            } else if (operator.equals("45008") ) {
                operator = "002";
            } else if (operator.equals("45006") ) {
                operator = "003";
            } else {
                operator = "999";
            }
        } else {
            operator = "999";
        }

        // 안드로이드 OS버전
        String osVersion = Build.VERSION.RELEASE;

        // 안드로이드 단말명
        String deviceName = Build.MODEL;

        // appendQueryParameter percent-encodes each value, so a model name with spaces arrives as
        // one parameter. osType is always "001".
        Uri.Builder builder = Uri.parse(urlText).buildUpon()
                .appendQueryParameter("token", token)
                .appendQueryParameter("appVersion", appVersion)
                .appendQueryParameter("telecomCode", operator)
                .appendQueryParameter("osType", "001")
                .appendQueryParameter("osVersion", osVersion)
                .appendQueryParameter("modelName", deviceName)
                .appendQueryParameter("libVersion", LIB_VERSION)
                .appendQueryParameter("marketPushYn", marketPushYn);

        // 전화번호가 있을 때만 추가
        if (phoneNumber != null && phoneNumber.length() > 0) {
            builder.appendQueryParameter("mobileNo", phoneNumber);
        }

        // 광고아이디가 있을 때만 추가
        if (adid != null && adid.length() > 0) {
            builder.appendQueryParameter("adid", adid);
        }

        Uri uri = builder.build();

        try {
            // TLS 1.2 강제 설정
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null,null,new SecureRandom());

            URL url = new URL(uri.toString());
            conn = (HttpsURLConnection) url.openConnection();

            conn.setDoInput(true);
            conn.setConnectTimeout(3000);   // 3초
            conn.setRequestMethod("GET");
            conn.setSSLSocketFactory(sslContext.getSocketFactory());

            // Success needs both HTTP 200 and a non-empty token. An empty token still sends the
            // request, but the method then returns false.
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                if (token != null && token.length() > 0) {
                    isNetworkOK = true;
                }
            }

        } catch (Exception e) {
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return isNetworkOK;
    }

    /**
     * FCM 갱신 토큰 처리
     */
    public boolean sendRegistrationToServer(Context context, String token) {
       // Token-refresh form: it sends no adid or phone number, and marketPushYn is "X" rather than
       // the "Y" or "N" of the other overload.
       return sendRegistrationToServer(context, token, null, null, "X");
    }

    /**
     * FCM 갱신 토큰 처리
     */
    public boolean sendRegistrationToServer(Context context, String token, String adid, String mobileNo, boolean marketPushYn) {
       // Maps the boolean consent to "Y" or "N"; adid and mobileNo are added only when they are
       // non-empty.
       return sendRegistrationToServer(context, token, adid, mobileNo, marketPushYn ? "Y" : "N");
    }
}
