// Stand-in for com.google.android.gms.appindexing.AppIndex (App Indexing): reports the start and end of viewing a page.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * No Play services run here, so nothing is reported.
 */
public final class AppIndex {

    public static final Api API = new Api();

    public static final IndexApi AppIndexApi = new IndexApi();

    public static class IndexApi {

        /** Records that the user began the action. */
        public void start(GoogleApiClient client, Action action) {
        }

        /** Records that the user ended the action. */
        public void end(GoogleApiClient client, Action action) {
        }
    }
}
