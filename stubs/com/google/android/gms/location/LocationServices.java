// Stand-in for Google Play services location (its client needs the Google Play services app, which
// this host lacks): hands out a client that answers from the platform LocationManager.
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
