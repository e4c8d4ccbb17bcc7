// Stand-in for com.google.android.gms.appindexing.AppIndex (App Indexing): reports the start and end of viewing a page.
package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {

    public static final Api API = new Api();

    public static final IndexApi AppIndexApi = new IndexApi();

    public static class IndexApi {

        private static final String TAG = "AppIndex";

        /** Records that the user began the action; only a connected client reports it. */
        public void start(GoogleApiClient client, Action action) {
            if (client.isConnected()) {
                Log.d(TAG, "start " + action);
            }
        }

        /** Records that the user ended the action; only a connected client reports it. */
        public void end(GoogleApiClient client, Action action) {
            if (client.isConnected()) {
                Log.d(TAG, "end " + action);
            }
        }
    }
}
