// Stand-in for androidx.core's NotificationCompat, under the short member names the app calls.
// Notification.Builder builds the notification.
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
        /** Channel id. */
        public String I;
        /** Content intent. */
        public PendingIntent f_3;
        /** Accent colour. */
        public int C;
        /** Carries the defaults (sound, vibration) into the built notification. */
        public Notification N = new Notification();

        public Builder(Context context, String channelId) {
            this.context = context;
            this.I = channelId;
        }

        public Builder(Context context) {
            this(context, null);
        }

        /** Small icon. */
        public Builder a(int icon) {
            smallIcon = icon;
            return this;
        }

        /** Title. */
        public Builder a(CharSequence title) {
            this.title = title;
            return this;
        }

        /** Text. */
        public Builder b(CharSequence text) {
            this.text = text;
            return this;
        }

        /** Ticker. */
        public Builder c(CharSequence ticker) {
            this.ticker = ticker;
            return this;
        }

        /** Auto cancel. */
        public Builder a() {
            autoCancel = true;
            return this;
        }

        /** Time. */
        public Builder a(long when) {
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
            Notification.Builder builder = I != null ? new Notification.Builder(context, I) : new Notification.Builder(context);
            builder.setSmallIcon(smallIcon).setContentTitle(title).setContentText(text).setTicker(ticker)
                .setAutoCancel(autoCancel).setWhen(when).setContentIntent(f_3).setDefaults(N.defaults);
            if (C != 0) builder.setColor(C);
            if (sound != null) builder.setSound(sound);
            if (largeIcon != null) builder.setLargeIcon(largeIcon);
            if (style != null) builder.setStyle(style.platform());
            for (Object[] action : actions) {
                builder.addAction((Integer) action[0], (CharSequence) action[1], (PendingIntent) action[2]);
            }
            return builder.build();
        }

        /** build under its short name. */
        public Notification c() {
            return build();
        }
    }

    public abstract static class Style {
        abstract Notification.Style platform();
    }

    public static class BigPictureStyle extends Style {
        /** The picture. */
        public Bitmap a;
        private Bitmap bigLargeIcon;
        private CharSequence title;
        private CharSequence summary;

        /** Large icon shown while expanded. */
        public BigPictureStyle a(Bitmap icon) {
            bigLargeIcon = icon;
            return this;
        }

        /** Title while expanded. */
        public BigPictureStyle a(CharSequence title) {
            this.title = title;
            return this;
        }

        /** Summary text. */
        public BigPictureStyle b(CharSequence summary) {
            this.summary = summary;
            return this;
        }

        @Override
        Notification.Style platform() {
            Notification.BigPictureStyle style = new Notification.BigPictureStyle().bigPicture(a)
                .setBigContentTitle(title).setSummaryText(summary);
            if (bigLargeIcon != null) style.bigLargeIcon(bigLargeIcon);
            return style;
        }
    }

    /** Big text style. */
    public static class c_2 extends Style {
        private CharSequence title;
        private CharSequence text;

        public c_2 a(CharSequence title) {
            this.title = title;
            return this;
        }

        public c_2 b(CharSequence text) {
            this.text = text;
            return this;
        }

        @Override
        Notification.Style platform() {
            return new Notification.BigTextStyle().setBigContentTitle(title).bigText(text);
        }
    }
}
