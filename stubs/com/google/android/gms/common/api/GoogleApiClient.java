// Stand-in for com.google.android.gms.common.api.GoogleApiClient (Google Play services): the client of the App Indexing service.
package com.google.android.gms.common.api;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the services it was built for and whether it is connected. No Play services run here, so
 * connecting reaches no remote service.
 */
public class GoogleApiClient {

    private static final String TAG = "GoogleApiClient";

    private final Context context;
    private final List<Api> apis;
    private boolean connected;

    private GoogleApiClient(Context context, List<Api> apis) {
        this.context = context;
        this.apis = apis;
    }

    public void connect() {
        connected = true;
        Log.d(TAG, "connect " + context.getPackageName() + " " + apis.size() + " api(s)");
    }

    public void disconnect() {
        connected = false;
        Log.d(TAG, "disconnect");
    }

    public boolean isConnected() {
        return connected;
    }

    public static class Builder {

        private final Context context;
        private final List<Api> apis = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, new ArrayList<>(apis));
        }
    }
}
