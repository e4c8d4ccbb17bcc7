// Stand-in for com.google.android.gms.common.api.GoogleApiClient (Google Play services): the client of the App Indexing service.
package com.google.android.gms.common.api;

import android.content.Context;

/**
 * No Play services run here, so connecting reaches no remote service.
 */
public class GoogleApiClient {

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
