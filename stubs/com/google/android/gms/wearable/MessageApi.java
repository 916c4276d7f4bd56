// Stand-in for Google Play services' wearable MessageApi, which no registry serves. No wearable device is paired
// here, so a message sent to a node is kept, in the order sent, as what that node would receive: the node id, the
// path and the bytes (getSentMessages).
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageApi {

    /** One message the app sent to a wearable node. */
    public static class SentMessage {
        public final String nodeId;
        public final String path;
        public final byte[] data;

        SentMessage(String nodeId, String path, byte[] data) {
            this.nodeId = nodeId;
            this.path = path;
            this.data = data;
        }
    }

    private final List<SentMessage> sentMessages = new CopyOnWriteArrayList<SentMessage>();

    MessageApi() {
    }

    public void sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        sentMessages.add(new SentMessage(nodeId, path, data));
    }

    /** The messages sent so far, oldest first. */
    public List<SentMessage> getSentMessages() {
        return sentMessages;
    }
}
