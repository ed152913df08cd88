// Stand-in for the Facebook mediation adapter of Google Mobile Ads (not served here): only its class is named on requests.
package com.google.ads.mediation.facebook;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public final class FacebookAdapter implements MediationExtrasReceiver {
}
