// Stand-in for Google Play services' wearable MessageEvent, which no registry serves: a message a wearable node
// sent to the phone, with the sending node's id, the path and the bytes.
package com.google.android.gms.wearable;

public class MessageEvent {

    private final String sourceNodeId;
    private final String path;
    private final byte[] data;

    public MessageEvent(String sourceNodeId, String path, byte[] data) {
        this.sourceNodeId = sourceNodeId;
        this.path = path;
        this.data = data;
    }

    public String getSourceNodeId() {
        return sourceNodeId;
    }

    public String getPath() {
        return path;
    }

    public byte[] getData() {
        return data;
    }
}
