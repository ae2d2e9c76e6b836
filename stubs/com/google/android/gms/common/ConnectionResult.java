// Stand-in for Google Play services' ConnectionResult; the stand-in client never fails.
package com.google.android.gms.common;

import android.app.Activity;

public class ConnectionResult {
    public static final int SIGN_IN_REQUIRED = 4;

    public int getErrorCode() {
        // Fixed 0 here; real results carry their code.
        return 0;
    }

    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) {
    }
}
