// Stand-in for Firebase Realtime Database (not served here): ServerValue placeholders, resolved
// by the in-process database when written (TIMESTAMP: the current time; increment: adds to the
// stored number, 0 if missing).
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");

    public static final Object increment(long delta) {
        return Collections.singletonMap(".sv", Collections.singletonMap("increment", delta));
    }

    public static final Object increment(double delta) {
        return Collections.singletonMap(".sv", Collections.singletonMap("increment", delta));
    }
}
