// Stand-in for the OneSignal push SDK (its Firebase and Play services dependencies are not served here): a notification the user opened, with the action taken.
package com.onesignal;

public class OSNotificationOpenResult {

    public OSNotification notification;
    public OSNotificationAction action;
}
