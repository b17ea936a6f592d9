/*
 * Receives Firebase push tokens and messages. A new token is registered through FirebaseReceiver
 * and stored in the application's preferences. An incoming message with data goes to
 * FirebaseReceiver when it carries a PAMP key. Otherwise its type field picks a handler: function
 * messages can start the splash image download service, and plain messages become a system
 * notification that opens the splash or main web screen, optionally with a downloaded big picture.
 * Messages of unknown type, or with no data, are dropped.
 */
package com.lge.cic.mall.firebase;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.wellevel.pamplib.FirebaseReceiver;
import com.lge.cic.mall.R;
import com.lge.cic.mall.activities.MainWebActivity;
import com.lge.cic.mall.activities.SplashActivity;
import com.lge.cic.mall.app.MyApplication;
import com.lge.cic.mall.services.SplashImageDownloadService;
import com.lge.cic.mall.util.StringUtils;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Firebase Messaging Service
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

  @Override
  public final void onNewToken(String refreshedToken) {
    super.onNewToken(refreshedToken);
    // The stored advertising id may be absent, in which case null is passed on together with the
    // token.
    String adid = ((MyApplication) getApplication()).preferences
        .getString("pref_google_adid", null);
    FirebaseReceiver receiver = new FirebaseReceiver();
    // Registers the token first, then saves it with commit, which writes synchronously before this
    // callback returns.
    receiver.sendRegistrationToServer(getApplicationContext(), refreshedToken, adid, null, true);
    ((MyApplication) getApplication()).preferences
        .edit()
        .putString("pref_fcm_token", refreshedToken)
        .commit();
  }

  @Override
  public final void onMessageReceived(RemoteMessage remoteMessage) {
    String from = remoteMessage.bundle.getString("from");
    final Map<String, String> data = remoteMessage.getData();
    MyApplication application = (MyApplication) getApplication();
    // Parsed before the size check; a missing type key gives UNKNOWN, so a payload without one
    // ends in the default branch.
    MessageType type = MessageType.fromCode(data.get("type"));

    if (remoteMessage.getData().size() > 0) {
      // A PAMP key takes precedence over the type field and ends handling here.
      if (remoteMessage.getData().containsKey("PAMP")) {
        FirebaseReceiver receiver = new FirebaseReceiver();
        receiver.sendNotification(getApplicationContext(), remoteMessage);
        return;
      }

      MessageHandler messageHandler;
      switch (type) {
        case MESSAGE:
          messageHandler = new NotificationMessageHandler(application);
          break;
        case FUNCTION:
          messageHandler = new FunctionMessageHandler(application);
          break;
        // Unknown types are dropped without a notification.
        case UNKNOWN:
        default:
          return;
      }

      messageHandler.handle(getApplicationContext(), data);
    }
  }

  /**
   * Handles function messages by dispatching on the function key; only the splash image update has
   * an action.
   */
  static final class FunctionMessageHandler implements MessageHandler {

    MyApplication application;

    public FunctionMessageHandler(MyApplication application) {
      this.application = application;
    }

    @Override
    public final void handle(Context context, Map<String, String> data) {
      FunctionType type = FunctionType.fromCode(data.get("function"));
      if (type == FunctionType.UNKNOWN) {
        return;
      }

      switch (type) {
        case SPLASH_IMAGE_UPDATED:
          // Starts the download with the application object rather than the caller's context.
          SplashImageDownloadService.start(application);
          break;
      }
    }
  }

  /**
   * Turns a message payload into a system notification whose tap opens the app, using default
   * texts for missing fields.
   */
  static final class NotificationMessageHandler implements MessageHandler {

    MyApplication application;

    public NotificationMessageHandler(MyApplication application) {
      this.application = application;
    }

    @Override
    public final void handle(Context context, Map<String, String> data) {
      String ticker = data.get("ticker");
      String title = data.get("title");
      String content = data.get("contents");
      String imageUrl = data.get("imageUrl");
      String redirectionUrl = data.get("linkUrl");
      boolean isExternalLink = Boolean.parseBoolean(data.get("external"));

      // Empty or missing texts fall back to string resources, so the notification always has a
      // ticker, title and content.
      if (StringUtils.isEmpty(ticker)) {
        ticker = context.getString(R.string.notification_ticker);
      }
      if (StringUtils.isEmpty(title)) {
        title = context.getString(R.string.notification_title);
      }
      if (StringUtils.isEmpty(content)) {
        content = context.getString(R.string.notification_content);
      }

      // This sound is applied only on the pre-O path; on O and later, sound comes from the channel
      // and the notification defaults.
      Uri uri = RingtoneManager
          .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

      Intent intent = new Intent();
      boolean isAppOnForeground = isAppInForeground(context, "com.lge.cic.mall");

      // A random request code keeps each PendingIntent distinct, so a later notification does not
      // overwrite the extras of an earlier one.
      int code = new Random().nextInt();

      // With no link, the app relaunches from the splash screen like a launcher tap. With a link,
      // the target URL travels as an extra. The main web screen opens directly only when the app
      // is already in front; otherwise the splash screen receives the link first.
      if (StringUtils.isEmpty(redirectionUrl)) {
        intent.setClass(context, SplashActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
      } else {
        Bundle bundle = new Bundle();
        bundle.putString("extra_url_redirection_target", redirectionUrl);
        if (isAppOnForeground) {
          intent.setClass(context, MainWebActivity.class);
        } else {
          intent.setClass(context, SplashActivity.class);
        }
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target at the top of the
        // stack instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtras(bundle);
      }

      // ONE_SHOT lets the intent fire only once.
      PendingIntent activityIntent = PendingIntent
          .getActivity(context, code, intent, PendingIntent.FLAG_ONE_SHOT);

      // Android O and later require a notification channel; creating the same channel id again on
      // each message keeps the existing channel.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        String CHANNEL_ID = "wellevel";// The id of the channel.
        CharSequence name = "Example Portal";// The user-visible name of the channel.
        String description = "Example Portal 복지포털 앱";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;

        NotificationManager mNotificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel mChannel =
            new NotificationChannel(CHANNEL_ID, name, importance);

// Configure the notification channel.
        mChannel.setDescription(description);

        mChannel.enableLights(true);

        mChannel.enableVibration(true);
        mChannel.setShowBadge(false);
        mChannel.setVibrationPattern(new long[]{100, 200, 100, 200});

        mNotificationManager.createNotificationChannel(mChannel);

        NotificationCompat.Builder notificationBuilder =
            new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_system)
                .setContentTitle(title)
                .setContentText(content);
        notificationBuilder.mChannelId = CHANNEL_ID;

        notificationBuilder = notificationBuilder.setAutoCancel(true);
        notificationBuilder.mContentIntent = activityIntent;

        //Set vibrate and sound
        notificationBuilder.mNotification.defaults = Notification.DEFAULT_VIBRATE
            | Notification.DEFAULT_SOUND;

        // Picasso's get() downloads synchronously on the current thread; a failed download is
        // ignored and the notification is shown without the picture.
        if (!StringUtils.isEmpty(imageUrl)) {
          // 이미지 url이 들어옴 다운으로드하여 카드형 이미지를 표시함.
          Bitmap bnImg = null;
          try {
            bnImg = Picasso.with(context).load(imageUrl).get();
          } catch (IOException e) {
          }

          // 이미지 url 제공시에는 카드형 알림 표시
          if (bnImg != null) {
            NotificationCompat.BigPictureStyle bigPictureStyle =
                new NotificationCompat.BigPictureStyle();
            bigPictureStyle.mPicture = bnImg;
            notificationBuilder.setStyle(bigPictureStyle.setBigContentTitle(title).setSummaryText(content));
          }

        }

        NotificationManager notificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // A fresh random id makes each notification post separately instead of replacing the
        // previous one.
        code = new Random().nextInt();

        notificationManager.notify(code, notificationBuilder.build());
      } else {

        NotificationCompat.Builder notificationBuilder;
        // On the pre-O path the builder has no channel, so ticker, accent color and default sound
        // are set on the builder itself.
        notificationBuilder = new NotificationCompat.Builder(context)
            .setSmallIcon(R.drawable.ic_system);
        notificationBuilder.mColor = ContextCompat.getColor(application, R.color.colorAccent);
        notificationBuilder = notificationBuilder
            .setTicker(ticker)
            .setContentTitle(title)
            .setContentText(content)
            .setAutoCancel(true)
            .setSound(uri);

        notificationBuilder.mContentIntent = activityIntent;

        if (!StringUtils.isEmpty(imageUrl)) {
          Bitmap bnImg = null;
          try {
            bnImg = Picasso.with(context).load(imageUrl).get();
          } catch (IOException e) {
          }
          // 이미지 url 제공시에는 카드형 알림 표시
          if (bnImg != null) {
            NotificationCompat.BigPictureStyle bigPictureStyle =
                new NotificationCompat.BigPictureStyle();
            bigPictureStyle.mPicture = bnImg;
            notificationBuilder.setStyle(bigPictureStyle.setBigContentTitle(title).setSummaryText(content));
          }

        }

        code = new Random().nextInt();

        NotificationManager notificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(code, notificationBuilder.build());
      }
    }

    /**
     * Scans running processes for one at foreground importance whose process name equals the given
     * package; returns false if none matches.
     */
    private static boolean isAppInForeground(Context context, String packageName) {
      ActivityManager activityManager = (ActivityManager) context
          .getSystemService(Context.ACTIVITY_SERVICE);
      List<ActivityManager.RunningAppProcessInfo> mRunningProcesses = activityManager
          .getRunningAppProcesses();
      for (ActivityManager.RunningAppProcessInfo processInfo : mRunningProcesses) {
        if (processInfo.importance
            == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
          if (processInfo.processName.equals(packageName)) {
            return true;
          }
        }
      }
      return false;
    }
  }
}
