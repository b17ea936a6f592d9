// Stand-in for androidx.core's NotificationCompat. Notification.Builder builds the notification.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class NotificationCompat {

    public static class Builder {
        private final Context context;
        private int smallIcon;
        private CharSequence title;
        private CharSequence text;
        private CharSequence ticker;
        private boolean autoCancel;
        private long when = System.currentTimeMillis();
        private Uri sound;
        private Style style;
        private Bitmap largeIcon;
        private final java.util.List<Object[]> actions = new java.util.ArrayList<>();
        public String mChannelId;
        public PendingIntent mContentIntent;
        public int mColor;
        /** Carries the defaults (sound, vibration) into the built notification. */
        public Notification mNotification = new Notification();

        public Builder(Context context, String channelId) {
            this.context = context;
            this.mChannelId = channelId;
        }

        public Builder(Context context) {
            this(context, null);
        }

        public Builder setSmallIcon(int icon) {
            smallIcon = icon;
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setContentText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setTicker(CharSequence ticker) {
            this.ticker = ticker;
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            this.autoCancel = autoCancel;
            return this;
        }

        public Builder setWhen(long when) {
            this.when = when;
            return this;
        }

        public Builder setSound(Uri sound) {
            this.sound = sound;
            return this;
        }

        public Builder setStyle(Style style) {
            this.style = style;
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            largeIcon = icon;
            return this;
        }

        public Builder addAction(int icon, CharSequence title, PendingIntent intent) {
            actions.add(new Object[]{icon, title, intent});
            return this;
        }

        @SuppressWarnings("deprecation")
        public Notification build() {
            Notification.Builder builder = mChannelId != null ? new Notification.Builder(context, mChannelId) : new Notification.Builder(context);
            // Only defaults is read from mNotification, so flags, vibration and lights the app
            // sets there are dropped; the library builds from all of that notification's fields.
            builder.setSmallIcon(smallIcon).setContentTitle(title).setContentText(text).setTicker(ticker)
                .setAutoCancel(autoCancel).setWhen(when).setContentIntent(mContentIntent).setDefaults(mNotification.defaults);
            if (mColor != 0) builder.setColor(mColor);
            if (sound != null) builder.setSound(sound);
            if (largeIcon != null) builder.setLargeIcon(largeIcon);
            if (style != null) builder.setStyle(style.platform());
            for (Object[] action : actions) {
                builder.addAction((Integer) action[0], (CharSequence) action[1], (PendingIntent) action[2]);
            }
            return builder.build();
        }
    }

    public abstract static class Style {
        abstract Notification.Style platform();
    }

    public static class BigPictureStyle extends Style {
        public Bitmap mPicture;
        private Bitmap bigLargeIcon;
        private CharSequence title;
        private CharSequence summary;

        public BigPictureStyle bigLargeIcon(Bitmap icon) {
            bigLargeIcon = icon;
            return this;
        }

        public BigPictureStyle setBigContentTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public BigPictureStyle setSummaryText(CharSequence summary) {
            this.summary = summary;
            return this;
        }

        @Override
        Notification.Style platform() {
            Notification.BigPictureStyle style = new Notification.BigPictureStyle().bigPicture(mPicture)
                .setBigContentTitle(title).setSummaryText(summary);
            // A null icon is ignored here, whereas the library's bigLargeIcon(null) hides the
            // large icon in the expanded view.
            if (bigLargeIcon != null) style.bigLargeIcon(bigLargeIcon);
            return style;
        }
    }

    public static class BigTextStyle extends Style {
        private CharSequence title;
        private CharSequence text;

        public BigTextStyle setBigContentTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public BigTextStyle bigText(CharSequence text) {
            this.text = text;
            return this;
        }

        @Override
        Notification.Style platform() {
            return new Notification.BigTextStyle().setBigContentTitle(title).bigText(text);
        }
    }
}
