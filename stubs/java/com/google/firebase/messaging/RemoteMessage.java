// Stand-in for Firebase Cloud Messaging's RemoteMessage: the real one needs Google Play services
// and Google's servers. It is built from the message Bundle as the platform hands it over:
// "from" is the sender; string extras other than "from" and the "google."/"gcm." keys are data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class RemoteMessage {
    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        Map<String, String> map = new LinkedHashMap<>();
        String sender = null;
        if (bundle != null) {
            sender = bundle.getString("from");
            for (String key : bundle.keySet()) {
                if (key.equals("from") || key.startsWith("google.") || key.startsWith("gcm.")) {
                    continue;
                }
                Object value = bundle.get(key);
                if (value instanceof String) {
                    map.put(key, (String) value);
                }
            }
        }
        this.from = sender;
        this.data = Collections.unmodifiableMap(map);
    }

    public String getFrom() {
        return from;
    }

    /** The data payload; empty, never null, when the message has none. */
    public Map<String, String> getData() {
        return data;
    }
}
