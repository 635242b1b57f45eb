// Stand-in for the OneSignal push SDK (its Firebase and Play services dependencies are not served here): the content of a notification.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {

    public String title;
    public String body;
    public JSONObject additionalData;
}
