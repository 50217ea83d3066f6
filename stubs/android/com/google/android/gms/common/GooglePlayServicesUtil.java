// Stand-in for Play services' availability check: Play services is not on this host, so it always
// answers SERVICE_MISSING.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }
}
