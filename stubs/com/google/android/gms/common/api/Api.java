// Stand-in for com.google.android.gms.common.api.Api (Google Play services): names a service a client connects to.
package com.google.android.gms.common.api;

public final class Api {
}
