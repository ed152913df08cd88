// Stand-in for Google Mobile Ads' MediationExtrasReceiver (not served here): the type of an adapter that takes request extras.
package com.google.android.gms.ads.mediation;

public interface MediationExtrasReceiver {
}
