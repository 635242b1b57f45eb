// Stand-in for the OneSignal push SDK (its Firebase and Play services dependencies are not served here): a received notification.
package com.onesignal;

import org.json.JSONException;
import org.json.JSONObject;

public class OSNotification {

    public OSNotificationPayload payload;

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("title", payload.title);
            json.put("body", payload.body);
            json.put("additionalData", payload.additionalData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
