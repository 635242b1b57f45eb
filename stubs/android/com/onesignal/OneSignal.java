// Stand-in for the OneSignal push SDK (its Firebase and Play services dependencies are not served here): keeps the handlers and the subscription choice; nothing is sent or received over the network.
package com.onesignal;

import android.content.Context;

public class OneSignal {

    // The builder given to init(); tests fire notifications through its handlers.
    public static Builder mInitBuilder;
    // The last value given to setSubscription, null until then.
    public static Boolean subscribed;

    private OneSignal() {
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static void setSubscription(boolean enable) {
        subscribed = enable;
    }

    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public static class Builder {

        public NotificationOpenedHandler mNotificationOpenedHandler;
        public NotificationReceivedHandler mNotificationReceivedHandler;

        private Builder() {
        }

        /**
         * The display option is ignored here; the SDK uses it for notifications shown while the
         * app is open.
         */
        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            mNotificationReceivedHandler = handler;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            mNotificationOpenedHandler = handler;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            return this;
        }

        /**
         * Only records the builder, whereas the SDK's init also starts the SDK.
         */
        public void init() {
            mInitBuilder = this;
        }
    }
}
