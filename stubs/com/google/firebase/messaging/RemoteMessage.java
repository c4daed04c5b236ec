// Stand-in for firebase-messaging's RemoteMessage (com.google.firebase.messaging): a push message's
// data, and the Builder that makes one (the real one is a Parcelable over a Bundle).
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data;

    private RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    /** The sender; a message made by the Builder has none, as with the real one. */
    public String getFrom() {
        return null;
    }

    public Map<String, String> getData() {
        return data;
    }

    /**
     * This Builder ignores its to argument, unlike the real one, which throws on an empty to.
     */
    public static class Builder {
        private final Map<String, String> data = new HashMap<>();

        /** to: the address the message is for (the real one sends it upstream; nothing is sent here). */
        public Builder(String to) {
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(new HashMap<>(data));
        }
    }
}
