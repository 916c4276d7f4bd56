// Stand-in for Google Play services' WearableListenerService, which no registry serves: an Android Service that
// gets the wearable's messages and peer changes. No Play services process binds to it here; a message reaches it
// by calling onMessageReceived on the running service, as the Play services process would.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    public void onPeerConnected(Node peer) {
    }

    public void onPeerDisconnected(Node peer) {
    }
}
