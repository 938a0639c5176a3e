/*
 * Stand-in for the support library's NotificationCompat, with the short method names that
 * GcmIntentService calls; it builds a framework android.app.Notification.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class NotificationCompat {

    public static class Builder {

        private final Notification.Builder builder;

        public Builder(Context context) {
            builder = new Notification.Builder(context);
        }

        /** Category, e.g. "alarm". */
        public Builder a(String category) {
            builder.setCategory(category);
            return this;
        }

        /** Small icon. */
        public Builder a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** Accent colour. */
        public Builder c(int color) {
            builder.setColor(color);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        public Builder setStyle(BigTextStyle style) {
            builder.setStyle(style.style);
            return this;
        }

        /** Priority. */
        public Builder b(int priority) {
            builder.setPriority(priority);
            return this;
        }

        /** Auto cancel on tap. */
        public Builder a(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** Title. */
        public Builder a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** Text. */
        public Builder b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** Sub text. */
        public Builder c(CharSequence subText) {
            builder.setSubText(subText);
            return this;
        }

        /** Content intent. */
        public Builder a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** Builds the notification. */
        public Notification a() {
            return builder.build();
        }
    }

    public static class BigTextStyle {

        final Notification.BigTextStyle style = new Notification.BigTextStyle();

        /** Big content title. */
        public BigTextStyle a(CharSequence title) {
            style.setBigContentTitle(title);
            return this;
        }

        /** Summary text. */
        public BigTextStyle b(CharSequence summary) {
            style.setSummaryText(summary);
            return this;
        }

        /** Big text. */
        public BigTextStyle c(CharSequence text) {
            style.bigText(text);
            return this;
        }
    }
}
