/*
 * Extends GoogleApiBase with a lazily computed Google Play services availability status held in a
 * static field shared by every instance.
 */
package auth.signin;

import D2.ApiAvailability;

import E2.ConnectionCallbacks;
import E2.ConnectionFailedListener;
import E2.GoogleApiBase;

import O2.PlayServicesCheck;

import android.content.Context;

import androidx.credentials.playservices.HiddenActivity;

import b5.ClientSettings;

public final class PlayServicesClient extends GoogleApiBase {
    // 1 means the status has not been determined yet.
    public static int sCachedAvailabilityStatus = 1;

    /**
     * Computes the status on the first call and afterwards returns the stored value, so later
     * changes to the device are not seen while it stays set.
     */
    public final synchronized int checkAvailability() {
        if (sCachedAvailabilityStatus == 1) {
            Context context = this.context;
            int resultCode = ApiAvailability.instance.isGooglePlayServicesAvailable(context, 12451000);
            // Result 0 is success and maps to 4; otherwise 2 if resolve returns non-null or
            // PlayServicesCheck.check returns 0, else 3.
            if (resultCode == 0) {
                sCachedAvailabilityStatus = 4;
            } else if (ApiAvailability.instance.resolve(context, resultCode, null) != null || PlayServicesCheck.check(context) == 0) {
                sCachedAvailabilityStatus = 2;
            } else {
                sCachedAvailabilityStatus = 3;
            }
        }
        return sCachedAvailabilityStatus;
    }

    public PlayServicesClient(
            Context context,
            HiddenActivity hiddenActivity,
            ClientSettings clientSettings,
            ConnectionCallbacks connectionCallbacks,
            ConnectionFailedListener connectionFailedListener) {
        super(context, hiddenActivity, clientSettings, connectionCallbacks,  connectionFailedListener);
    }


}
