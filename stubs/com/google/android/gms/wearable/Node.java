// Stand-in for Google Play services' wearable Node, which no registry serves: a wearable device in the network.
package com.google.android.gms.wearable;

public interface Node {

    String getId();
}
