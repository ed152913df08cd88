/*
 * Lists the debug overlay's sections: analytics, network and ads.
 */
package com.telriro.premiumhelper.ui.settings.secret.dialog

enum class DebugSection {
    ANALYTICS,
    NETWORK,
    ADS
}
