// Stand-in for Google Play services' GoogleApiClient, which no registry serves: the link to the paired wearable
// device. The stand-in's link has no remote end to wait for, so there is nothing to do to connect or disconnect, and a message
// sent through it is kept by Wearable.MessageApi.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

    private GoogleApiClient() {
    }

    public void connect() {
    }

    public void disconnect() {
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
