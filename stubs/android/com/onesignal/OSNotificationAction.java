// Stand-in for the OneSignal push SDK (its Firebase and Play services dependencies are not served here): how a notification was opened.
package com.onesignal;

public class OSNotificationAction {

    public ActionType type;
    public String actionID;

    public enum ActionType {
        Opened, ActionTaken
    }
}
