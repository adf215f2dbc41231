// Stand-in for the upload eligibility of the measurement start-up.
package com.google.android.gms.internal.measurement;

public enum zzin {
    CLIENT_UPLOAD_ELIGIBLE,
    NOT_ELIGIBLE
}
