// Stand-in for Google Play services' Wearable entry point, which no registry serves: the Wearable API name and its
// message API, which keeps every message the app sends to a wearable node (see MessageApi.getSentMessages).
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public class Wearable {

    public static final Api API = new Api();

    public static final MessageApi MessageApi = new MessageApi();
}
